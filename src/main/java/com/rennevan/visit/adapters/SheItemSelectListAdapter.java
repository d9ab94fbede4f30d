/*
 * Fills each choice row with a tongue type name and its summary, which is hidden when null or
 * empty. The tick stays hidden on every row.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.SheMarkInternalResponseBean1;

import java.util.List;

/**
 * 舌象或舌苔类型列表：名称和说明
 */
public class SheItemSelectListAdapter extends SelectListAdapter<SheMarkInternalResponseBean1> {

	public SheItemSelectListAdapter(Context context, List<SheMarkInternalResponseBean1> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, SheMarkInternalResponseBean1 bean) {
		show(row, bean.name, bean.summary, false);
	}
}
