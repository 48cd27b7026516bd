package com.dorderex.supremo.edit.activity;

import android.content.Context;

public class DisplayUtil {

	/** Density-independent pixels to pixels, rounded: 60dp at density 3 gives 180. */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
