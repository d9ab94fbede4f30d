/*
 * Base for tick lists: subclasses pass a name and a checked flag to show, which fills the name and
 * shows the tick only when the flag is true.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;

import java.util.List;

/**
 * Multiple-choice lists on layout_position_detail_select_item: a name and a tick when chosen.
 */
abstract class CheckListAdapter<T> extends BaseListAdapter<T> {

	CheckListAdapter(Context context, List<T> data) {
		super(context, data, R.layout.layout_position_detail_select_item);
	}

	void show(View row, String name, boolean checked) {
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		ImageView iv_ok = ViewHolder.get(row, R.id.iv_ok);
		tv_name.setText(name);
		// INVISIBLE keeps the tick's space, so names stay aligned whether a row is chosen or not.
		iv_ok.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
	}
}
