package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.DocSearchSuggestListResponseBean.DocSearchSuggestListInternalResponseBean;

import java.util.List;

/**
 * 找医生搜索提示：关键词及其类别
 */
public class DocSearchSuggestAdapter extends BaseAdapter {

	private Context mContext;
	private List<DocSearchSuggestListInternalResponseBean> mData;

	public DocSearchSuggestAdapter(Context context, List<DocSearchSuggestListInternalResponseBean> data) {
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
		DocSearchSuggestListInternalResponseBean bean = mData.get(position);
		tv_name.setText(bean.kname);
		tv_des.setText(bean.ktname);
		return convertView;
	}
}
