/*
 * Adds swipe back to an activity in two steps: onActivityCreate clears the window and decor
 * backgrounds and builds the layout, and onPostCreate moves the window content into it. The calls
 * must come in that order.
 */
package com.rennevan.visit.widget.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Gives an activity swipe back: call onActivityCreate in onCreate and onPostCreate in
 * onPostCreate.
 */
public class SwipeBackActivityHelper {

	private Activity mActivity;
	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onActivityCreate() {
		// A transparent window lets whatever lies behind show through as the content slides away;
		// attachToActivity puts the theme background back on the content.
		mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mActivity.getWindow().getDecorView().setBackgroundDrawable(null);
		mSwipeBackLayout = new SwipeBackLayout(mActivity);
	}

	public void onPostCreate() {
		// Throws if onActivityCreate has not run first, since the layout is created there.
		mSwipeBackLayout.attachToActivity(mActivity);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
