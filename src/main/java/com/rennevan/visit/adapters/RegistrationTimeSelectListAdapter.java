package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 医生的挂号时段：医院-科室、出诊日期与起止时间、诊所地址
 */
public class RegistrationTimeSelectListAdapter extends BaseAdapter {

	private Context mContext;
	private List<RegistrationTimeSelectInternResponseBean> mData;

	public RegistrationTimeSelectListAdapter(Context context, List<RegistrationTimeSelectInternResponseBean> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_patient_case, parent, false);
		}
		TextView tv_hosname = ViewHolder.get(convertView, R.id.tv_hosname);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		RegistrationTimeSelectInternResponseBean bean = mData.get(position);
		tv_hosname.setText(bean.hosname + "-" + bean.depname);
		tv_address.setText(bean.hoslocation);
		tv_time.setText(DateUtil.getDate1(bean.docdisstime) + " " + DateUtil.getDate2(bean.docdisstime)
				+ "-" + DateUtil.getDate2(bean.docdisetime));
		return convertView;
	}
}
