/*
 * Draws one circle per page of a bound ViewPager, centred horizontally, with a filled dot that
 * slides between them as the pager scrolls. setViewPager installs the indicator as the pager's
 * page-change listener, so the pager's scroll callbacks update mCurrentPage and mPageOffset, and
 * onDraw places the dot from them. Any listener given through setOnPageChangeListener is called
 * after the indicator has handled each callback. setViewPager must come before setCurrentItem.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lannevo.tt.R;

/**
 * A row of circles, one per page of a ViewPager, centred; the current page's circle is filled and
 * follows the scrolling. Colours and sizes come from the default_circle_indicator_* resources.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Set by setCurrentItem and by the pager callbacks; onDraw clamps it to the last page.
	 */
	private int mCurrentPage;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentPage to the next page, supplied by
	 * onPageScrolled.
	 */
	private float mPageOffset;
	private int mScrollState;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(res.getColor(R.color.default_circle_indicator_page_color));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(res.getColor(R.color.default_circle_indicator_stroke_color));
		mPaintStroke.setStrokeWidth(res.getDimension(R.dimen.default_circle_indicator_stroke_width));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(res.getColor(R.color.default_circle_indicator_fill_color));
		mRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
	}

	/** The page the indicator shows as current. */
	public int getmCurrentPage() {
		return mCurrentPage;
	}

	private int pageCount() {
		// No bound pager or no adapter counts as zero pages, so onDraw draws nothing and onMeasure
		// leaves room only for the padding.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		// If the adapter shrank below the current page, this jumps the pager to the last page and
		// returns; setCurrentItem invalidates, so the next draw shows it.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		// Centres are three radii apart, leaving one radius of space between circles.
		float step = mRadius * 3;
		float cy = getPaddingTop() + mRadius;
		// The row is count * step - radius wide, from the first circle's left edge to the last
		// one's right edge: with radius 6 and 4 pages that is 66 px, centred in the width inside
		// the padding.
		float left = getPaddingLeft() + mRadius
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - mRadius)) / 2.0f;
		// The page fill is shrunk by half the stroke width so that it sits inside the stroke ring.
		float pageFillRadius = mRadius - mPaintStroke.getStrokeWidth() / 2.0f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageFillRadius, mPaintPageFill);
			}
			if (pageFillRadius != mRadius) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
		// The dot lies between circles as the pager scrolls: page 1 with offset 0.5 puts it
		// halfway between circles 1 and 2.
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			if (mViewPager != null) {
				// Detaches from the old pager so it stops driving this indicator.
				mViewPager.setOnPageChangeListener(null);
			}
			if (view.getAdapter() == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
			mViewPager = view;
			mViewPager.setOnPageChangeListener(this);
		}
		// The page count sets the measured width, so a new pager needs a new measure as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While a swipe is running, onPageScrolled already moves the dot, so only an idle
		// selection, such as one set in code, updates it here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// Matches the row width from onDraw plus one pixel: 4 pages of radius 6 need padding + 72
		// - 6 + 1 = padding + 67 px.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 3 * mRadius - (count > 0 ? mRadius : 0) + 1);
		int height = (int) Math.ceil(2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
