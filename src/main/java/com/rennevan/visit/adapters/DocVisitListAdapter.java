package com.rennevan.visit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.DocVisitListResponseBean.DocVisitListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 医生发出的随访列表：标题、模板、起止日期、完成人数和状态
 */
public class DocVisitListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DocVisitListInternalResponseBean> mData;

	public DocVisitListAdapter(Context context, List<DocVisitListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_doctor_visit_item, parent, false);
		}
		TextView visit_title = ViewHolder.get(convertView, R.id.visit_title);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_cur_num = ViewHolder.get(convertView, R.id.tv_cur_num);
		TextView visit_status = ViewHolder.get(convertView, R.id.visit_status);
		DocVisitListInternalResponseBean bean = mData.get(position);
		visit_title.setText(bean.title);
		tv_des.setText(bean.tname);
		tv_time.setText(DateUtil.getDate(bean.stime) + " 至 " + DateUtil.getDate(bean.etime));
		tv_cur_num.setText("已完成 " + bean.finishcount + "/" + bean.totalcount);
		// status 1 means the follow-up has ended.
		if (bean.status == 1) {
			visit_status.setBackgroundColor(Color.parseColor("#d7d7d7"));
			visit_status.setText("已结束");
		} else {
			visit_status.setBackgroundColor(Color.parseColor("#289ff1"));
			visit_status.setText("进行中");
		}
		return convertView;
	}
}
