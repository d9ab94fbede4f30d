/*
 * Reuses the whole consultation record row of WenzhenRecordAdapter and changes only the name hook,
 * so these rows show patname instead of docname.
 */
package com.rennevan.visit.adapters;

import android.content.Context;

import com.rennevan.visit.http.responseBean.WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean;

import java.util.List;

/**
 * 医生收到的问诊记录：患者、日期、主诉和进度
 */
public class YhzxRecordAdapter extends WenzhenRecordAdapter {

	public YhzxRecordAdapter(Context context, List<WenzhenRecordListInternalResponseBean> data) {
		super(context, data);
	}

	@Override
	protected String name(WenzhenRecordListInternalResponseBean bean) {
		return bean.patname;
	}
}
