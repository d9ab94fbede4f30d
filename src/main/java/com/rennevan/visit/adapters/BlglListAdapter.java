/*
 * Shows each medical record on the shared title-content-time row: the record number after a fixed
 * prefix as title, the record's time note as content (hidden when empty), and the creation date.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.BlListResponseBean.BlListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 病历列表：病历序号、创建日期和病历时间说明
 */
public class BlglListAdapter extends BlglItemAdapter<BlListInternalResponseBean> {

	public BlglListAdapter(Context context, List<BlListInternalResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, BlListInternalResponseBean bean) {
		show(row, "病历 " + bean.blnumber, bean.blnltime, DateUtil.getDate(bean.blctime));
	}
}
