package com.rennevan.visit.widget.swipeback;

/**
 * An activity that can be closed by swiping it away from the left edge.
 */
public interface SwipeBackActivityBase {

	public SwipeBackLayout getSwipeBackLayout();

	public void setSwipeBackEnable(boolean enable);

	/** Slides the activity out to the right and finishes it. */
	public void scrollToFinishActivity();
}
