package com.dorderex.supremo.util;

import android.util.Log;

/**
 * Writes the app's log lines to the system log.
 */
public class WriteLogToDevice {

	public static void initConfiguration() {
	}

	public static void writeLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
