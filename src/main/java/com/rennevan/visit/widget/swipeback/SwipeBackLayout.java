/*
 * Wraps an activity's window content so that a horizontal drag starting near the left edge slides
 * it right, draws a scrim and a shadow beside it, and finishes the activity once it has fully
 * left. ViewDragHelper does the dragging: the touch methods feed it events, DragCallback allows
 * and clamps the drag, and computeScroll drives the settle animation that slides the content out
 * or back after release. mContentLeft carries the drag position into onLayout so a relayout does
 * not snap the content back.
 */
package com.rennevan.visit.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannevo.tt.R;

/**
 * Holds an activity's whole window content. A drag that starts within 20dp of the left edge
 * moves the content right; let go past 30% of the width (or flung right) it slides out and the
 * activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

	/**
	 * Share of width plus shadow past which a release with no velocity slides out.
	 */
	private static final float SCROLL_THRESHOLD = 0.3f;
	private static final int MIN_FLING_VELOCITY = 400; // dips per second
	/**
	 * Alpha 0x99 (153) of black at the start of a drag, fading to 0 as the content leaves.
	 */
	private static final int SCRIM_COLOR = 0x99000000;

	private Activity mActivity;
	private View mContentView;
	private ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	private int mEdgeSize;
	private Drawable mShadowLeft;
	private float mScrollPercent;
	/**
	 * Content's left position, kept by onViewPositionChanged so that onLayout keeps it in place.
	 */
	private int mContentLeft;
	private boolean mInLayout;
	/**
	 * Whether the current gesture went down inside the edge strip; only such gestures may capture
	 * the content.
	 */
	private boolean mEdgeTouched;

	public SwipeBackLayout(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// 20 dp rounded to pixels: 60 px at density 3.
		mEdgeSize = (int) (20 * density + 0.5f);
		mShadowLeft = getResources().getDrawable(R.drawable.shadow_left);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		// In pixels: 1200 px/s at density 3. ViewDragHelper reports slower release velocities as
		// 0.
		mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Puts the activity's window content inside this layout. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is the window content; it is moved into this layout and this
		// layout into the decor.
		View decorChild = decor.getChildAt(0);
		// Gives the content the theme's windowBackground, which the helper removed from the
		// window.
		decorChild.setBackgroundResource(background);
		// A view can have only one parent, so it must be removed from the decor before it is added
		// here.
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	public void scrollToFinishActivity() {
		if (mContentView == null) {
			return;
		}
		// Sliding to width plus shadow width makes mScrollPercent reach 1, which finishes the
		// activity in onViewPositionChanged.
		mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth() + shadowWidth(), 0);
		invalidate();
	}

	private int shadowWidth() {
		return Math.max(0, mShadowLeft.getIntrinsicWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mEdgeTouched = event.getX() <= mEdgeSize;
			if (mEdgeTouched) {
				// Only called for touches in the edge strip.
				Utils.convertActivityToTranslucent(mActivity);
			}
		}
		try {
			// The helper can throw an ArrayIndexOutOfBoundsException for a pointer index it cannot
			// find; that event is simply not intercepted.
			return mDragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mInLayout = true;
		if (mContentView != null) {
			// Places the content at its drag offset, at its measured size.
			mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(),
					mContentView.getMeasuredHeight());
		}
		mInLayout = false;
	}

	@Override
	public void requestLayout() {
		// Layout requests made during onLayout are dropped, so laying out the content here does
		// not schedule another pass.
		if (!mInLayout) {
			super.requestLayout();
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean drawn = super.drawChild(canvas, child, drawingTime);
		// Scrim and shadow are drawn only while a drag or settle is under way and the content has
		// moved.
		if (child == mContentView && mScrollPercent > 0 && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
			// Fades the scrim's alpha with progress: at mScrollPercent 0.5 it is 153 * 0.5 = 76.
			int alpha = (int) ((SCRIM_COLOR >>> 24) * (1 - mScrollPercent));
			canvas.save();
			// The scrim covers only the strip the content has uncovered, to its left.
			canvas.clipRect(0, 0, child.getLeft(), getHeight());
			canvas.drawColor(alpha << 24 | (SCRIM_COLOR & 0xffffff));
			canvas.restore();
			// The shadow sits just left of the content's left edge and fades in step with the
			// scrim.
			mShadowLeft.setBounds(child.getLeft() - shadowWidth(), child.getTop(), child.getLeft(), child.getBottom());
			mShadowLeft.setAlpha((int) ((1 - mScrollPercent) * 255));
			mShadowLeft.draw(canvas);
		}
		return drawn;
	}

	@Override
	public void computeScroll() {
		// Advances the settle animation one frame and asks for the next frame until it ends.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// A drag is captured only if it started in the edge strip and only for the content
			// view.
			return mEnable && mEdgeTouched && child == mContentView;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A non-zero range lets the helper treat horizontal movement as a drag when deciding
			// to intercept.
			return 1;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between its resting position and one full width to the right.
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			// Progress from 0 to 1 over width plus shadow: width 1080 and shadow 30 give 555 /
			// 1110 = 0.5. With a shadow, a drag alone stays below 1, because it is clamped to the
			// width; only the settle to width plus shadow reaches 1.
			mScrollPercent = Math.abs((float) left / (mContentView.getWidth() + shadowWidth()));
			invalidate();
			// Finishes once, with no exit animation, since the content has already slid out of
			// sight.
			if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A rightward fling always slides out and a leftward one always slides back; with no
			// velocity, a release at 40% slides out and one at 20% slides back.
			boolean out = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD);
			mDragHelper.settleCapturedViewAt(out ? releasedChild.getWidth() + shadowWidth() : 0, 0);
			invalidate();
		}
	}
}
