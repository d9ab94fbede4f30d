/*
 * Base for choice lists: subclasses pass a name, an optional summary and a checked flag to show,
 * which fills the row's three views and hides the summary when it is null or empty.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;

import java.util.List;

/**
 * Choice lists on layout_identity_select: a name, a summary shown when there is one, and a tick.
 */
abstract class SelectListAdapter<T> extends BaseListAdapter<T> {

	SelectListAdapter(Context context, List<T> data) {
		super(context, data, R.layout.layout_identity_select);
	}

	void show(View row, String name, String summary, boolean checked) {
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_summary = ViewHolder.get(row, R.id.tv_summary);
		ImageView iv_ok = ViewHolder.get(row, R.id.iv_ok);
		tv_name.setText(name);
		tv_summary.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
		tv_summary.setText(summary);
		// GONE takes the tick out of the layout, unlike CheckListAdapter's INVISIBLE tick, which
		// keeps its space.
		iv_ok.setVisibility(checked ? View.VISIBLE : View.GONE);
	}
}
