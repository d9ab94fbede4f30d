package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 医生收到的问诊记录：患者、日期、主诉和进度
 */
public class YhzxRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<WenzhenRecordListInternalResponseBean> mData;

	public YhzxRecordAdapter(Context context, List<WenzhenRecordListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_wenzhen_record_item, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
		WenzhenRecordListInternalResponseBean bean = mData.get(position);
		tv_name.setText(bean.patname);
		tv_time.setText(DateUtil.getDateHm(bean.ctime));
		tv_content.setText("主诉：" + (bean.zhusu == null ? "" : bean.zhusu));
		// successflag 1: questionnaire sent; finishflag 1: the doctor's interpretation is done.
		if (bean.successflag != 1) {
			tv_status.setText("问诊单未完成");
		} else if (bean.finishflag == 1) {
			tv_status.setText("已解读");
		} else {
			tv_status.setText("待解读");
		}
		return convertView;
	}
}
