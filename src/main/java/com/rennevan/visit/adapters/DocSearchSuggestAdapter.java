/*
 * Shows search suggestions on a dedicated row layout, with the keyword as the name and the keyword
 * type name as the description. That layout must hold the tv_name and tv_des views that show looks
 * up.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.DocSearchSuggestListResponseBean.DocSearchSuggestListInternalResponseBean;

import java.util.List;

/**
 * 找医生搜索提示：关键词及其类别
 */
public class DocSearchSuggestAdapter extends NameDesAdapter<DocSearchSuggestListInternalResponseBean> {

	public DocSearchSuggestAdapter(Context context, List<DocSearchSuggestListInternalResponseBean> data) {
		super(context, data, R.layout.item_search_yf_suggest);
	}

	@Override
	protected void bind(View row, DocSearchSuggestListInternalResponseBean bean) {
		show(row, bean.kname, bean.ktname);
	}
}
