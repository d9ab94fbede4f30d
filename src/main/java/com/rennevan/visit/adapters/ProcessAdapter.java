/*
 * Lists process steps, each with a title, a description, one main image at size 200 and up to six
 * thumbnails at size 100, all loaded through afinal's FinalBitmap. Rows are recycled through a
 * ViewHolder, so getView first hides all six thumbnails and clears the strip's click listener,
 * then turns on only what the current step has. Tapping the thumbnail strip rebuilds the shared
 * mPicUrls with size-200 URLs for every image of that step and starts ImageListGestureUI with
 * them. Every image URL has the same shape: MAP_URL, the image's realpath as id, s=0, then a width
 * and height.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.ProcessResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.ImageListGestureUI;
import com.rennevan.visit.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ProcessAdapter extends BaseAdapter {
	private FinalBitmap finalBitmap;
	private List<ProcessResponseBean.ProcessItemBean> mList;
	private Context mContext;
    /**
     * A single list reused by the click handler of every row, refilled on each tap, so its
     * contents reflect only the most recent tap.
     */
    private ArrayList<String> mPicUrls;
	
	public ProcessAdapter(Context context, List<ProcessResponseBean.ProcessItemBean> list){
		this.mList = list;
		this.mContext = context;
        finalBitmap = FinalBitmap.create(mContext);
        mPicUrls = new ArrayList<>();
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position in that case.
		return mList == null ? 0 :mList.size();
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
		ViewHolder holder = null;
		if(convertView == null){
			// The item is inflated with a null parent, so layout attributes on the XML root are
			// not applied to the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_process_item, null);
			holder = new ViewHolder();
			holder.layout_imgs = (LinearLayout)convertView.findViewById(R.id.layout_imgs);
			holder.process_img = (ImageView)convertView.findViewById(R.id.process_img);
			holder.img0 = (ImageView)convertView.findViewById(R.id.img0);
			holder.img1 = (ImageView)convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView)convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView)convertView.findViewById(R.id.img4);
			holder.img5 = (ImageView)convertView.findViewById(R.id.img5);
			holder.pro_title = (TextView)convertView.findViewById(R.id.pro_title);
			holder.pro_content = (TextView)convertView.findViewById(R.id.pro_content);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final ProcessResponseBean.ProcessItemBean bean = mList.get(position);
		holder.pro_title.setText(bean.title);
		holder.pro_content.setText(bean.descs);
		
		StringBuilder urlSB=new StringBuilder();

		// Example: realpath "abc" gives MAP_URL?id=abc&s=0&w=200&h=200. The int appends print
		// without a decimal, unlike the thumbnail URLs, which print 100.0.
		urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
		finalBitmap.display(holder.process_img, urlSB.toString(),new BitmapDisplayConfig());
		
		// Every slot is reset first, because a recycled row may still show thumbnails and a click
		// target left by an earlier step with more pictures.
		holder.img0.setVisibility(View.GONE);
		holder.img1.setVisibility(View.GONE);
		holder.img2.setVisibility(View.GONE);
		holder.img3.setVisibility(View.GONE);
		holder.img4.setVisibility(View.GONE);
		holder.img5.setVisibility(View.GONE);
		holder.layout_imgs.setOnClickListener(null);
		// Only indexes 0 to 5 have a slot, so a seventh or later image is iterated but not shown
		// in the row. The click handler still sends the whole list to the viewer.
		if(bean.imgs!= null && bean.imgs.size() > 0){
			for(int i =0 ; i < bean.imgs.size() ; i++){
				if(i == 0){
					urlSB = new StringBuilder();
					urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(100.0F).append("&h=").append(100.0F);
					finalBitmap.display(holder.img0, urlSB.toString(),new BitmapDisplayConfig());
					holder.img0.setVisibility(View.VISIBLE);
				}
				
				if(i == 1){
					urlSB = new StringBuilder();
					urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(100.0F).append("&h=").append(100.0F);
					finalBitmap.display(holder.img1, urlSB.toString(),new BitmapDisplayConfig());
					holder.img1.setVisibility(View.VISIBLE);
				}
				
				if(i == 2){
					urlSB = new StringBuilder();
					urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(100.0F).append("&h=").append(100.0F);
					finalBitmap.display(holder.img2, urlSB.toString(),new BitmapDisplayConfig());
					holder.img2.setVisibility(View.VISIBLE);
				}
				
				if(i == 3){
					urlSB = new StringBuilder();
					urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(100.0F).append("&h=").append(100.0F);
					finalBitmap.display(holder.img3, urlSB.toString(),new BitmapDisplayConfig());
					holder.img3.setVisibility(View.VISIBLE);
				}
				
				if(i == 4){
					urlSB = new StringBuilder();
					urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(100.0F).append("&h=").append(100.0F);
					finalBitmap.display(holder.img4, urlSB.toString(),new BitmapDisplayConfig());
					holder.img4.setVisibility(View.VISIBLE);
				}
				
				if(i == 5){
					urlSB = new StringBuilder();
					urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(100.0F).append("&h=").append(100.0F);
					finalBitmap.display(holder.img5, urlSB.toString(),new BitmapDisplayConfig());
					holder.img5.setVisibility(View.VISIBLE);
				}
				
			}
			
			// The listener captures this row's bean, so it is replaced on every bind where the
			// step has images. Otherwise a recycled row could open another step's pictures.
			holder.layout_imgs.setOnClickListener(new View.OnClickListener() {
				
				@Override
                public void onClick(View v) {
                    // The list is checked again at tap time because the bean's images are read
                    // when the click happens, not when the row was bound.
                    if (bean.imgs == null || bean.imgs.size() == 0) {
                        return;
                    }
                    // mPicUrls is shared by all rows. Clearing it first means only the tapped
                    // step's URLs are sent.
                    mPicUrls.clear();
                    StringBuilder urlSB = null;
                    for (int i = 0; i < bean.imgs.size(); i++) {
                        urlSB = new StringBuilder();
                        urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.imgs.get(i).realpath).append("&s=0&w=").append(200).append("&h=").append(200);
                        mPicUrls.add(urlSB.toString());
                    }
                    Intent intent=new Intent(mContext, ImageListGestureUI.class);
                    intent.putExtra("picUrls", mPicUrls);
                    mContext.startActivity(intent);
			}
			});
			
			
		}
		
		// Title and description are set a second time, with an empty string wherever
		// TextUtil.isEmpty reports the value empty. This replaces the raw values set near the top
		// of the method.
		holder.pro_title.setText(TextUtil.isEmpty(bean.title)?"":bean.title);
		holder.pro_content.setText(TextUtil.isEmpty(bean.descs)?"":bean.descs);
		
		return convertView;
	}

	/**
	 * img0 to img5 are fixed slots that match the six thumbnail views of the item layout, filled
	 * in image order.
	 */
	class ViewHolder {
		LinearLayout layout_imgs;
		ImageView img0,img1,img2,img3,img4,img5;
		ImageView process_img;
		TextView pro_title;
		TextView pro_content;
	}
}
