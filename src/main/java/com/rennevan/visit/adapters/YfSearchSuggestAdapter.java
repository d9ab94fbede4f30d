/*
 * Binds each search suggestion row of item_search_yf_suggest through the show helper of
 * NameDesAdapter. It passes the suggestion's sname first and its stype second, and has no other
 * logic.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.YfSearchSuggestListResponseBean.YfSearchSuggestListInternalResponseBean;

import java.util.List;

/**
 * 名方搜索提示：名称及其类别
 */
public class YfSearchSuggestAdapter extends NameDesAdapter<YfSearchSuggestListInternalResponseBean> {

	public YfSearchSuggestAdapter(Context context, List<YfSearchSuggestListInternalResponseBean> data) {
		super(context, data, R.layout.item_search_yf_suggest);
	}

	@Override
	protected void bind(View row, YfSearchSuggestListInternalResponseBean bean) {
		show(row, bean.sname, bean.stype);
	}
}
