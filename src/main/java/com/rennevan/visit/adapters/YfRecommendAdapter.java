package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean.YfItemListInternalResponseBean;

import java.util.List;

/**
 * 名方列表：标题、方名和主诉
 */
public class YfRecommendAdapter extends BaseAdapter {

	private Context mContext;
	private List<YfItemListInternalResponseBean> mData;

	public YfRecommendAdapter(Context context, List<YfItemListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_yf_item, parent, false);
		}
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		YfItemListInternalResponseBean bean = mData.get(position);
		tv_title.setText(bean.chtitle);
		tv_name.setText(bean.chffm);
		tv_content.setText(bean.chpzhusu);
		return convertView;
	}
}
