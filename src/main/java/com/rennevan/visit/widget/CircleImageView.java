/*
 * Draws the view's image centre-cropped into a circle that fits inside the padding. On every draw,
 * onDraw gets a bitmap from toBitmap, scales it until it covers the content box, centres it with a
 * shader matrix, and paints one circle with that shader; the paint and matrix are kept in fields
 * and reused between draws.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image centre-cropped inside a circle (e.g. head portraits).
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The bitmap is fetched before the size check, but toBitmap also falls back to w and h, so
		// a non-positive size can still end here with nothing drawn.
		Bitmap bitmap = toBitmap(getDrawable(), w, h);
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// The larger of the two ratios makes the image cover the box, like centre-crop: a 400x300
		// bitmap in a 200x200 box gets max(0.5, 0.667) = 0.667, so it becomes 267x200.
		float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		// Centres the scaled image in the padded box: for the 267-wide example the x offset is
		// paddingLeft + (200 - 267) / 2 = paddingLeft - 33.5, so equal parts are cut off each
		// side.
		mShaderMatrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		// The radius is half the shorter side, so in a non-square box the circle touches only the
		// shorter edges.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, mPaint);
	}

	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is used directly; any other drawable is rendered into a
		// new ARGB_8888 bitmap on every draw.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as colours, are rendered at the view's content
		// size.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		if (bw <= 0 || bh <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		return bitmap;
	}
}
