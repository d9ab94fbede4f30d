/*
 * Fills rows listing doctors, each with a round head image, a name, a hospital line and a set of
 * labels. getView reuses rows through a ViewHolder tag and loads the head image through a
 * FinalBitmap made once per adapter. It gathers the non-empty department and the fdis and sdis
 * texts into the label view. When none of the three is present, the label view is hidden, so no
 * earlier row's labels show.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CircleImageView;
import com.rennevan.visit.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FamousDoctorAllAdapter extends BaseAdapter {
	private Context mContext;
	private List<FamousDocAllListInternalResponseBean> mList;
	private FinalBitmap finalBitmap;

	public FamousDoctorAllAdapter(Context context,List<FamousDocAllListInternalResponseBean> list)
	{
		mList = list;
		mContext = context;
		// A single FinalBitmap is created here and used for every row's head image.
		finalBitmap = FinalBitmap.create(mContext);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(null==convertView)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_famous_doctor_all_item, null);
			viewHolder=new ViewHolder();
			viewHolder.iv_headview=(CircleImageView) convertView.findViewById(R.id.iv_headview);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_position=(TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.tv_job=(TextView) convertView.findViewById(R.id.tv_job);
			viewHolder.other_tv=(LabelsView) convertView.findViewById(R.id.other_tv);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		FamousDocAllListInternalResponseBean friend = mList.get(position);
		
		// The URL has the form MAP_URL?id=<realpath>&s=0&w=200&h=200 and is built for every row;
		// StringBuilder appends a null realpath as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL);
		sb.append("?id=");
		sb.append(friend.realpath);
		sb.append("&s=0");
		sb.append("&w=");
		sb.append(200);
		sb.append("&h=");
		sb.append(200);
		
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		finalBitmap.display(viewHolder.iv_headview, sb.toString(), config);
		
		viewHolder.tv_name.setText(friend.docname);
		// Joins hospital name, its level in full-width parentheses and the position; for example,
		// A, 三甲 and chief give A（三甲） chief.
		viewHolder.tv_position.setText(friend.hosname +"（"+friend.hoslevel+"） "+friend.docpostion);
		// Labels keep the order department, fdis, sdis; TextUtils.isEmpty skips both null and
		// empty strings.
		List<String> list=new ArrayList<String>();
		if(!TextUtils.isEmpty(friend.hosdep))
		{
			list.add(friend.hosdep);
		}
		if(!TextUtils.isEmpty(friend.fdis))
		{
			list.add(friend.fdis);
		}
		if(!TextUtils.isEmpty(friend.sdis))
		{
			list.add(friend.sdis);
		}
		if(list.isEmpty())
		{
			viewHolder.other_tv.setVisibility(View.GONE);
		}else {

			viewHolder.other_tv.setVisibility(View.VISIBLE);
			// Clears the children the reused view already holds before the new labels are set, so
			// one doctor's labels never mix with another's.
			viewHolder.other_tv.removeAllViews();
			viewHolder.other_tv.setContent(list);	
		}
		return convertView;
	}
	
	class  ViewHolder
	{
			CircleImageView iv_headview;
			TextView tv_name,tv_position,tv_job;
			LabelsView other_tv;
	}
}
