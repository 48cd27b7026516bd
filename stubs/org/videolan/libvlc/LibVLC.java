/*
 * Plain stand-in for the video player library's LibVLC class, not a player: it renders nothing.
 * It keeps the media link (MRL), the playing flag and the network caching value, and reports
 * MediaPlayerPlaying to the registered EventHandler handlers when asked to play.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.view.Surface;

public class LibVLC {

	private String mrl;
	private boolean playing = false;
	private int networkCaching = 1000;

	public void playMRL(String mrl) {
		this.mrl = mrl;
		playing = true;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new Bundle());
	}

	/** The link last passed to playMRL. */
	public String getMRL() {
		return mrl;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void stop() {
		playing = false;
	}

	public int getNetworkCaching() {
		return networkCaching;
	}

	public void setNetworkCaching(int networkCaching) {
		this.networkCaching = networkCaching;
	}

	public void closeAout() {
	}

	public void setRate(float rate) {
	}

	public void setHardwareAcceleration(int hardwareAcceleration) {
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	public void detachSurface() {
	}
}
