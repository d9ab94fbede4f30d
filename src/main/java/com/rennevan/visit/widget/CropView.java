package com.rennevan.visit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Avatar cropper: shows a photo under a HighlightView's shade with a round cut-out. One finger moves
 * the photo, two fingers zoom it; getDrawCache returns the square around the cut-out. A touch that
 * misses the focused layer item is reported to the handler.
 */
public class CropView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private RotateBitmap mBitmapDisplayed;
	private Runnable mOnLayoutRunnable;
	private HighlightView mHighlightView;
	private LayerItem mLayerItem;
	private boolean mLayerTouched;
	private Handler mHandler;
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = getValue(mSuppMatrix, Matrix.MSCALE_X);
				float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(getImageViewMatrix());
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void addHighlightView(HighlightView highlightView) {
		mHighlightView = highlightView;
		invalidate();
	}

	/** The layer item last touched, or null. */
	public LayerItem getLayerItem() {
		return mLayerItem;
	}

	/** Forgets the touched layer item. */
	public void setLayerItem() {
		mLayerItem = null;
		invalidate();
	}

	/**
	 * Shows bitmap turned by its rotation and fitted into the view; resetSupp also drops the
	 * user's move and zoom. Waits for the first layout when the view has no size yet.
	 */
	public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageRotateBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		mBitmapDisplayed = bitmap;
		mBaseMatrix.reset();
		if (bitmap.getBitmap() != null) {
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			float scale = Math.min(getWidth() / w, getHeight() / h);
			mBaseMatrix.postConcat(bitmap.getRotateMatrix());
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageBitmap(bitmap.getBitmap());
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			LayerItem hit = mHighlightView == null ? null : mHighlightView.getHint(event.getX(), event.getY());
			mLayerTouched = hit != null;
			if (hit != null) {
				mLayerItem = hit;
				hit.setFocus(true);
			} else if (mLayerItem != null && mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
		if (mLayerTouched && mLayerItem != null) {
			mLayerItem.handleEvent(event);
			return true;
		}
		if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress()) {
				mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(getImageViewMatrix());
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightView != null) {
			mHighlightView.draw(canvas);
		}
	}

	/**
	 * The photo as placed, cut to the square around the round cut-out (centre at a third of the
	 * height less 50 px, radius a third of the width), on white.
	 */
	public Bitmap getDrawCache() {
		int radius = Math.max(1, getWidth() / 3);
		int cx = getWidth() / 2;
		int cy = getHeight() / 3 - 50;
		Bitmap result = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		canvas.translate(radius - cx, radius - cy);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			canvas.concat(getImageViewMatrix());
			drawable.draw(canvas);
		}
		return result;
	}
}
