// Stand-in for com.polites.android.GestureImageView: an ImageView that fits its image to the view, zooms
// it with two fingers (1x to 5x of the fitted size) and pans it with one.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

  private static final float MAX_ZOOM = 5f;

  private final Matrix mMatrix = new Matrix();
  private final ScaleGestureDetector mScaleDetector;
  private final GestureDetector mPanDetector;
  private float mZoom = 1f;

  public GestureImageView(Context context) {
    super(context);
    setScaleType(ScaleType.MATRIX);
    mScaleDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
            float factor = zoom / mZoom;
            mZoom = zoom;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInView();
            return true;
          }
        });
    mPanDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        mMatrix.postTranslate(-dx, -dy);
        keepInView();
        return true;
      }
    });
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    fit();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fit();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mScaleDetector.onTouchEvent(event);
    if (!mScaleDetector.isInProgress()) {
      mPanDetector.onTouchEvent(event);
    }
    return getDrawable() != null;
  }

  /** Scales the image to fit the view, centred, and resets the zoom. */
  private void fit() {
    Drawable d = getDrawable();
    if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
        || d.getIntrinsicHeight() <= 0) {
      return;
    }
    mZoom = 1f;
    mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    setImageMatrix(mMatrix);
  }

  /** Centres the image on an axis where it is smaller than the view, else keeps its edges outside. */
  private void keepInView() {
    Drawable d = getDrawable();
    if (d == null) {
      return;
    }
    RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    mMatrix.mapRect(r);
    mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
    setImageMatrix(mMatrix);
  }

  private static float shift(float start, float end, int size) {
    if (end - start <= size) {
      return (size - end - start) / 2f;
    }
    return start > 0 ? -start : end < size ? size - end : 0;
  }
}
