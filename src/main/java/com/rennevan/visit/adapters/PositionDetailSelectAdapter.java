/*
 * Fills each tick row with a symptom name and shows the tick while its isChecked flag is set, so
 * toggling the flag and redrawing updates the mark.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.SymptomDetailResponseBean.SymptomDetailInternResponseBean;

import java.util.List;

/**
 * 部位下的症状列表，可多选，选中的显示勾选
 */
public class PositionDetailSelectAdapter extends CheckListAdapter<SymptomDetailInternResponseBean> {

	public PositionDetailSelectAdapter(Context context, List<SymptomDetailInternResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, SymptomDetailInternResponseBean bean) {
		show(row, bean.sname, bean.isChecked);
	}
}
