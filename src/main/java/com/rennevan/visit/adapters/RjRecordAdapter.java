package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean.RjRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 病历中已加入的日记或情况总结：内容和时间
 */
public class RjRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<RjRecordListInternalResponseBean> mData;

	public RjRecordAdapter(Context context, List<RjRecordListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_rj, parent, false);
		}
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		RjRecordListInternalResponseBean bean = mData.get(position);
		tv_content.setText(bean.content);
		tv_time.setText(DateUtil.getDateHm(bean.ctime));
		return convertView;
	}
}
