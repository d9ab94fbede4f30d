package com.rennevan.visit.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation (degrees, clockwise) it must be shown at.
 */
public class RotateBitmap {

	private Bitmap mBitmap;
	private int mRotation;

	public RotateBitmap(Bitmap bitmap, int rotation) {
		mBitmap = bitmap;
		mRotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** Rotates the bitmap about its centre and moves the result to (0, 0). */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (mBitmap != null && mRotation != 0) {
			matrix.preTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
			matrix.postRotate(mRotation);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		return matrix;
	}

	private boolean isOrientationChanged() {
		return (mRotation / 90) % 2 != 0;
	}

	public int getWidth() {
		if (mBitmap == null) {
			return 0;
		}
		return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	public int getHeight() {
		if (mBitmap == null) {
			return 0;
		}
		return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
	}
}
