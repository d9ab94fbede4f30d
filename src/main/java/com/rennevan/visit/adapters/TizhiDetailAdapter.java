package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.TizhiDetailResponseBean.TizhiDetailInternalResponseBean1;

import java.util.List;

/**
 * 体质明细：每种体质的名称、得分和判定
 */
public class TizhiDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<TizhiDetailInternalResponseBean1> mData;

	public TizhiDetailAdapter(Context context, List<TizhiDetailInternalResponseBean1> data) {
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
		TizhiDetailInternalResponseBean1 bean = mData.get(position);
		tv_title.setText(bean.tzname);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText("得分：" + bean.score);
		tv_time.setText(bean.rdetail);
		return convertView;
	}
}
