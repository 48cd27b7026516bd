/*
 * Shows the text in a short toast on the given context.
 */
package com.dorderex.supremo.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
