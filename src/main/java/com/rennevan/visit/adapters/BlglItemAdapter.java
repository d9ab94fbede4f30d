package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;

import java.util.List;

/**
 * Lists on blgl_item: a title, a content line shown when there is one, and a time.
 */
abstract class BlglItemAdapter<T> extends BaseListAdapter<T> {

	BlglItemAdapter(Context context, List<T> data) {
		super(context, data, R.layout.blgl_item);
	}

	void show(View row, String title, String content, String time) {
		TextView tv_title = ViewHolder.get(row, R.id.tv_title);
		TextView tv_content = ViewHolder.get(row, R.id.tv_content);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		tv_title.setText(title);
		tv_content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		tv_content.setText(content);
		tv_time.setText(time);
	}
}
