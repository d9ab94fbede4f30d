/*
 * Fills each tick row with a disease name for the patient filter and shows the tick while the
 * item's isChecked flag is set.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.PatientSelectBean;

import java.util.List;

/**
 * 患者筛选的疾病列表，可多选，选中的显示勾选
 */
public class PatientFilterSelectAdapter extends CheckListAdapter<PatientSelectBean> {

	public PatientFilterSelectAdapter(Context context, List<PatientSelectBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, PatientSelectBean bean) {
		show(row, bean.disease, bean.isChecked);
	}
}
