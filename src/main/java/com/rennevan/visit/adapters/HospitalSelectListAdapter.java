/*
 * Fills each choice row with the hospital name and its level as the summary. The summary is hidden
 * when the level is null or empty, and the tick stays hidden.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.HospitalListResponseBean.HospitalItemResponseBean;

import java.util.List;

/**
 * 医院选择列表：医院名和等级
 */
public class HospitalSelectListAdapter extends SelectListAdapter<HospitalItemResponseBean> {

	public HospitalSelectListAdapter(Context context, List<HospitalItemResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, HospitalItemResponseBean bean) {
		show(row, bean.hname, bean.level, false);
	}
}
