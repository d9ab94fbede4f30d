package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.TizhiRecordListResponseBean.TizhiRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 体质测评记录：结果与测评时间
 */
public class TizhiRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<TizhiRecordListInternalResponseBean> mData;

	public TizhiRecordAdapter(Context context, List<TizhiRecordListInternalResponseBean> data) {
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
		TizhiRecordListInternalResponseBean bean = mData.get(position);
		tv_title.setText("「" + bean.result + "」");
		tv_content.setVisibility(View.GONE);
		tv_time.setText(DateUtil.getDateHm(bean.ctime));
		return convertView;
	}
}
