/*
 * Fills each choice row with a department name only. Passing null hides the summary line, and
 * false keeps the tick hidden on every row.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.DepartmentListResponseBean.DepartmentItemResponseBean;

import java.util.List;

/**
 * 科室选择列表
 */
public class DepartmentSelectListAdapter extends SelectListAdapter<DepartmentItemResponseBean> {

	public DepartmentSelectListAdapter(Context context, List<DepartmentItemResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, DepartmentItemResponseBean bean) {
		show(row, bean.dname, null, false);
	}
}
