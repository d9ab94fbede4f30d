/*
 * Flat list of registration notices. Each row shows an avatar, the person's name, ID type and
 * number, a check number and an audit status heading. An optional reason block appears only when
 * one is present. setData swaps the whole list and redraws, and getView binds each item into a
 * recycled row through a ViewHolder. Avatars go through the app-wide FinalBitmap from VisitApp.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.NotificationRegistrationResponseBean;
import com.rennevan.visit.http.responseBean.NotificationRegistrationResponseBean.NotificationRegistrationInternResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class NotiRegistrationAdapter extends BaseAdapter {

	private List<NotificationRegistrationResponseBean.NotificationRegistrationInternResponseBean> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Kept as a field and reassigned on every getView call, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder holder;
	
	public NotiRegistrationAdapter(Context context, List<NotificationRegistrationInternResponseBean> data){
		mContext = context;
		mData = data;
		// The inflater is taken once from the context's system service and reused for every row.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Replaces the list reference rather than copying it, then asks the list to redraw.
	 */
	public void setData(List<NotificationRegistrationInternResponseBean> data){
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null list makes getView return null with no row, although getCount would already have
		// thrown on the same null list.
		if (mData == null) return null;
		if (convertView == null) {
			// Inflating with parent and false gives the row the parent's layout params without
			// attaching it yet.
			convertView = mInflater.inflate(
					R.layout.layout_noti_registration_info, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_title_info = (TextView) convertView.findViewById(R.id.tv_title_info);
			holder.tv_name = (TextView) convertView.findViewById(R.id.info_name_tv);
			holder.tv_id_type = (TextView) convertView.findViewById(R.id.id_type_tv);
			holder.tv_id_num = (TextView) convertView.findViewById(R.id.id_num_tv);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.info_unaudit_reason_tv);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.unaudit_reason_layout);
			holder.tv_check_num = (TextView) convertView.findViewById(R.id.register_num_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		NotificationRegistrationInternResponseBean registrationInternResponseBean = mData.get(position);
		// A null item still returns the recycled row, which keeps whatever content it showed
		// before.
		if (registrationInternResponseBean != null) {
			FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
			StringBuilder sb = new StringBuilder();
			// append(float) writes 100f as "100.0", so a realpath of "abc" yields MAP_URL +
			// "?id=abc&s=0&w=100.0&h=100.0".
			sb.append(APIProtocol.MAP_URL).
					append("?id=").
					append(registrationInternResponseBean.realpath).
					append("&s=0&w=").
					append(100f).
					append("&h=").
					append(100f);
			finalBitmap.display(holder.iv_avatar, sb.toString(), new BitmapDisplayConfig());
			holder.tv_name.setText(registrationInternResponseBean.realname);
			holder.tv_id_type.setText(registrationInternResponseBean.cername);
			holder.tv_id_num.setText(registrationInternResponseBean.cernumber);
			holder.tv_check_num.setText(registrationInternResponseBean.checknumber);
			// The reason block is shown only when unaudescs is non-empty; otherwise the whole
			// layout is hidden, not just the text.
			if (!TextUtils.isEmpty(registrationInternResponseBean.unaudescs)) {
				holder.layout.setVisibility(View.VISIBLE);
				holder.tv_desc.setText(registrationInternResponseBean.unaudescs);
			}else {
				holder.layout.setVisibility(View.GONE);
			}
			// Only the values "audited", "auditing" and "unaudit" set the heading; any other
			// infoflag leaves tv_title_info unchanged.
			if ("audited".equals(registrationInternResponseBean.infoflag)) {
				holder.tv_title_info.setText("通过审核");
			}
			if ("auditing".equals(registrationInternResponseBean.infoflag)) {
				holder.tv_title_info.setText("审核中");
			}
			if ("unaudit".equals(registrationInternResponseBean.infoflag)) {
				holder.tv_title_info.setText("未通过审核");
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_avatar;
		TextView tv_title_info; 
		TextView tv_name;
    	TextView tv_id_type;
    	TextView tv_id_num;
    	TextView tv_desc;
    	RelativeLayout layout;
    	TextView tv_check_num;
	}

}
