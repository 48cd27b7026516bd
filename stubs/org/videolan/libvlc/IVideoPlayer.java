/*
 * Plain stand-in for the video player library's IVideoPlayer interface, not a player.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {

	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
