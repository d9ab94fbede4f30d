/*
 * Fills list rows for essay search results from a list of response beans, reusing each row's child
 * views through a ViewHolder stored as the row's tag. getView builds image URLs from
 * APIProtocol.MAP_URL plus the item's path id. It hands them to the shared Universal Image Loader
 * instance with display options built once in the constructor. Text fields are overwritten or
 * cleared on every bind, and image views are hidden or emptied when the item has no path, so a
 * recycled row shows only the current item's data.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennevan.visit.http.responseBean.EssaysListResponseBean.EssaysListInternalResponseBean1;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class EssaysSearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<EssaysListInternalResponseBean1> mList;
	private FinalBitmap finalBitmap;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Keeps the caller's list by reference, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public EssaysSearchAdapter(Context context,List<EssaysListInternalResponseBean1> list)
	{
		mList = list;
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default) // 设置图片在加载时显示的图片
				.showImageForEmptyUri(R.drawable.head_default) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.NONE)
				// 设置图片的解码类型
				.build();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; otherwise an out-of-range position throws from List.get.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the essay, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder=null;
		// With no view to recycle, the layout is inflated and its children are looked up once and
		// kept in a ViewHolder tag, so later binds skip findViewById.
		if(null==view)
		{
			view=LayoutInflater.from(mContext).inflate(R.layout.essays_item_layout, null);
			viewHolder=new ViewHolder();
			viewHolder.picImage=(ImageView) view.findViewById(R.id.pic_iv);
			viewHolder.week=(TextView) view.findViewById(R.id.week_tv);
			viewHolder.time_tv=(TextView) view.findViewById(R.id.time_tv);
			viewHolder.location_tv=(TextView) view.findViewById(R.id.location_tv);
			viewHolder.lineView=(View) view.findViewById(R.id.cardholder_line);
			viewHolder.content_tv=(TextView) view.findViewById(R.id.content_tv);
			viewHolder.weather_iv=(ImageView) view.findViewById(R.id.weather_iv);
			viewHolder.tag_iv=(ImageView) view.findViewById(R.id.tag_iv);
			viewHolder.datedd_tv=(TextView)view.findViewById(R.id.datedd_tv);
			view.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) view.getTag();
		}
		EssaysListInternalResponseBean1 friend = mList.get(position);
		
		// The picture URL has the form MAP_URL?id=<imgrealpath>&s=0&w=400&h=400; for example, path
		// abc gives MAP_URL followed by ?id=abc&s=0&w=400&h=400. With no path the picture view is
		// GONE, so the row closes up around it.
		if(!TextUtils.isEmpty(friend.imgrealpath))
		{
			viewHolder.picImage.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			sb.append(APIProtocol.MAP_URL);
			sb.append("?id=");
			sb.append(friend.imgrealpath);
			sb.append("&s=0");
			sb.append("&w=");
			sb.append(400);
			sb.append("&h=");
			sb.append(400);
			mImageLoader.displayImage(sb.toString(), viewHolder.picImage, mOptions);
		}
		else {
			viewHolder.picImage.setVisibility(View.GONE);
		}
		// Concatenating with an empty string makes the argument a String, so setText shows the
		// value as text whatever its type; a null reference appears as the word null.
		viewHolder.datedd_tv.setText(friend.datedd+"");
		// The weather icon is requested with no size parameters, only when a path exists.
		if(!TextUtil.isEmpty(friend.wrealpath)){
			StringBuilder sb = new StringBuilder();
			sb.append(APIProtocol.MAP_URL);
			sb.append("?id=");
			sb.append(friend.wrealpath);
			mImageLoader.displayImage(sb.toString(), viewHolder.weather_iv, mOptions);
		} else {
			// Cancelling before clearing stops a load started for an earlier item in this recycled
			// row from filling the icon later.
			mImageLoader.cancelDisplayTask(viewHolder.weather_iv);
			viewHolder.weather_iv.setImageDrawable(null);
		}
		// These fields are cleared when empty, so a recycled row does not keep the previous item's
		// week, time, content or location when this item lacks one.
		if(!TextUtil.isEmpty(friend.weekname))
		{
			viewHolder.week.setText(friend.weekname);
		} else {
			viewHolder.week.setText("");
		}
		if(!TextUtil.isEmpty(friend.datehm))
		{
			viewHolder.time_tv.setText(friend.datehm);
		} else {
			viewHolder.time_tv.setText("");
		}
		if(!TextUtil.isEmpty(friend.content))
		{
			viewHolder.content_tv.setText(friend.content);
		} else {
			viewHolder.content_tv.setText("");
		}
		if(!TextUtil.isEmpty(friend.location))
		{
			viewHolder.location_tv.setText(friend.location);
		} else {
			viewHolder.location_tv.setText("");
		}
		// Visibility follows tagflag on every bind: false hides the tag icon and true shows it.
		if(!friend.tagflag)
		{
			viewHolder.tag_iv.setVisibility(View.GONE);
		}else {
			viewHolder.tag_iv.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	static class  ViewHolder
	{
		ImageView picImage;
		TextView week;
		TextView time_tv;
		TextView location_tv;
		TextView content_tv;
		TextView datedd_tv;
		ImageView weather_iv;
		ImageView tag_iv;
		View lineView;

	}
}
