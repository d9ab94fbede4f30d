/*
 * Binds each registration slot to a row with the hospital and department joined by a hyphen, the
 * clinic address, and the consulting time.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 医生的挂号时段：医院-科室、出诊日期与起止时间、诊所地址
 */
public class RegistrationTimeSelectListAdapter extends BaseListAdapter<RegistrationTimeSelectInternResponseBean> {

	public RegistrationTimeSelectListAdapter(Context context, List<RegistrationTimeSelectInternResponseBean> data) {
		super(context, data, R.layout.layout_item_patient_case);
	}

	@Override
	protected void bind(View row, RegistrationTimeSelectInternResponseBean bean) {
		TextView tv_hosname = ViewHolder.get(row, R.id.tv_hosname);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		TextView tv_address = ViewHolder.get(row, R.id.tv_address);
		tv_hosname.setText(bean.hosname + "-" + bean.depname);
		tv_address.setText(bean.hoslocation);
		// The time text is getDate1 of the start time, a space, then getDate2 of the start time
		// and getDate2 of the end time joined by a hyphen.
		tv_time.setText(DateUtil.getDate1(bean.docdisstime) + " " + DateUtil.getDate2(bean.docdisstime)
				+ "-" + DateUtil.getDate2(bean.docdisetime));
	}
}
