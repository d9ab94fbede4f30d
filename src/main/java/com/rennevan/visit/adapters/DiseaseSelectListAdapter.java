/*
 * Fills each choice row with a disease name and no summary. The tick follows the item's isChecked
 * flag, which is read again each time the row is bound.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.DiseaseListResponseBean.DiseaseItemResponseBean;

import java.util.List;

/**
 * 疾病选择列表；多选时已选中的疾病显示勾选
 */
public class DiseaseSelectListAdapter extends SelectListAdapter<DiseaseItemResponseBean> {

	public DiseaseSelectListAdapter(Context context, List<DiseaseItemResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, DiseaseItemResponseBean bean) {
		show(row, bean.disname, null, bean.isChecked);
	}
}
