package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean.ShakePoint;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 他人主页上的摇一摇亮点：内容和日期
 */
public class OtherPersonalPointAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShakePoint> mData;

	public OtherPersonalPointAdapter(Context context, List<ShakePoint> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_point_item_layout, parent, false);
		}
		TextView point_content = ViewHolder.get(convertView, R.id.point_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		ShakePoint bean = mData.get(position);
		point_content.setText(bean.shakecontent);
		tv_time.setText(DateUtil.getDate(bean.ctime));
		return convertView;
	}
}
