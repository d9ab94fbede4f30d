/*
 * Fills each choice row with a doctor position name only. Passing null hides the summary line, and
 * passing false keeps the tick hidden on every row.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.DocPositionListResponseBean.DocPositionListInternResponseBean;

import java.util.List;

/**
 * 职称选择列表
 */
public class DocPositionSelectListAdapter extends SelectListAdapter<DocPositionListInternResponseBean> {

	public DocPositionSelectListAdapter(Context context, List<DocPositionListInternResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, DocPositionListInternResponseBean bean) {
		show(row, bean.positionname, null, false);
	}
}
