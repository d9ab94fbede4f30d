/*
 * Draws a filled circle centred in the view, with an icon bitmap centred on top of it. The
 * circle's radius grows with progress, from half the bitmap's width at zero to half the view's
 * smaller side at mMax. setTouchDown swaps the circle colour and the icon together, and the other
 * setters change one of them and redraw.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lannevo.tt.R;

public class RippleProgress extends View {
	public static final int DEFAULT_MAX_PROGRESS = 100;
	public static final int DEFAULT_COLOR = Color.parseColor("#666BD4E0");
	public static final int MOVE_OUT_COLOR = Color.parseColor("#7FF47373");
	private int mMax;
	private int mProgress;
	private int mRippleColor;
	private Bitmap mBitmap;
	private Paint mPaint;

	public RippleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RippleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mMax = DEFAULT_MAX_PROGRESS;
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_talk_chat);
		mRippleColor = DEFAULT_COLOR;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mRippleColor);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// BitmapFactory.decodeResource returns null when decoding fails; in that case nothing is
		// drawn, not even the circle.
		if (mBitmap != null) {
			float progressCircle = getProgressCircle();
			canvas.drawCircle(getWidth() * 1f / 2f, getHeight() * 1f / 2f,
					progressCircle, mPaint);
			// Drawn after the circle, so the icon stays on top of it.
			canvas.drawBitmap(mBitmap, (getWidth() - mBitmap.getWidth()) * 1f
					/ 2f, (getHeight() - mBitmap.getHeight()) * 1f / 2f, null);
		}

	}

	/**
	 * Linear interpolation: a 200x300 view with an 80-pixel-wide bitmap gives a radius of 40 at
	 * progress 0, 100 at full progress, and 70 at 50 of 100.
	 */
	private float getProgressCircle() {
		float backCircle = Math.min(getWidth(), getHeight()) * 1f / 2f;
		float centerCircle = (float) (mBitmap.getWidth()) / 2f;
		return (backCircle - centerCircle) * mProgress * 1f
				/ mMax + centerCircle;
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		// Non-positive values are ignored, so mMax stays above zero for the division in
		// getProgressCircle.
		if (max > 0) {
			mMax = max;
			invalidate();
		}

	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
		// Only the upper bound is clamped, against the current mMax.
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		invalidate();
	}

	public int getRippleColor() {
		return mRippleColor;
	}

	public void setRippleColor(int rippleColor) {
		mRippleColor = rippleColor;
		mPaint.setColor(rippleColor);
		invalidate();
	}

	public void setTouchDown(boolean isTouchDown, boolean isCountDown) {
		// When touched, the default colour is used, with the white icon during a countdown and the
		// chat icon otherwise; when not touched, the move-out colour and the close icon are used.
		mRippleColor = isTouchDown ? DEFAULT_COLOR : MOVE_OUT_COLOR;
		mPaint.setColor(mRippleColor);
		int id = isTouchDown ? isCountDown ? R.drawable.icon_talk_white
				: R.drawable.icon_talk_chat : R.drawable.icon_talk_close;
		mBitmap = BitmapFactory.decodeResource(getResources(), id);
		invalidate();
	}

	// 设置图片显示
	public void setInnerImage(int imageId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), imageId);
		invalidate();
	}

}
