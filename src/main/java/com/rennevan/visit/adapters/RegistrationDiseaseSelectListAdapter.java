package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RegistrationDiseaseSelectResponseBean.RegistrationDiseaseSelectInternResponseBean;

import java.util.List;

/**
 * 医生擅长疾病列表，选中的疾病显示勾选
 */
public class RegistrationDiseaseSelectListAdapter extends BaseAdapter {

	private Context mContext;
	private List<RegistrationDiseaseSelectInternResponseBean> mData;

	public RegistrationDiseaseSelectListAdapter(Context context, List<RegistrationDiseaseSelectInternResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_identity_select, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_summary = ViewHolder.get(convertView, R.id.tv_summary);
		ImageView iv_ok = ViewHolder.get(convertView, R.id.iv_ok);
		RegistrationDiseaseSelectInternResponseBean bean = mData.get(position);
		tv_name.setText(bean.disname);
		tv_summary.setVisibility(View.GONE);
		iv_ok.setVisibility(bean.isChecked ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
