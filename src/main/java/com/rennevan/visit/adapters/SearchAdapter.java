package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.NewYfSearchResponseBean.NewYfSearchInternalResponseBean;

import java.util.List;

/**
 * 开方时的药名搜索结果：药名、拼音和单位
 */
public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewYfSearchInternalResponseBean> mData;

	public SearchAdapter(Context context, List<NewYfSearchInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_yf, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		NewYfSearchInternalResponseBean bean = mData.get(position);
		tv_name.setText(bean.hanzi);
		StringBuilder des = new StringBuilder();
		if (bean.pinyin != null) des.append(bean.pinyin);
		if (bean.unit != null && bean.unit.length() > 0) des.append("（").append(bean.unit).append("）");
		tv_des.setText(des.toString());
		return convertView;
	}
}
