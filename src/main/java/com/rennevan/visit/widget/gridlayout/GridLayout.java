package com.rennevan.visit.widget.gridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lannevo.tt.R;

/**
 * android.widget.GridLayout configured from the app's own attributes (app:columnCount etc.), with
 * setDefaultGap for a fixed gap between neighbouring cells and none at the outer edges.
 */
public class GridLayout extends android.widget.GridLayout {

	private int mDefaultGap = -1;

	public GridLayout(Context context) {
		this(context, null);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout, defStyle, 0);
		if (a.hasValue(R.styleable.GridLayout_rowCount)) {
			setRowCount(a.getInt(R.styleable.GridLayout_rowCount, UNDEFINED));
		}
		if (a.hasValue(R.styleable.GridLayout_columnCount)) {
			setColumnCount(a.getInt(R.styleable.GridLayout_columnCount, UNDEFINED));
		}
		if (a.hasValue(R.styleable.GridLayout_alignmentMode)) {
			setAlignmentMode(a.getInt(R.styleable.GridLayout_alignmentMode, ALIGN_MARGINS));
		}
		if (a.hasValue(R.styleable.GridLayout_useDefaultMargins)) {
			setUseDefaultMargins(a.getBoolean(R.styleable.GridLayout_useDefaultMargins, false));
		}
		if (a.hasValue(R.styleable.GridLayout_rowOrderPreserved)) {
			setRowOrderPreserved(a.getBoolean(R.styleable.GridLayout_rowOrderPreserved, true));
		}
		if (a.hasValue(R.styleable.GridLayout_columnOrderPreserved)) {
			setColumnOrderPreserved(a.getBoolean(R.styleable.GridLayout_columnOrderPreserved, true));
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

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Cell parameters; from XML they also read app:layout_row, app:layout_rowSpan and
	 * app:layout_columnSpan.
	 */
	public static class LayoutParams extends android.widget.GridLayout.LayoutParams {

		public LayoutParams() {
			super();
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);
			if (a.hasValue(R.styleable.GridLayout_Layout_layout_row)
					|| a.hasValue(R.styleable.GridLayout_Layout_layout_rowSpan)
					|| a.hasValue(R.styleable.GridLayout_Layout_layout_columnSpan)) {
				int gravity = a.getInt(R.styleable.GridLayout_Layout_android_layout_gravity, Gravity.NO_GRAVITY);
				rowSpec = spec(a.getInt(R.styleable.GridLayout_Layout_layout_row, UNDEFINED),
						a.getInt(R.styleable.GridLayout_Layout_layout_rowSpan, 1), alignment(gravity, false));
				columnSpec = spec(a.getInt(R.styleable.GridLayout_Layout_android_layout_column, UNDEFINED),
						a.getInt(R.styleable.GridLayout_Layout_layout_columnSpan, 1), alignment(gravity, true));
			}
			a.recycle();
		}

		private static Alignment alignment(int gravity, boolean horizontal) {
			int shift = horizontal ? Gravity.AXIS_X_SHIFT : Gravity.AXIS_Y_SHIFT;
			int axis = (gravity >> shift) & (Gravity.AXIS_SPECIFIED | Gravity.AXIS_PULL_BEFORE | Gravity.AXIS_PULL_AFTER);
			switch (axis) {
			case Gravity.AXIS_SPECIFIED | Gravity.AXIS_PULL_BEFORE:
				return horizontal ? LEFT : TOP;
			case Gravity.AXIS_SPECIFIED | Gravity.AXIS_PULL_AFTER:
				return horizontal ? RIGHT : BOTTOM;
			case Gravity.AXIS_SPECIFIED | Gravity.AXIS_PULL_BEFORE | Gravity.AXIS_PULL_AFTER:
				return FILL;
			case Gravity.AXIS_SPECIFIED:
				return CENTER;
			default:
				// no gravity on this axis: GridLayout's own default (start, or baseline for rows)
				return horizontal ? START : BASELINE;
			}
		}
	}
}
