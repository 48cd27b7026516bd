/*
 * Plain stand-in for the video player library's EventHandler, not a player: it passes the
 * stand-in LibVLC's events to the registered handlers.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {

	public static final int MediaPlayerPlaying = 0x104;

	private static EventHandler mInstance;
	private ArrayList<Handler> mEventHandler = new ArrayList<Handler>();

	public static synchronized EventHandler getInstance() {
		if (mInstance == null) {
			mInstance = new EventHandler();
		}
		return mInstance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!mEventHandler.contains(handler)) {
			mEventHandler.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		mEventHandler.remove(handler);
	}

	/** Sends each handler a Message whose data holds the event under "event". */
	synchronized void callback(int event, Bundle b) {
		b.putInt("event", event);
		for (Handler handler : mEventHandler) {
			Message msg = Message.obtain();
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
