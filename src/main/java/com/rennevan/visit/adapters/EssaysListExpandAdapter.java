/*
 * Drives an expandable list of essays grouped by date. Each group is one
 * EssaysListInternalResponseBean: its dateyd becomes the group header, and its data list supplies
 * the child rows. A child row shows an optional 400 by 400 picture, the day, weekday, time,
 * location, content, a weather icon and a tag marker, with the divider hidden under the last child
 * of each group. Images load through the shared Universal Image Loader with memory and disk
 * caching. Every field is reset on each bind, because group and child views are recycled through
 * their tags.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennevan.visit.http.responseBean.EssaysListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;

import java.util.List;

public class EssaysListExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Groups in display order. Each group's data list is read directly for counts and children, so
	 * it has to be non-null.
	 */
	private List<EssaysListResponseBean.EssaysListInternalResponseBean> cardHolderList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public EssaysListExpandAdapter(Context mContext, List<EssaysListResponseBean.EssaysListInternalResponseBean> cardHolderList) {
		this.mContext = mContext;
		this.cardHolderList = cardHolderList;
		
		mImageLoader = ImageLoader.getInstance();
        // No placeholder images are set, so an image view shows nothing of its own while a load is
        // in progress.
        mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)    //缓存到内存
        .cacheOnDisk(true)		//缓存到sd卡
        .imageScaleType(ImageScaleType.NONE)	//设置缩放比例
        .build();
	}

	@Override 
	public int getGroupCount() { 
		return cardHolderList.size(); 
	} 

	@Override 
	public int getChildrenCount(int groupPosition) { 
		return cardHolderList.get(groupPosition).data.size(); 
	}

	@Override 
	public Object getGroup(int groupPosition) { 
		return cardHolderList.get(groupPosition); 
	} 

	@Override 
	public Object getChild(int groupPosition, int childPosition) { 
		return cardHolderList.get(groupPosition).data.get(childPosition); 
	} 

	@Override 
	public long getGroupId(int groupPosition) { 
		return groupPosition; 
	} 

	@Override 
	public long getChildId(int groupPosition, int childPosition) { 
		// Child ids repeat across groups, because only childPosition is returned. hasStableIds
		// returning false tells the list not to rely on these ids.
		return childPosition; 
	} 

	@Override 
	public boolean hasStableIds() { 
		return false; 
	}

	@Override 
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if(convertView == null){
			viewCache = new ViewCache();
			// A null parent means the layout params on the XML root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.essays_list_title_item, null);
			viewCache.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(viewCache);
		}else{
			viewCache = (ViewCache)convertView.getTag();
		}
		String title = cardHolderList.get(groupPosition).dateyd;
		// An empty title clears the reused header's previous text.
		if(!TextUtil.isEmpty(title)){
			viewCache.title.setText(title);
		}else{
			viewCache.title.setText("");
		}
		return convertView; 
	}

	@Override 
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.essays_item_layout, null);
			holder = new ViewHolder();
			holder.picImage = (ImageView)convertView.findViewById(R.id.pic_iv);
			holder.week = (TextView)convertView.findViewById(R.id.week_tv);
			holder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			holder.location_tv = (TextView)convertView.findViewById(R.id.location_tv);
			holder.lineView = convertView.findViewById(R.id.cardholder_line);
			holder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			holder.weather_iv = (ImageView)convertView.findViewById(R.id.weather_iv);
			holder.tag_iv = (ImageView)convertView.findViewById(R.id.tag_iv);
			holder.datedd_tv = (TextView)convertView.findViewById(R.id.datedd_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		EssaysListResponseBean.EssaysListInternalResponseBean1 friend = cardHolderList.get(groupPosition).data.get(childPosition);
		
    	// With a picture path, the request is MAP_URL?id=p&s=0&w=400&h=400. Without one, the view
    	// is set to GONE and takes no space in the row.
    	if(!TextUtils.isEmpty(friend.imgrealpath)){
     		     //显示图片
    		holder.picImage.setVisibility(View.VISIBLE);
    		StringBuilder mSBuilder = new StringBuilder();
    		mSBuilder.append(APIProtocol.MAP_URL).append("?id=").append(friend.imgrealpath).append("&s=0&w=").append(400).append("&h=").append(400);
         	mImageLoader.displayImage(mSBuilder.toString(), holder.picImage, mOptions);
    	}else{
    		holder.picImage.setVisibility(View.GONE);
    	}
    	// Appending to a StringBuilder turns datedd into its string form, so setText always
    	// receives a String.
    	holder.datedd_tv.setText(new StringBuilder().append(friend.datedd).toString());
    	
		StringBuilder mSBuilder = new StringBuilder();
		// The weather icon URL has no size parameters, unlike the picture URL, and is requested
		// only when a path exists.
		if(!TextUtil.isEmpty(friend.wrealpath)){
			mSBuilder.append(APIProtocol.MAP_URL).append("?id=").append(friend.wrealpath);
	     	mImageLoader.displayImage(mSBuilder.toString(), holder.weather_iv, mOptions);
		}else{
			// Cancelling the pending task stops an earlier item's weather load from landing in
			// this recycled view after it has been cleared.
			mImageLoader.cancelDisplayTask(holder.weather_iv);
			holder.weather_iv.setImageDrawable(null);
		}
     	// Empty text fields are cleared, so a reused row does not keep its earlier values.
     	if(!TextUtil.isEmpty(friend.weekname)){
     		holder.week.setText(friend.weekname);
     	}else{
     		holder.week.setText("");
     	}
     	if(!TextUtil.isEmpty(friend.datehm)){
     		holder.time_tv.setText(friend.datehm);
    	}else{
     		holder.time_tv.setText("");
    	}
    	if(!TextUtil.isEmpty(friend.content)){
     		holder.content_tv.setText(friend.content);
    	}else{
     		holder.content_tv.setText("");
    	}
    	if(!TextUtil.isEmpty(friend.location)){
     		holder.location_tv.setText(friend.location);
    	}else{
     		holder.location_tv.setText("");
    	}
    	
	    // The divider is hidden only under a group's last child. With 3 children, only child 2 has
	    // no divider.
	    if(cardHolderList.get(groupPosition).data.size() - 1 == childPosition){
	    	holder.lineView.setVisibility(View.GONE );
	    }else{
	    	holder.lineView.setVisibility(View.VISIBLE);
	    }
	    // Visibility is set in both branches, so a recycled row never carries over the previous
	    // item's tag marker.
	    if(!friend.tagflag){
	    	holder.tag_iv.setVisibility(View.GONE);
	    }else{
	    	holder.tag_iv.setVisibility(View.VISIBLE);
	    }
		return convertView; 
	}

	@Override 
	public boolean isChildSelectable(int groupPosition, int childPosition) { 
		return true; 
	}

	/**
	 * Static holders keep no reference to the adapter. Child rows and group headers each use their
	 * own holder type.
	 */
	static class ViewHolder{
		ImageView picImage,weather_iv;
		TextView week,datedd_tv;
		TextView time_tv,location_tv,content_tv;
		View lineView;
		ImageView tag_iv;
	}

	static class ViewCache{
		TextView title;
	}
}
