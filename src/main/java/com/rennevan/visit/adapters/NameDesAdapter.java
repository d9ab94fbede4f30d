/*
 * Base for rows with a name and a description. Subclasses choose the layout, which must contain
 * tv_name and tv_des, and pass both strings to show.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;

import java.util.List;

/**
 * Search lists whose rows show a name and a description.
 */
abstract class NameDesAdapter<T> extends BaseListAdapter<T> {

	NameDesAdapter(Context context, List<T> data, int layout) {
		super(context, data, layout);
	}

	void show(View row, String name, String des) {
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_des = ViewHolder.get(row, R.id.tv_des);
		tv_name.setText(name);
		tv_des.setText(des);
	}
}
