package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.TeamManageListResponseBean.TeamManageListInternalResponseBean;

import java.util.List;

/**
 * 我管辖的团队：团队名和负责人
 */
public class TeamManageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TeamManageListInternalResponseBean> mData;

	public TeamManageListAdapter(Context context, List<TeamManageListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.team_manage_item, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
		TeamManageListInternalResponseBean bean = mData.get(position);
		tv_name.setText(bean.tname);
		tv_info.setText("负责人：" + (bean.tlname == null ? "" : bean.tlname));
		return convertView;
	}
}
