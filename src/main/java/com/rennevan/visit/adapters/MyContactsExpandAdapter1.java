/*
 * Two-level contact list: section titles are the groups, and patient entries are the children
 * shown with an avatar, a name and a check mark. The group at index i of titleList owns the child
 * list at index i of cardHolderList, so both lists must stay in step. Row views are recycled
 * through tag holders. Avatars are built as URLs from each patient's realpath and loaded through
 * the shared ImageLoader, using options built once in the constructor.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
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
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

public class MyContactsExpandAdapter1 extends BaseExpandableListAdapter {
	private Context mContext;
	private List<String> titleList;
	/**
	 * One inner list per title, at the same index; getChildrenCount and getChild index into this
	 * with the group position.
	 */
	private List<List<PatientListInternalResponseBean>> cardHolderList;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public MyContactsExpandAdapter1(Context mContext,
			List<String> titleList,
			List<List<PatientListInternalResponseBean>> cardHolderList) {
		super();
		this.mContext = mContext;
		this.titleList = titleList;
		this.cardHolderList = cardHolderList;

		//初始化
		mImageLoader = ImageLoader.getInstance();
		// The head_default drawable shows while the image loads and when the URI is empty;
		// downloaded images are cached in memory and on disk and are not scaled.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_default) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head_default)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中

		.imageScaleType(ImageScaleType.NONE)
		.build();	
	}

	@Override
	public int getGroupCount() {
		return titleList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// cardHolderList needs at least as many entries as titleList; a missing entry makes this
		// get throw IndexOutOfBoundsException.
		return cardHolderList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titleList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cardHolderList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within one group; hasStableIds returns false, so the list does
		// not rely on them across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		ViewCache cache = null;
		// A new row is inflated only when there is no view to recycle; the ViewCache kept in its
		// tag saves repeated findViewById calls.
		if (convertView == null) {
			cache = new ViewCache();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycontacts_title_item, null);
			cache.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(cache);
		}else{
			cache = (ViewCache) convertView.getTag();
		}
		String title = titleList.get(groupPosition);
		// An empty or null title leaves the TextView unchanged.
		if (!TextUtil.isEmpty(title)) {
			cache.title.setText(title);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.patient_select_item_layout, null);
			holder = new ViewHolder();
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.cardholder_head_image);
			holder.name = (TextView) convertView.findViewById(R.id.cardholder_name);
			holder.iv_ok = (ImageView) convertView.findViewById(R.id.iv_ok);
			holder.lineView= convertView.findViewById(R.id.cardholder_line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//刷新数据
		PatientListInternalResponseBean friend = cardHolderList.get(groupPosition).get(childPosition);
		// Both branches set the visibility, so a recycled row never keeps the check mark of the
		// patient it showed before.
		if (friend.isChecked) {
			holder.iv_ok.setVisibility(View.VISIBLE);
		}else {
			holder.iv_ok.setVisibility(View.GONE);
		}
		StringBuilder sb = new StringBuilder();
		// With a realpath of "abc", the URL is MAP_URL + "?id=abc&s=0&w=200&h=200".
		sb.append(APIProtocol.MAP_URL).
	     append("?id=").
	     append(friend.realpath).
	     append("&s=0&w=").
	     append(200).
	     append("&h=").
	     append(200);
		mImageLoader.displayImage(sb.toString(), holder.headImage, mOptions);

		// A missing name clears the text so a recycled row does not show an earlier patient's
		// name.
		if(!TextUtil.isEmpty(friend.name))
			holder.name.setText(friend.name);
		else
			holder.name.setText("");
		// The divider is hidden only under the last child; in a group of 3, childPosition 2 gets
		// GONE and positions 0 and 1 get VISIBLE.
		if (cardHolderList.get(groupPosition).size() -1 == childPosition) {
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Tag holder for group rows.
	 */
	static class ViewCache{
		TextView title;
	}

	/**
	 * Tag holder for child rows, filled once when the row is inflated.
	 */
	static class ViewHolder {
		CircleImageView headImage;
		TextView name;
		ImageView iv_ok;
		View lineView;
	}

}
