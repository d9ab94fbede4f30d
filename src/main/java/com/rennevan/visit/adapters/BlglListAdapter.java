package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.BlListResponseBean.BlListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 病历列表：病历序号、创建日期和病历时间说明
 */
public class BlglListAdapter extends BaseAdapter {

	private Context mContext;
	private List<BlListInternalResponseBean> mData;

	public BlglListAdapter(Context context, List<BlListInternalResponseBean> data) {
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
		BlListInternalResponseBean bean = mData.get(position);
		tv_title.setText("病历 " + bean.blnumber);
		tv_content.setVisibility(TextUtils.isEmpty(bean.blnltime) ? View.GONE : View.VISIBLE);
		tv_content.setText(bean.blnltime);
		tv_time.setText(DateUtil.getDate(bean.blctime));
		return convertView;
	}
}
