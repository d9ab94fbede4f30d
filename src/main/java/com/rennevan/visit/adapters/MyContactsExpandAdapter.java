/*
 * Feeds a two-level expandable list of contacts. titleList gives one header per group, and
 * cardHolderList holds that group's patients at the same index, so every group index must exist in
 * both lists. Group rows show the title. Child rows show a 200x200 head image loaded through the
 * shared Universal Image Loader, the name in one of two text views chosen by starflag, the
 * department and a divider. Both row kinds reuse views through a tag object.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

public class MyContactsExpandAdapter extends BaseExpandableListAdapter
{
	
	private Context mContext;
	private ImageLoader mImageLoader;
	private List<String> titleList;
	private List<List<PatientListInternalResponseBean>> cardHolderList;
	private DisplayImageOptions mOptions;
	/**
	 * Keeps both lists by reference; the options show the default head while loading and for an
	 * empty URI, and cache images in memory and on disk.
	 */
	public MyContactsExpandAdapter(final Context context,List<String> titleList,List<List<PatientListInternalResponseBean>> cardHolderList) {
		this.mContext = context;
		this.titleList = titleList;
		this.cardHolderList = cardHolderList;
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
	public int getGroupCount()
	{
		// The group count comes from titleList alone, so cardHolderList needs an entry for each of
		// these indices.
		return titleList.size();
	}
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return cardHolderList.get(groupPosition).size();
	}
	@Override
	public Object getGroup(int groupPosition)
	{
		return titleList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return cardHolderList.get(groupPosition).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids restart at 0 in each group and so repeat across groups, which matches
		// hasStableIds returning false.
		return childPosition;
	}
	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		ViewCache cache = null;
		if (null == convertView)
		{
			cache=new ViewCache();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.mycontacts_title_item, null);
			cache.title=(TextView) convertView.findViewById(R.id.title);
			convertView.setTag(cache);
		}
		else {
			cache=(ViewCache) convertView.getTag();
		}
		String title = titleList.get(groupPosition);
		// When the title is empty the text is not set, so a recycled header keeps the text it
		// already had.
		if(!TextUtil.isEmpty(title))
			cache.title.setText(title);
				return convertView;

	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder=null;
		if(null==convertView)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.patient_item_layout, null);
			viewHolder=new ViewHolder();
			viewHolder.headImage=(CircleImageView) convertView.findViewById(R.id.cardholder_head_image);
			viewHolder.name=(TextView) convertView.findViewById(R.id.cardholder_name);
			viewHolder.name1=(TextView) convertView.findViewById(R.id.cardholder_name1);
			viewHolder.depname=(TextView) convertView.findViewById(R.id.cardholder_dep_name);
			viewHolder.disname=(TextView) convertView.findViewById(R.id.cardholder_dis_name);
			viewHolder.lineView=(View) convertView.findViewById(R.id.cardholder_line);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		PatientListInternalResponseBean friend = cardHolderList.get(groupPosition).get(childPosition);
		
		// The URL has the form MAP_URL?id=<realpath>&s=0&w=200&h=200; it always carries the
		// parameters, so it is never an empty URI and the empty-URI placeholder does not apply to
		// it.
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL);
		sb.append("?id=");
		sb.append(friend.realpath);
		sb.append("&s=0");
		sb.append("&w=");
		sb.append(200);
		sb.append("&h=");
		sb.append(200);

		mImageLoader.displayImage(sb.toString(),viewHolder.headImage, mOptions);

		// Starred contacts use name1 and hide name, and the others do the reverse, so exactly one
		// of the two is visible after each bind.
		if(friend.starflag)
		{
			viewHolder.name1.setVisibility(View.VISIBLE);
			viewHolder.name1.setText(friend.name);
			viewHolder.name.setVisibility(View.GONE);
		}
		else {
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(friend.name);
			viewHolder.name1.setVisibility(View.GONE);
		}
		// The department is set when non-empty and cleared otherwise, so a recycled row
		// never keeps the previous department.
		if(!TextUtil.isEmpty(friend.depname))
		{
			viewHolder.depname.setText(friend.depname);
		}
		else {
			viewHolder.depname.setText("");
		}

		// The divider is hidden only under a group's last child; for example, with 3 children,
		// position 2 hides it while positions 0 and 1 show it.
		if(cardHolderList.get(groupPosition).size()-1==childPosition)
		{
			viewHolder.lineView.setVisibility(View.GONE);
		}
		else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter; the child views are looked up once when
	 * the row is inflated.
	 */
	static class ViewHolder
	{
		
			TextView name,name1;
			CircleImageView headImage;
			TextView depname;
			TextView disname;
			View lineView;
	}
	
	static class ViewCache
	{
		TextView title;
	}
	
}
