/*
 * Fills each choice row with a disease name and no summary. Unlike the plain selectors, it passes
 * the item's isChecked flag, so the tick appears only on chosen diseases and is removed from the
 * layout otherwise.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.RegistrationDiseaseSelectResponseBean.RegistrationDiseaseSelectInternResponseBean;

import java.util.List;

/**
 * 医生擅长疾病列表，选中的疾病显示勾选
 */
public class RegistrationDiseaseSelectListAdapter extends SelectListAdapter<RegistrationDiseaseSelectInternResponseBean> {

	public RegistrationDiseaseSelectListAdapter(Context context, List<RegistrationDiseaseSelectInternResponseBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, RegistrationDiseaseSelectInternResponseBean bean) {
		show(row, bean.disname, null, bean.isChecked);
	}
}
