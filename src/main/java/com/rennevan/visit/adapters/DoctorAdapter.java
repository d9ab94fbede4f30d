/*
 * Fills doctor rows from DoctorItemBean entries. Each row gets a head image that FinalBitmap loads
 * from a URL built from realpath, plus the name, a gender label, a comma-joined list of favorite
 * disease names, the department and position, and a verification badge. Rows are recycled through
 * a ViewHolder stored as the view's tag, so each field set in getView replaces what the previous
 * item left. getCount and getItem accept a null list and report zero rows.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.DoctorListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class DoctorAdapter extends BaseAdapter {

	private List<DoctorListResponseBean.DoctorItemBean> mList;
	private Context mContext;
	
	private FinalBitmap finalBitmap;
	public DoctorAdapter(Context mContext,List<DoctorListResponseBean.DoctorItemBean>mList) {
		this.mList = mList;
		this.mContext = mContext;
		// Created once per adapter and reused by every getView call to display head images.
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
		ViewHolder mHolder;
		if(convertView == null){
			// Inflating with a null parent means the layout params declared on the XML root are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_doctor_item, null);
			mHolder = new ViewHolder();
			mHolder.iv_headview = (CircleImageView)convertView.findViewById(R.id.iv_headview);
			mHolder.iv_auth = (ImageView)convertView.findViewById(R.id.iv_auth);
			mHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			mHolder.tv_position = (TextView)convertView.findViewById(R.id.tv_position);
			mHolder.tv_job = (TextView)convertView.findViewById(R.id.tv_job);
			mHolder.tv_exp = (TextView)convertView.findViewById(R.id.tv_exp);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		DoctorListResponseBean.DoctorItemBean mBean = mList.get(position);
     	//显示图片
		StringBuilder mSBuilder = new StringBuilder();
		// For realpath abc the URL is MAP_URL?id=abc&s=0&w=200&h=200, which asks for a 200 by 200
		// image.
		mSBuilder.append(APIProtocol.MAP_URL).append("?id=").append(mBean.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
		finalBitmap.display(mHolder.iv_headview, mSBuilder.toString(), new BitmapDisplayConfig());
		
		mHolder.tv_name.setText(mBean.name);
		// Only the exact value "M" maps to 男; every other value shows 女.
		mHolder.tv_position.setText(mBean.sex.equals("M") ? "男":"女");
		
		StringBuilder favBuilder = new StringBuilder();
		favBuilder.append("擅长领域：");
		for(DoctorListResponseBean.Favorite mFavorite : mBean.favorite){
			favBuilder.append(mFavorite.disname).append(",");
		}
		
		// Each name is followed by a comma, and the trailing comma is cut at the last one.
		// Favorites A and B give 擅长领域：A,B. With no favorites only the prefix remains, because the
		// prefix contains no comma.
		String mFavString = favBuilder.toString();
		if(mFavString.contains(",")){
			mFavString = mFavString.substring(0, mFavString.lastIndexOf(","));
		}
		mHolder.tv_job.setText(mFavString);
		mHolder.tv_exp.setText(new StringBuilder().append(mBean.depname).append(" | ").append(mBean.positionname).toString());
		// Only verify values 0 and 1 set a badge background; other values leave the background the
		// view already has.
		if(mBean.verify == 0){
			mHolder.iv_auth.setBackgroundResource(R.drawable.uncertification);
		}else if(mBean.verify == 1){
			mHolder.iv_auth.setBackgroundResource(R.drawable.certification);
		}
		return convertView;
	}

	class ViewHolder{
		CircleImageView iv_headview;
		ImageView iv_auth;
		TextView tv_name,tv_position,tv_job,tv_exp;
	}
}
