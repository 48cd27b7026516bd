package com.dorderex.supremo.edit.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the clip editor screens: sets the layout, then finds the views, reads the intent and
 * wires the listeners, in that order.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		findViews();
		initGetData();
		widgetListener();
	}

	protected abstract int getContentViewId();

	protected abstract void findViews();

	/** Reads the screen's input; subclasses call super first. */
	protected void initGetData() {
	}

	protected abstract void widgetListener();
}
