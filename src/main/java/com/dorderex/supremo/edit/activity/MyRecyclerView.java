package com.dorderex.supremo.edit.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that tells a listener, while it scrolls, which child is first on screen and its
 * adapter position, and every change of its scroll state.
 */
public class MyRecyclerView extends RecyclerView {
	private OnItemScrollChangeListener mItemScrollChangeListener;

	public interface OnItemScrollChangeListener {
		void onChange(View view, int position);

		void onChangeState(int state);
	}

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
		mItemScrollChangeListener = listener;
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		View first = getChildAt(0);
		// A layout pass also reports a scroll, possibly before any child exists.
		if (mItemScrollChangeListener != null && first != null) {
			mItemScrollChangeListener.onChange(first, getChildAdapterPosition(first));
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (mItemScrollChangeListener != null) {
			mItemScrollChangeListener.onChangeState(state);
		}
	}
}
