/*
 * Shows drug search results with the Chinese name as the row name and a description built from
 * pinyin and unit.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.NewYfSearchResponseBean.NewYfSearchInternalResponseBean;

import java.util.List;

/**
 * 开方时的药名搜索结果：药名、拼音和单位
 */
public class SearchAdapter extends NameDesAdapter<NewYfSearchInternalResponseBean> {

	public SearchAdapter(Context context, List<NewYfSearchInternalResponseBean> data) {
		super(context, data, R.layout.item_search_yf);
	}

	@Override
	protected void bind(View row, NewYfSearchInternalResponseBean bean) {
		StringBuilder des = new StringBuilder();
		if (bean.pinyin != null) des.append(bean.pinyin);
		// Null parts are skipped and an empty unit adds nothing. Pinyin abc with unit g gives
		// abc（g）, and a null pinyin with unit g gives （g）.
		if (bean.unit != null && bean.unit.length() > 0) des.append("（").append(bean.unit).append("）");
		show(row, bean.hanzi, des.toString());
	}
}
