package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean.RjRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 可加入病历的日记或问诊单，可多选，选中的显示勾选
 */
public class RjAddAdapter extends BaseAdapter {

	private Context mContext;
	private List<RjRecordListInternalResponseBean> mData;

	public RjAddAdapter(Context context, List<RjRecordListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_rj_add, parent, false);
		}
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		ImageView iv_ok = ViewHolder.get(convertView, R.id.iv_ok);
		RjRecordListInternalResponseBean bean = mData.get(position);
		tv_content.setText(bean.content);
		tv_time.setText(DateUtil.getDateHm(bean.ctime));
		iv_ok.setVisibility(bean.isChecked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
