package com.rennevan.visit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lannevo.tt.R;

/**
 * One circle per page of a ViewPager, the current page's circle filled. Defaults come from the
 * default_circle_indicator_* resources, overridden by the CirclePageIndicator attributes.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private float mRadius;
	private float mIndicatorPadding;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mSnapPage;
	private float mPageOffset;
	private int mScrollState;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		mIndicatorPadding = a.getDimension(R.styleable.CirclePageIndicator_indicatorPadding, mRadius);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	/** The page the indicator shows as current. */
	public int getmCurrentPage() {
		return mCurrentPage;
	}

	private int pageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		int longSize = horizontal ? getWidth() : getHeight();
		int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
		int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
		int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();
		float step = mRadius * 2 + mIndicatorPadding;
		float shortOffset = shortPaddingBefore + mRadius;
		float longOffset = longPaddingBefore + mRadius;
		if (mCentered) {
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * step - mIndicatorPadding) / 2.0f);
		}
		float pageFillRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float drawLong = longOffset + i * step;
			float cx = horizontal ? drawLong : shortOffset;
			float cy = horizontal ? shortOffset : drawLong;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageFillRadius, mPaintPageFill);
			}
			if (pageFillRadius != mRadius) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
		float cLong = (mSnap ? mSnapPage : mCurrentPage) * step;
		if (!mSnap) {
			cLong += mPageOffset * step;
		}
		float cx = horizontal ? longOffset + cLong : shortOffset;
		float cy = horizontal ? shortOffset : longOffset + cLong;
		canvas.drawCircle(cx, cy, mRadius, mPaintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			if (mViewPager != null) {
				mViewPager.setOnPageChangeListener(null);
			}
			if (view.getAdapter() == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
			mViewPager = view;
			mViewPager.setOnPageChangeListener(this);
		}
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
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mSnapPage = position;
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
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		int longSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
		int shortSpec = horizontal ? heightMeasureSpec : widthMeasureSpec;
		int longPadding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		int shortPadding = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		int count = pageCount();
		int longSize = resolveSize((int) Math.ceil(longPadding + count * (2 * mRadius + mIndicatorPadding)
				- (count > 0 ? mIndicatorPadding : 0) + 1), longSpec);
		int shortSize = resolveSize((int) Math.ceil(2 * mRadius + shortPadding + 1), shortSpec);
		if (horizontal) {
			setMeasuredDimension(longSize, shortSize);
		} else {
			setMeasuredDimension(shortSize, longSize);
		}
	}
}
