package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.HospitalListResponseBean.HospitalItemResponseBean;

import java.util.List;

/**
 * 医院选择列表：医院名和等级
 */
public class HospitalSelectListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HospitalItemResponseBean> mData;

	public HospitalSelectListAdapter(Context context, List<HospitalItemResponseBean> data) {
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
		HospitalItemResponseBean bean = mData.get(position);
		tv_name.setText(bean.hname);
		tv_summary.setVisibility(bean.level == null || bean.level.length() == 0 ? View.GONE : View.VISIBLE);
		tv_summary.setText(bean.level);
		iv_ok.setVisibility(View.GONE);
		return convertView;
	}
}
