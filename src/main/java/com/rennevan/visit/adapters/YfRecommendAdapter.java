/*
 * Binds each formula row of layout_yf_item by copying three bean fields into three text views. The
 * fields are set exactly as they arrive, with no null check or formatting. The row views are
 * fetched through ViewHolder.get on every bind.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean.YfItemListInternalResponseBean;

import java.util.List;

/**
 * 名方列表：标题、方名和主诉
 */
public class YfRecommendAdapter extends BaseListAdapter<YfItemListInternalResponseBean> {

	public YfRecommendAdapter(Context context, List<YfItemListInternalResponseBean> data) {
		super(context, data, R.layout.layout_yf_item);
	}

	@Override
	protected void bind(View row, YfItemListInternalResponseBean bean) {
		TextView tv_title = ViewHolder.get(row, R.id.tv_title);
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_content = ViewHolder.get(row, R.id.tv_content);
		tv_title.setText(bean.chtitle);
		tv_name.setText(bean.chffm);
		tv_content.setText(bean.chpzhusu);
	}
}
