/*
 * Draws a vertical strip of labels, each centred in an equal-height row, and maps the finger's y
 * position to a row index. Down and move events highlight the touched row and report it to the
 * listener. Up and cancel events clear the highlight and report the label under the finger, or
 * null when the finger is outside the list.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennevan.visit.util.DensityUtil;

import java.util.ArrayList;

public class RightCharacterListView extends View {
	private static final int color = Color.parseColor("#00B4C9");
	private static final int color_normal = Color.parseColor("#999999");
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private ArrayList<String> letters = null;
	private int textSize = DensityUtil.sp2px(getContext(), 12);
	/**
	 * Index of the highlighted row, or -1 when no row is highlighted.
	 */
	int choose = -1;
	Paint paint = new Paint();
	/**
	 * True while a finger is down; onDraw then paints a translucent backdrop behind the labels.
	 */
	boolean showBkg = false;

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightCharacterListView(Context context) {
		super(context);
	}

	public RightCharacterListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLetters(ArrayList<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * The value goes straight to Paint.setTextSize, so it is in pixels.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();
	}

	/**
	 * 重写这个方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		if (letters == null || letters.size() == 0) {
			return;
		}
		float x = getMeasuredWidth() / 2;
		// Integer division sets the row height; for example, 260 pixels and 26 labels give
		// 10-pixel rows, and label 3 gets its baseline at 35.
		float height = getMeasuredHeight() / letters.size();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		// 居中显示
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);

		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(color_normal);
			paint.setFakeBoldText(false);
			if (i == choose) {
				paint.setColor(color);
				paint.setFakeBoldText(true);
			}
			float y = height * i + height / 2;
			canvas.drawText(letters.get(i), x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int y = (int) event.getY();
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// With no labels, the view refuses the gesture by returning false, so it receives no more
		// events from that gesture.
		if (letters == null || letters.size() == 0) {
			return false;
		}
		// Java division truncates toward zero, so y of -5 with 10-pixel rows still maps to row 0,
		// while -15 maps to -1, which the range checks reject.
		final int c = y / (getMeasuredHeight() / letters.size());
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			if (listener != null) {
				if (c >= 0 && c < letters.size()) {
					listener.onTouchingLetterUp(letters.get(c));
				} else {
					listener.onTouchingLetterUp(null);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			// The highlight only moves when a listener is set and the row is in range; dragging
			// past either end keeps the last valid row.
			if (listener != null && c >= 0 && c < letters.size()) {
				listener.onTouchingLetterChanged(letters.get(c), c);
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, int position);

		void onTouchingLetterUp(String s);
	}

}
