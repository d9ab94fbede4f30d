/*
 * List of patient case entries, each showing hospital and department, address and a visit time
 * range. The backing list can be replaced with setData, extended in place with addMore for further
 * loads, or read back with getData. getView binds items into rows recycled through a ViewHolder.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.PatientCaseListResponseBean.PatientCaseListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientCaseAdapter extends BaseAdapter{

	private Context mContext ;
	
	private LayoutInflater mInflater;
	
	private List<PatientCaseListInternalResponseBean> mData;
	
	public PatientCaseAdapter(Context context, List<PatientCaseListInternalResponseBean> data){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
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
	 * Appends to the current list object, so that list must be mutable and non-null; a list passed
	 * in by the caller is changed as well.
	 */
	public void addMore(ArrayList<PatientCaseListInternalResponseBean> data){
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps in the given list by reference; later addMore calls extend this new list.
	 */
	public void setData(ArrayList<PatientCaseListInternalResponseBean> data){
		mData = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<PatientCaseListInternalResponseBean> getData(){
		return mData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null list gives a null row, but getCount would already throw on a null list.
		if (mData == null) return null;
		PatientCaseListInternalResponseBean data = mData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_item_patient_case, parent, false);
			holder = new ViewHolder();
			holder.tv_hosname = (TextView) convertView.findViewById(R.id.tv_hosname); // 医院-科室
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time); // 日期
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address); // 诊所地址
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data != null) {
			// Hospital and department are shown as "hosname-depname"; a null part shows as "null".
			holder.tv_hosname.setText(data.hosname + "-" + data.depname);
			holder.tv_address.setText(data.hoslocation);
			StringBuilder sb = new StringBuilder();
			// The time line is getDate1 of the start, a space, getDate2 of the start, a dash, then
			// getDate2 of the end time.
			sb.append(DateUtil.getDate1(data.docdisstime)).
			append(" ").
			append(DateUtil.getDate2(data.docdisstime)).
			append("-").
			append(DateUtil.getDate2(data.docdisetime));
			holder.tv_time.setText(sb.toString());
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_hosname; // 医院-科室
		TextView tv_time;	// 时间
		TextView tv_address; // 诊所地址
		View layout_more;
	}
}
