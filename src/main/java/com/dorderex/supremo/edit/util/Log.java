package com.dorderex.supremo.edit.util;

/**
 * The editors' log, written to the Android log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
