package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.YfSearchSuggestListResponseBean.YfSearchSuggestListInternalResponseBean;

import java.util.List;

/**
 * 名方搜索提示：名称及其类别
 */
public class YfSearchSuggestAdapter extends BaseAdapter {

	private Context mContext;
	private List<YfSearchSuggestListInternalResponseBean> mData;

	public YfSearchSuggestAdapter(Context context, List<YfSearchSuggestListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_yf_suggest, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		YfSearchSuggestListInternalResponseBean bean = mData.get(position);
		tv_name.setText(bean.sname);
		tv_des.setText(bean.stype);
		return convertView;
	}
}
