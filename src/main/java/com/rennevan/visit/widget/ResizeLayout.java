/*
 * Passes each size change of the layout to one optional listener, after the superclass has handled
 * it.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, e.g. when the soft keyboard opens or closes.
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mResizeListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResizeListener(OnResizeListener listener) {
		mResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called on every change, including the first layout, when the old width and height are 0.
		if (mResizeListener != null) {
			mResizeListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
