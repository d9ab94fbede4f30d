/*
 * Paints a dimmed layer over a host view with a circular hole cut near its top, then draws at most
 * one LayerItem over it. setUp must run before draw, because it creates the drawing rect; it also
 * stores the view size in static fields shared by all instances. Adding or removing the item
 * invalidates the view so that draw runs again, and getHint hit-tests only that item.
 */
package com.rennevan.visit.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

/**
 * Draws a translucent overlay with a circular cutout over a view,
 * and the current layer item on top of it.
 */
public class HighlightView {
    final public static int CLOSE = 1;
    final public static int ROTATE = 2;
    final public static int HIT = 3;
    final public Paint mFocusPaint = new Paint();
    final public Paint mNoFocusPaint = new Paint();
    final public Paint mOutlinePaint = new Paint();
    // 承载绘制的 view
    public View mView;
    // view 的  drawing rect
    public Rect viewDrawingRect;

	public static int WIDTH;
	public static int HEIGHT;

	public LayerItem currentItem;

	public int mCenterY;
	public int mCenterX;
	public int mRadius;

    public HighlightView(View view) {
        this.mView = view;
    }

    public void setUp() {
        // Alpha 125 of 255 gives a roughly half-transparent grey.
        mFocusPaint.setARGB(125, 50, 50, 50);
        mNoFocusPaint.setARGB(125, 50, 50, 50);
        // 轮廓画笔
        mOutlinePaint.setStrokeWidth(3F);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        // 抗锯齿
        mOutlinePaint.setAntiAlias(true);
		
    	viewDrawingRect = new Rect();
        // view 的绘制区域
        mView.getDrawingRect(viewDrawingRect);
        // 记录 view 的宽度和高度
        WIDTH = viewDrawingRect.right;
        HEIGHT = viewDrawingRect.bottom;
    }

    public LayerItem getHint(float x, float y) {
    	// Returns the current item only when its own hit test finds something at (x, y); otherwise
    	// returns null.
    	return currentItem != null && currentItem.getHint(x, y) != null ? currentItem : null;
    }

    public void addLayerItem(LayerItem layerItem) {
    	currentItem = layerItem;
    	mView.invalidate();
    }

    /**
     * Clears the current item whatever item is passed.
     */
    public void removeLayerItem(LayerItem layerItem) {
    	currentItem = null;
    	mView.invalidate();
    }

    public void draw(Canvas canvas) {
        final Rect viewDrawingRect = this.viewDrawingRect;
        canvas.save();
        Path path = new Path();
        // 在视图上部挖出圆形区域
        path.addCircle(viewDrawingRect.right / 2, viewDrawingRect.bottom / 3 - 50, viewDrawingRect.right / 3, Path.Direction.CW);
        // DIFFERENCE leaves everything outside the circle paintable, so the rectangle below dims
        // all but the hole; restore() then lifts the clip so the item is drawn in full.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        // 在圆形区域之外绘制半透明阴影
		canvas.drawRect(viewDrawingRect, mNoFocusPaint);
        canvas.restore();
        
        if(currentItem != null) {
            currentItem.draw(canvas);
        }
    }
}
