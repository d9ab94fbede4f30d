package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.BlListResponseBean1.BlListInternalResponseBean1;

import java.util.List;

/**
 * 患者的病历列表，每行一位医生和其病历份数
 */
public class BlglListAdapter1 extends BaseAdapter {

	private Context mContext;
	private List<BlListInternalResponseBean1> mData;

	public BlglListAdapter1(Context context, List<BlListInternalResponseBean1> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.blgl_item, parent, false);
		}
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		BlListInternalResponseBean1 bean = mData.get(position);
		tv_title.setText(bean.docname);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText("共" + bean.blcount + "份病历");
		tv_time.setText("");
		return convertView;
	}
}
