/*
 * Plain stand-in for the video player library's VLCInstance helper, not a player: one stand-in
 * LibVLC for the whole process.
 */
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {

	private static LibVLC sLibVLC;

	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		if (sLibVLC == null) {
			sLibVLC = new LibVLC();
		}
		return sLibVLC;
	}
}
