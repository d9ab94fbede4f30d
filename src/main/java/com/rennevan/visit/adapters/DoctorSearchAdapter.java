/*
 * Binds patient beans to rows that show a round head image, the name, the department and the
 * disease name. Head images go through the app-wide Universal Image Loader instance, using display
 * options built once in the constructor. Each text field is set on every bind, so a recycled row
 * never keeps an older value. Rows are recycled through a static ViewHolder kept as the view's
 * tag.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DoctorSearchAdapter extends BaseAdapter {

	private List<PatientListInternalResponseBean> mList;
	private Context mContext;

	private FinalBitmap finalBitmap;
	/**
	 * getInstance returns the app-wide loader, which must be initialized elsewhere before
	 * displayImage is called here.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	public DoctorSearchAdapter(Context mContext,List<PatientListInternalResponseBean>mList) {
		this.mList = mList;
		this.mContext = mContext;
        mImageLoader = ImageLoader.getInstance();
        // head_default shows while an image loads and when the URI is empty. Images are cached in
        // memory and on disk, and they are not scaled while decoding.
        mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.head_default)
        .showImageForEmptyUri(R.drawable.head_default)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.NONE)
        .build();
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
			// A null parent means the layout params on the XML root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.patient_item_layout, null);
			mHolder = new ViewHolder();
			mHolder.headImage = (CircleImageView)convertView.findViewById(R.id.cardholder_head_image);
			mHolder.name = (TextView)convertView.findViewById(R.id.cardholder_name);
			mHolder.depname = (TextView)convertView.findViewById(R.id.cardholder_dep_name);
			mHolder.disname = (TextView)convertView.findViewById(R.id.cardholder_dis_name);
			mHolder.lineView = convertView.findViewById(R.id.cardholder_line);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		PatientListInternalResponseBean mBean = mList.get(position);
     	//显示图片
		StringBuilder mSBuilder = new StringBuilder();
		// For realpath p the URL is MAP_URL?id=p&s=0&w=200&h=200. This is the same 200 by 200
		// request the doctor list builds.
		mSBuilder.append(APIProtocol.MAP_URL).append("?id=").append(mBean.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
        mImageLoader.displayImage(mSBuilder.toString(), mHolder.headImage, mOptions);
		
		// Empty fields are cleared, so a reused row does not keep the text it showed before.
		if(!TextUtil.isEmpty(mBean.name)){
			mHolder.name.setText(mBean.name);
		}else{
			mHolder.name.setText("");
		}
		if(!TextUtil.isEmpty(mBean.depname)){			
			mHolder.depname.setText(mBean.depname);		
		}else{
			mHolder.depname.setText("");
		}
		if(!TextUtil.isEmpty(mBean.disname)){			
			mHolder.disname.setText(mBean.disname);		
		}else{
			mHolder.disname.setText("");
		}
		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the enclosing adapter.
	 */
	static class ViewHolder{
		CircleImageView headImage;
		TextView name,depname,disname;
		View lineView;
	}
}
