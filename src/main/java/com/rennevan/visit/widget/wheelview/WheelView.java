/*
 * Draws a vertical picker over a text adapter: items are stacked around the current one, shifted
 * by mScrollingOffset, under fading shadows and a centre band. Drags call doScroll directly;
 * flings and the closing settle run through a Scroller whose progress mAnimation replays into
 * doScroll each animation frame. doScroll moves the current item once the offset passes half an
 * item, so listeners hear each item crossed, and clamps at both ends. Item height comes from
 * measuring the adapter's first item, falling back to 40dp.
 */
package com.rennevan.visit.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lannevo.tt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The item in the middle band is the current one; dragging or flinging
 * turns the wheel, which then settles on the nearest item. Changing listeners hear every change
 * of the current item.
 */
public class WheelView extends View {

	/**
	 * Three gradient stops from the outer edge inward; both shadows use them, so each fades toward
	 * the centre band.
	 */
	private static final int[] SHADOWS_COLORS = { 0xF0FFFFFF, 0x88FFFFFF, 0x00FFFFFF };
	/**
	 * Milliseconds the snap back to rest takes.
	 */
	private static final int SETTLE_DURATION = 300;

	private AbstractWheelTextAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	/**
	 * Set in onMeasure; while it is 0 doScroll ignores movement.
	 */
	private int mItemHeight;
	// pixels the items are moved down from their resting place
	private int mScrollingOffset;
	/**
	 * Scroller position at the previous frame; reset to 0 before each fling or settle, which start
	 * at 0.
	 */
	private int mLastScrollY;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Item views reused by draw slot and handed to the adapter as convertView.
	 */
	private final List<View> mItemViews = new ArrayList<View>();
	/**
	 * Never shown; only passed as the parent when item layouts are inflated.
	 */
	private FrameLayout mItemsParent;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private Drawable mCenterDrawable;
	private GradientDrawable mTopShadow;
	private GradientDrawable mBottomShadow;

	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// When the Scroller is done but the wheel rests between items, settle snaps it back,
			// e.g. an offset of 12 ends in a 300 ms scroll by -12.
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (mScrollingOffset != 0) {
				settle();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A finger going down stops any fling or settle so the wheel is caught.
				stopScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old minus the new finger position, so a finger moving down 10
				// px gives +10 and moves the items down.
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling may travel at most all items' height either way; doScroll clamps it
				// further.
				int max = getItemsCount() * mItemHeight;
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				removeCallbacks(mAnimation);
				postOnAnimation(mAnimation);
				return true;
			}
		});
		// Without long press, holding the finger still does not end the gesture.
		mGestureDetector.setIsLongpressEnabled(false);
		mItemsParent = new FrameLayout(context);
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mItemViews.clear();
		// Recycled views came from the old adapter, so they are dropped; the current item is
		// clamped to the new count, and kept when the new adapter is empty.
		stopScrolling();
		mScrollingOffset = 0;
		int count = getItemsCount();
		if (count > 0 && mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Makes index the current item; an index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		// The current index is ignored too, so listeners are not told of a non-change.
		if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
			return;
		}
		stopScrolling();
		mScrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		// Iterating a copy lets a listener add listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void stopScrolling() {
		mScroller.forceFinished(true);
		removeCallbacks(mAnimation);
	}

	private void settle() {
		removeCallbacks(mAnimation);
		if (mScrollingOffset == 0) {
			return;
		}
		mLastScrollY = 0;
		// Scrolls by minus the offset, back to the item's resting place.
		mScroller.startScroll(0, 0, 0, -mScrollingOffset, SETTLE_DURATION);
		postOnAnimation(mAnimation);
	}

	private void doScroll(int delta) {
		int count = getItemsCount();
		int h = mItemHeight;
		if (count == 0 || h == 0) {
			return;
		}
		mScrollingOffset += delta;
		// Example: h 100, current 5, offset +160 rounds to 2 items, so pos 3 and the offset
		// becomes 160 - 200 = -40, items drawn 40 px above rest.
		int pos = mCurrentItem - Math.round(mScrollingOffset / (float) h);
		// At an end, current 0 with offset +160 gives pos -2, clamped to 0, so the offset stays
		// 160 until the next line cuts it to 100.
		pos = Math.max(0, Math.min(count - 1, pos));
		mScrollingOffset -= (mCurrentItem - pos) * h;
		// past the first or last item the wheel gives way by at most one item
		mScrollingOffset = Math.max(-h, Math.min(h, mScrollingOffset));
		if (pos != mCurrentItem) {
			changeCurrentItem(pos);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when nothing can turn, so they do not reach views behind.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Keeps parents such as scroll views from taking over a vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean flung = mGestureDetector.onTouchEvent(event);
		// The detector reports true on release mostly for a fling, whose animation settles by
		// itself; a slow release or tap settles here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			settle();
		}
		return true;
	}

	private void measureItem(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Items take their layout height when one is fixed, else their natural height; width is
		// exact when known.
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingH = getPaddingLeft() + getPaddingRight();
		// A fresh view of the first item, not a recycled one, serves as the size sample.
		View sample = getItemsCount() > 0 ? mAdapter.getItem(0, null, mItemsParent) : null;
		int naturalWidth = 0;
		if (sample != null) {
			measureItem(sample, 0);
			naturalWidth = sample.getMeasuredWidth();
		}
		int width = resolveSize(Math.max(naturalWidth + paddingH, getSuggestedMinimumWidth()), widthMeasureSpec);
		if (sample != null) {
			// Measured again at the final width so wrapped text yields the true height.
			measureItem(sample, width - paddingH);
			mItemHeight = sample.getMeasuredHeight();
		} else if (mItemHeight == 0) {
			// The height found earlier is kept when the adapter becomes empty.
			mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		// Example: 5 visible items of 80 px and no padding ask for 400 px.
		int height = resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = mItemHeight;
		// Top of the middle band; a 400 px view with 80 px items gives 160.
		int centerTop = (getHeight() - h) / 2;
		int count = getItemsCount();
		if (count > 0 && h > 0) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Items drawn on each side: 400 / 80 / 2 + 2 = 4; the extra two cover partly visible
			// rows and an offset of up to one item.
			int half = getHeight() / h / 2 + 2;
			int first = Math.max(0, mCurrentItem - half);
			int last = Math.min(count - 1, mCurrentItem + half);
			for (int i = first, slot = 0; i <= last; i++, slot++) {
				// Slots count from the first drawn item, so a slot's view may be given another
				// index next draw and the adapter rewrites its text.
				View recycled = slot < mItemViews.size() ? mItemViews.get(slot) : null;
				View view = mAdapter.getItem(i, recycled, mItemsParent);
				if (recycled == null) {
					mItemViews.add(view);
				}
				measureItem(view, width);
				view.layout(0, 0, width, h);
				canvas.save();
				// Item i sits its distance from the current item away from the band, shifted by
				// the scroll offset.
				canvas.translate(getPaddingLeft(), centerTop + (i - mCurrentItem) * h + mScrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// Shadows cover the areas above and below the band, drawn over the items; the band
		// drawable goes on last.
		mTopShadow.setBounds(0, 0, getWidth(), centerTop);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, centerTop + h, getWidth(), getHeight());
		mBottomShadow.draw(canvas);
		mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + h);
		mCenterDrawable.draw(canvas);
	}
}
