/*
 * Reuses the title-content-time row for constitution detail. The constitution name is the title, a
 * score line such as 得分：85 is the content, and the verdict text fills the time slot.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.TizhiDetailResponseBean.TizhiDetailInternalResponseBean1;

import java.util.List;

/**
 * 体质明细：每种体质的名称、得分和判定
 */
public class TizhiDetailAdapter extends BlglItemAdapter<TizhiDetailInternalResponseBean1> {

	public TizhiDetailAdapter(Context context, List<TizhiDetailInternalResponseBean1> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, TizhiDetailInternalResponseBean1 bean) {
		show(row, bean.tzname, "得分：" + bean.score, bean.rdetail);
	}
}
