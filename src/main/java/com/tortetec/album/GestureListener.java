package com.tortetec.album;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a horizontal fling into left() (finger moved leftwards) or right()
 * (rightwards). Users override both; the base ones do nothing.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	/** Horizontal travel in pixels a fling needs to count. */
	private static final int MIN_DISTANCE = 100;
	private GestureDetector gestureDetector;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The detector only reports a fling for a gesture whose down event was taken.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1.getX() - e2.getX() > MIN_DISTANCE) {
			return left();
		} else if (e2.getX() - e1.getX() > MIN_DISTANCE) {
			return right();
		}
		return false;
	}

	public boolean left() {
		return true;
	}

	public boolean right() {
		return true;
	}
}
