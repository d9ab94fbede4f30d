/*
 * Shows each constitution test result inside 「」 as the title, with the test time from
 * DateUtil.getDateHm. Passing null as content hides the content line on every row.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.TizhiRecordListResponseBean.TizhiRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 体质测评记录：结果与测评时间
 */
public class TizhiRecordAdapter extends BlglItemAdapter<TizhiRecordListInternalResponseBean> {

	public TizhiRecordAdapter(Context context, List<TizhiRecordListInternalResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, TizhiRecordListInternalResponseBean bean) {
		show(row, "「" + bean.result + "」", null, DateUtil.getDateHm(bean.ctime));
	}
}
