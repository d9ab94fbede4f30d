package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean.Lhabits;

import java.util.List;

/**
 * 生活习惯列表，可多选，选中的显示勾选
 */
public class LhabitSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<Lhabits> mData;

	public LhabitSelectAdapter(Context context, List<Lhabits> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_position_detail_select_item, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		ImageView iv_ok = ViewHolder.get(convertView, R.id.iv_ok);
		Lhabits bean = mData.get(position);
		tv_name.setText(bean.lhname);
		iv_ok.setVisibility(bean.isChecked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
