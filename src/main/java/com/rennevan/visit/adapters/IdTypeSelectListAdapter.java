/*
 * Fills each choice row with an ID document type name only. The summary line is hidden and the
 * tick stays hidden on every row.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.IdTypeGetResponseBean.IdTypeGetInternResponseBean;

import java.util.List;

/**
 * 证件类型选择列表
 */
public class IdTypeSelectListAdapter extends SelectListAdapter<IdTypeGetInternResponseBean> {

	public IdTypeSelectListAdapter(Context context, List<IdTypeGetInternResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, IdTypeGetInternResponseBean bean) {
		show(row, bean.cername, null, false);
	}
}
