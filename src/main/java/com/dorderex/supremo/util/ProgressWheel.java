package com.dorderex.supremo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress view of a grid cell (item_grid). It reads no attributes and draws nothing of its
 * own.
 */
public class ProgressWheel extends View {

	public ProgressWheel(Context context) {
		super(context);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
