package com.rennevan.visit.widget.gridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lannevo.tt.R;

/**
 * android.widget.GridLayout that takes app:columnCount, with setDefaultGap for a fixed gap between
 * neighbouring cells and none at the outer edges.
 */
public class GridLayout extends android.widget.GridLayout {

	private int mDefaultGap = -1;

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
		if (a.hasValue(R.styleable.GridLayout_columnCount)) {
			setColumnCount(a.getInt(R.styleable.GridLayout_columnCount, UNDEFINED));
		}
		a.recycle();
	}

	/**
	 * Leaves gap pixels between neighbouring cells and none at the edges. Cells are taken to fill
	 * the grid row by row in child order.
	 */
	public void setDefaultGap(int gap) {
		mDefaultGap = gap;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (mDefaultGap >= 0) {
			applyGap();
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	private void applyGap() {
		int columns = Math.max(1, getColumnCount());
		int count = getChildCount();
		int rows = (count + columns - 1) / columns;
		int leading = mDefaultGap / 2;
		int trailing = mDefaultGap - leading;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			int column = i % columns;
			int row = i / columns;
			lp.leftMargin = column == 0 ? 0 : trailing;
			lp.rightMargin = column == columns - 1 ? 0 : leading;
			lp.topMargin = row == 0 ? 0 : trailing;
			lp.bottomMargin = row == rows - 1 ? 0 : leading;
		}
	}

	/** The framework's cell parameters, under the name callers import. */
	public static class LayoutParams extends android.widget.GridLayout.LayoutParams {
	}
}
