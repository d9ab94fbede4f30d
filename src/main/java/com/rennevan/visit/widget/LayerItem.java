/*
 * Holds one movable, resizable image layer drawn on the view passed to the constructor, which is
 * reached as mView. A PathRect quad gives four corner points and a center. The close handle is
 * centered on the quad's top point and the scale handle on its bottom point, which are the
 * top-left and bottom-right corners of the starting Rect. setUp must run before updateRect,
 * getHint or draw, and setDrawable must run before draw, because those fields start out null. A
 * host calls getHint with a touch point to pick the mode, then feeds MotionEvents to handleEvent,
 * which moves or scales the quad and redraws.
 */
package com.rennevan.visit.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.lannevo.tt.R;

public class LayerItem extends HighlightView {

	/**
	 * Hit and draw areas for the two handles, recomputed from the corners by updateRect.
	 */
	private Rect mCloseRect = new Rect();
	private Rect mRotateRect = new Rect();

	public boolean hasFocus;

	/**
	 * Last touch position: ACTION_DOWN sets it, and each ACTION_MOVE replaces it after computing
	 * the step.
	 */
	private int lastX;
	private int lastY;

	private ModifyMode mMode = ModifyMode.None;

	private Drawable mDrawable;

	public Drawable mCloseDrawable;

	public Drawable mRotateDrawable;

	private Paint mOutlinePaint;

	private PathRect mPathRect;

	private PathRect lastPathRect;

	public LayerItem(View view) {
		super(view);
	}

	public void setMode(ModifyMode mode) {
		mMode = mode;
	}

	public void setFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
		mView.invalidate();
	}

	public void setUp(Rect r, int rotation) {
		// The handle drawables are loaded first because updateRect, called at the end, reads their
		// sizes. The corners take their names from positions on the starting Rect: left is
		// bottom-left, top is top-left, right is top-right and bottom is bottom-right; the center
		// uses integer halves.
		Resources c = mView.getResources();
		mCloseDrawable = c.getDrawable(R.drawable.photo_pic_close);
		mRotateDrawable = c.getDrawable(R.drawable.photo_pic_size);

		mPathRect = new PathRect();
		mPathRect.left = new Point(r.left, r.bottom);
		mPathRect.top = new Point(r.left, r.top);
		mPathRect.right = new Point(r.right, r.top);
		mPathRect.bottom = new Point(r.right, r.bottom);
		mPathRect.center = new Point((r.left + r.right) / 2, (r.top + r.bottom) / 2);

		lastPathRect = mPathRect;
		updateRect();
		
		mOutlinePaint = new Paint();
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStrokeWidth(3);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
	}

	public void updateRect() {
		int left = mPathRect.top.x;
		int top = mPathRect.top.y;
		int right = mPathRect.bottom.x;
		int bottom = mPathRect.bottom.y;
		// Each handle rect is its drawable's intrinsic size centered on a corner; for example, a
		// 40x40 icon at top (100,50) gives the rect 80,30 to 120,70.
		mCloseRect.left = left - mCloseDrawable.getIntrinsicWidth() / 2;
		mCloseRect.top = top - mCloseDrawable.getIntrinsicHeight() / 2;
		mCloseRect.right = left + mCloseDrawable.getIntrinsicWidth() / 2;
		mCloseRect.bottom = top + mCloseDrawable.getIntrinsicHeight() / 2;

		mRotateRect.left = right - mRotateDrawable.getIntrinsicWidth() / 2;
		mRotateRect.top = bottom - mRotateDrawable.getIntrinsicHeight() / 2;
		mRotateRect.right = right + mRotateDrawable.getIntrinsicWidth() / 2;
		mRotateRect.bottom = bottom + mRotateDrawable.getIntrinsicHeight() / 2;
	}
	public void setDrawable(int drawableId) {
		
		mDrawable = mView.getResources().getDrawable(drawableId);
	
	}

	public void draw(Canvas canvas) {
		canvas.save();
		Path path = new Path();

		path.moveTo(mPathRect.left.x, mPathRect.left.y);
		path.lineTo(mPathRect.top.x, mPathRect.top.y);
		path.lineTo(mPathRect.right.x, mPathRect.right.y);
		path.lineTo(mPathRect.bottom.x, mPathRect.bottom.y);
		path.close();

		// The clip leaves out the quad's interior, so mNoFocusPaint only marks pixels outside it;
		// restore drops the clip before the focus outline is drawn.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawPath(path,mNoFocusPaint);

		canvas.restore();
		if (hasFocus) {
			canvas.drawPath(path, mOutlinePaint);
		}

		canvas.save();
		// Only the layer image is rotated, about the quad's center by getRotate in degrees as
		// Canvas.rotate expects. The handles are drawn afterwards, unrotated and on top.
		canvas.rotate((float) mPathRect.getRotate(), mPathRect.center.x, mPathRect.center.y);
		mDrawable.setBounds(mPathRect.getDrawableBounds());
		mDrawable.draw(canvas);
		canvas.restore();

		if (hasFocus) {
			mCloseDrawable.setBounds(mCloseRect);
			mCloseDrawable.draw(canvas);

			mRotateDrawable.setBounds(mRotateRect);
			mRotateDrawable.draw(canvas);
		}
	}

	public LayerItem getHint(float x2, float y2) {
		// Refreshes the handle rects so hits match the current corners. The close handle wins over
		// the scale handle, and the scale handle wins over the body. On a miss it returns null and
		// leaves mMode as it was; the coordinates are truncated to int.
		updateRect();
		LayerItem item = null;

		int x = (int) x2;
		int y = (int) y2;

		if (mCloseRect.contains(x, y)) {
			mMode = ModifyMode.Close;
			item = this;
		} else if (mRotateRect.contains(x, y)) {
			mMode = ModifyMode.Scale;
			item = this;
		} else if (mPathRect.contains(x, y)) {
			mMode = ModifyMode.Move;
			item = this;
		}
		return item;
	}

	public enum ModifyMode {
		None, Move, Scale, Close, LosingFocus
	}

	public boolean handleEvent(MotionEvent event) {
		int action = event.getAction();

		int deltX = 0;
		int deltY = 0;
		boolean modify = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A release on the close handle while focused reports the deletion and returns true.
			// Any other release sets LosingFocus, so the mode switch below does nothing.
			if (mMode == ModifyMode.Close && hasFocus) {
				if (deleteLayerItemListener != null) {
					deleteLayerItemListener.onDeleteLayerItem(this);
				}
				return true;
			}
			setMode(ModifyMode.LosingFocus);
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Step since the last event: lastX 100 and x 130 give deltX 30, and lastX then becomes
			// 130. On ACTION_DOWN the deltas stay 0, so Move mode does nothing there.
			deltX = x - lastX;
			deltY = y - lastY;
			lastX = x;
			lastY = y;
			break;
		}

		modify = false;
		switch (mMode) {
		case Move:
			moveBy(deltX, deltY);
			modify = true;
			break;
		case Scale:
			// Scale uses the absolute touch point rather than the deltas, and it also runs on
			// ACTION_DOWN.
			scaleBy((int) event.getX(), (int) event.getY());
			modify = true;
			break;
		}
		return modify;
	}

	public void moveBy(int dx, int dy) {
		// Moves the corners first, then the handle rects follow, then the view is redrawn.
		mPathRect.offset(dx, dy);
		updateRect();
		mView.invalidate();
	}

	public void scaleBy(int x, int y) {
		mPathRect.scaleTo(x, y);
		lastPathRect.copy(mPathRect);
		updateRect();
		mView.invalidate();
	}

	private OnDeleteLayerItemListener deleteLayerItemListener;

	public void setDeleteLayerItemListener(OnDeleteLayerItemListener deleteLayerItemListener) {
		this.deleteLayerItemListener = deleteLayerItemListener;
	}

	public interface OnDeleteLayerItemListener {
		public void onDeleteLayerItem(LayerItem layerItem);
	}

}
