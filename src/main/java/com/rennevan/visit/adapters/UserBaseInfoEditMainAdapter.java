package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean.Detail;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean.UserBaseInfoInternalResponseBean;

import java.util.List;

/**
 * 基本信息各项：项目名和已填写的内容
 */
public class UserBaseInfoEditMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserBaseInfoInternalResponseBean> mData;

	public UserBaseInfoEditMainAdapter(Context context, List<UserBaseInfoInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_jitoutong_main, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_summery = ViewHolder.get(convertView, R.id.tv_summery);
		UserBaseInfoInternalResponseBean bean = mData.get(position);
		tv_name.setText(bean.kind == null ? "" : bean.kind.name);
		StringBuilder sb = new StringBuilder();
		if (bean.details != null) {
			for (Detail d : bean.details) {
				if (sb.length() > 0) sb.append("、");
				sb.append(d.name);
			}
		}
		tv_summery.setText(sb.length() == 0 ? "未填写" : sb.toString());
		return convertView;
	}
}
