/*
 * Fills rows of recommended doctors with a head image, a name, a position title, a hospital, a
 * slogan and a styled count line. getView reuses rows through a ViewHolder tag and loads a 200x200
 * head image through the FinalBitmap made in the constructor. It builds a SpannableString in which
 * the two counts are drawn larger and in red.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.FamousDocRecommendListResponseBean.FamousDocRecommendListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FamousDoctorRecommendAdapter extends BaseAdapter {
	private Context mContext;
	private List<FamousDocRecommendListInternalResponseBean> mList;
	private FinalBitmap finalBitmap;

	public FamousDoctorRecommendAdapter(Context context,List<FamousDocRecommendListInternalResponseBean> list)
	{
		mList = list;
		mContext = context;
		// One FinalBitmap per adapter serves every row.
		finalBitmap = FinalBitmap.create(mContext);
	}
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(null==convertView)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_famous_doctor_recommend_item, null);
			viewHolder=new ViewHolder();
			viewHolder.iv_headview=(CircleImageView) convertView.findViewById(R.id.iv_headview);
			viewHolder.iv_auth=(TextView) convertView.findViewById(R.id.iv_auth);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_position=(TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.tv_job=(TextView) convertView.findViewById(R.id.tv_job);
			viewHolder.tv_slogan=(TextView) convertView.findViewById(R.id.tv_slogan);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		FamousDocRecommendListInternalResponseBean friend = mList.get(position);
		
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL);
		sb.append("?id=");
		// MAP_URL?id=<realpath>&s=0&w=200&h=200, with no check on realpath.
		sb.append(friend.realpath);
		sb.append("&s=0");
		sb.append("&w=");
		sb.append(200);
		sb.append("&h=");
		sb.append(200);
		
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		finalBitmap.display(viewHolder.iv_headview, sb.toString(), config);
		
		viewHolder.tv_name.setText(friend.docname);
		// The doctor's position text goes into the TextView held in iv_auth.
		viewHolder.iv_auth.setText(friend.docpostion);
		// The text has the form <wznumber>人问诊, two spaces, <jznumber>人就诊; for example, 12 and 3
		// give 12人问诊  3人就诊. The span offsets below depend on exactly those two spaces.
		String countText = friend.wznumber+"人问诊  "+friend.jznumber+"人就诊";
		SpannableString msp = new SpannableString(countText);
		// The first span runs from 0 up to the first 人问诊, which is the consultation count; in the
		// example that is indices 0 to 2, the digits 12, at 18 dip because the second argument is
		// true.
		msp.setSpan(new AbsoluteSizeSpan(18, true),
				0,
				countText.indexOf("人问诊"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span starts 5 characters after 人问诊 begins, 3 for 人问诊 and 2 for the spaces,
		// landing on the second count; in the example 2+5=7 up to indexOf(人就诊)=8 covers the digit
		// 3.
		msp.setSpan(new AbsoluteSizeSpan(18, true),
				countText.indexOf("人问诊")+5, countText.indexOf("人就诊"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colour spans over the same two ranges stack with the size spans, so both counts are
		// large and red.
		msp.setSpan(new ForegroundColorSpan(Color.RED), 0,countText.indexOf("人问诊"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.RED), countText.indexOf("人问诊")+5, countText.indexOf("人就诊"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		viewHolder.tv_job.setText(msp);
		
		viewHolder.tv_position.setText(friend.hosname);
		viewHolder.tv_slogan.setText(friend.slogan);
		return convertView;
	}
	
	class  ViewHolder
	{
			CircleImageView iv_headview;
			TextView tv_name,tv_position,tv_job,iv_auth,tv_slogan;
	}
}
