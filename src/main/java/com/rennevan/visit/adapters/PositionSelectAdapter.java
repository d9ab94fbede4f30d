/*
 * Selectable list of symptom positions, each with a circular icon and a name. The icon URL comes
 * from srealpath when the item's isChecked is true and from nrealpath otherwise, so toggling
 * isChecked and redrawing switches the picture. mData is public and may be null, and the count and
 * item lookups treat null as an empty list. Images load through a FinalBitmap created for this
 * adapter.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.SymptomPositionListResponseBean.SymptomPositionListInternResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class PositionSelectAdapter extends BaseAdapter {
	public List<SymptomPositionListInternResponseBean> mData;
	private Context mContext;
	/**
	 * Reassigned on every getView call; it only refers to the row being bound at that moment.
	 */
	ViewHolder holder;
	private FinalBitmap finalBitmap;
	
	public PositionSelectAdapter(Context context, List<SymptomPositionListInternResponseBean> list){
		mData = list;
		mContext = context;
		// The adapter creates its own FinalBitmap instance from the context in place of the
		// app-wide one.
		finalBitmap = FinalBitmap.create(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not called and needs no null check of its
		// own.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_position_select_item, parent, false);
			holder = new ViewHolder();
			holder.iv_headview = (CircleImageView) convertView.findViewById(R.id.iv_headview);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		SymptomPositionListInternResponseBean bean = mData.get(position);
		StringBuilder sb = new StringBuilder();
		// With a realpath of "abc" either branch produces MAP_URL + "?id=abc&s=0&w=200&h=200";
		// only the field used (srealpath or nrealpath) differs.
		if (bean.isChecked) {
			sb.append(APIProtocol.MAP_URL).
			append("?id=").
			append(bean.srealpath).
			append("&s=0&w=").
			append(200).
			append("&h=").
			append(200);
		}else {
			sb.append(APIProtocol.MAP_URL).
			append("?id=").
			append(bean.nrealpath).
			append("&s=0&w=").
			append(200).
			append("&h=").
			append(200);
		}
		
		// Loads the chosen image into the recycled row's icon with a default display config.
		finalBitmap.display(holder.iv_headview, sb.toString(),new BitmapDisplayConfig());
		holder.tv_name.setText(bean.kname);
		return convertView;
	}
	
	static class ViewHolder{
		CircleImageView iv_headview;
		TextView tv_name;
	}

}
