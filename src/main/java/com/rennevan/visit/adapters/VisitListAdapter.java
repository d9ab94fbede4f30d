/*
 * Binds a list of patient follow-up visits: each row shows the title, an expiry line built from
 * failtime, the hospital name and a status badge. The badge colour and label are chosen from
 * bean.status by the four codes 0 to 3. addMore appends to the held list and setData replaces it,
 * and both refresh the list.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.bean.PatientVisitListBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 随访列表adapter
 */
public class VisitListAdapter extends BaseAdapter {

	/**
	 * Status codes compared against bean.status; as final fields with constant values they can
	 * serve as switch labels.
	 */
	private final int VISIT_NEW = 0;
	private final int VISIT_IN_PROGRESS = 1;
	private final int VISIT_COMPLETE = 2;
	private final int VISIT_TIME_OUT = 3;
	
	private List<PatientVisitListBean> mData;
	private LayoutInflater mInflater;
	private Context mContext;

	public VisitListAdapter(Context mContext, List<PatientVisitListBean> mData) {
		this.mContext = mContext;
		this.mData = mData;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the held list in place, so that list must accept addAll.
	 */
	public void addMore(List<PatientVisitListBean> mData) {
		this.mData.addAll(mData);
		notifyDataSetChanged();
	}

	public void setData(List<PatientVisitListBean> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mData == null) {
			return null;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.patient_visit_item,
					parent, false);
			holder = new ViewHolder();
			holder.visit_title = (TextView) convertView
					.findViewById(R.id.visit_title);
			holder.tv_outtime = (TextView) convertView
					.findViewById(R.id.tv_outtime);
			holder.visit_status = (TextView) convertView
					.findViewById(R.id.visit_status);
			holder.visit_hospital = (TextView) convertView
					.findViewById(R.id.visit_hospital);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PatientVisitListBean bean = mData.get(position);
		holder.visit_title.setText(bean.title);
		// The prefix reads "valid until", followed by the date formatted from failtime.
		holder.tv_outtime.setText("有效期至" + DateUtil.getDate(bean.failtime));
		holder.visit_hospital.setText(bean.hosname);
		// Example: status 1 gives an orange #FFA500 badge labelled "进行中" (in progress). Any value
		// outside 0–3 leaves a recycled badge with its previous colour and text.
		switch (bean.status) {
		case VISIT_NEW:
			holder.visit_status.setBackgroundColor(Color.parseColor("#289ff1"));
			holder.visit_status.setText("新随访");
			break;
		case VISIT_IN_PROGRESS:
			holder.visit_status.setBackgroundColor(Color.parseColor("#FFA500"));
			holder.visit_status.setText("进行中");
			break;
		case VISIT_COMPLETE:
			holder.visit_status.setBackgroundColor(Color.RED);
			holder.visit_status.setText("已完成");
			break;
		case VISIT_TIME_OUT:
			holder.visit_status.setBackgroundColor(Color.parseColor("#d7d7d7"));
			holder.visit_status.setText("已过期");
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Row views found once per inflated row and reused through the view tag.
	 */
	static class ViewHolder {
		TextView visit_title, tv_outtime, visit_status, visit_hospital;
	}
}
