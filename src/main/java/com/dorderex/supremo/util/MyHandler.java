/*
 * Posts a message carrying what and obj to the handler, taken from the handler's message pool.
 */
package com.dorderex.supremo.util;

import android.os.Handler;
import android.os.Message;

public class MyHandler {

	public static void sendMessage(int what, Object obj, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
