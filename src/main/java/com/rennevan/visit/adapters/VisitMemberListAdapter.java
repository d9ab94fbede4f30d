package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.VisitMemberListResponseBean.VisitMemberListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 随访成员宫格：头像和姓名。全部成员列表（type 1）里未完成（status 0）的成员淡显。
 */
public class VisitMemberListAdapter extends BaseAdapter {

	private static final int STATUS_TOTAL = 1;

	private Context mContext;
	private List<VisitMemberListInternalResponseBean> mData;
	private int mType;

	public VisitMemberListAdapter(Context context, List<VisitMemberListInternalResponseBean> data) {
		mContext = context;
		mData = data;
	}

	public void setType(int type) {
		mType = type;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		CircleImageView gif_icon = ViewHolder.get(convertView, R.id.gif_icon);
		TextView gif_desc = ViewHolder.get(convertView, R.id.gif_desc);
		VisitMemberListInternalResponseBean bean = mData.get(position);
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath)
				.append("&s=0&w=").append(100).append("&h=").append(100);
		VisitApp.getInstance().getFinalBitmap().display(gif_icon, sb.toString(), new BitmapDisplayConfig());
		gif_desc.setText(bean.name);
		convertView.setAlpha(mType == STATUS_TOTAL && bean.status == 0 ? 0.5f : 1f);
		return convertView;
	}
}
