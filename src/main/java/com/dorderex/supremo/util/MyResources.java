/*
 * Shortcuts that look up string and colour resource ids through the context's Resources; getColor
 * returns a packed ARGB int.
 */
package com.dorderex.supremo.util;

import android.content.Context;

public class MyResources {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static int getColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}
}
