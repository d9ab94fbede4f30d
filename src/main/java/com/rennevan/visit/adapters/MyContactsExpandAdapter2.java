/*
 * Two-level list of team members grouped under section titles. Each member row shows an avatar
 * loaded from the member's realpath, the docname and a position line. The position line gets an
 * extra "-我" suffix when the member's docuid equals the logged-in user's uid from VisitApp. As in
 * the other contacts adapter, titleList and cardHolderList are matched by index. Rows are recycled
 * through tag holders, and images are loaded with a shared ImageLoader using options set once in
 * the constructor.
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
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.TeamMemberListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

public class MyContactsExpandAdapter2 extends BaseExpandableListAdapter {
	private Context mContext;
	private List<String> titleList;
	/**
	 * Entry i holds the members listed under titleList entry i.
	 */
	private List<List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>> cardHolderList;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public MyContactsExpandAdapter2(Context mContext,
			List<String> titleList,
			List<List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>> cardHolderList) {
		super();
		this.mContext = mContext;
		this.titleList = titleList;
		this.cardHolderList = cardHolderList;

		//初始化
		mImageLoader = ImageLoader.getInstance();
		// The placeholder head_default shows while loading and for an empty URI; images are cached
		// in memory and on disk without scaling.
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
		// Throws IndexOutOfBoundsException if cardHolderList has fewer entries than titleList.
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
		// Ids repeat across groups; hasStableIds is false, so this does not matter to the list.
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
		// A new row is inflated only when there is nothing to recycle; otherwise the cached
		// TextView is taken from the tag.
		if (convertView == null) {
			cache = new ViewCache();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycontacts_title_item, null);
			cache.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(cache);
		}else{
			cache = (ViewCache) convertView.getTag();
		}
		String title = titleList.get(groupPosition);
		// An empty or null title leaves the previous text in place.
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
			// Child rows use a member layout that has an extra tv_info line in place of a check
			// mark.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.team_memeber_item_layout, null);
			holder = new ViewHolder();
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.cardholder_head_image);
			holder.name = (TextView) convertView.findViewById(R.id.cardholder_name);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.lineView= convertView.findViewById(R.id.cardholder_line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		TeamMemberListResponseBean.TeamMemberListInternalResponseBean
				friend = cardHolderList.get(groupPosition).get(childPosition);

		StringBuilder sb = new StringBuilder();
		// With a realpath of "abc", this builds MAP_URL + "?id=abc&s=0&w=200&h=200".
		sb.append(APIProtocol.MAP_URL).
				append("?id=").
				append(friend.realpath).
				append("&s=0&w=").
				append(200).
				append("&h=").
				append(200);
		mImageLoader.displayImage(sb.toString(), holder.headImage, mOptions);

		// The else branch clears the name so a recycled row does not keep an earlier member's
		// name.
		if(!TextUtil.isEmpty(friend.docname))
			holder.name.setText(friend.docname);
		else
			holder.name.setText("");

		// Calls equals on docuid, so the row's own docuid must not be null; VisitApp.getUserInfo()
		// is expected to return the signed-in user here.
		if (friend.docuid.equals(VisitApp.getUserInfo().getUid())) {
			// When both uids are "7", a tpotision of "主任" is shown as "主任-我".
			holder.tv_info.setText(friend.tpotision +"-我");
		}else {
			holder.tv_info.setText(friend.tpotision);
		}

		// Hides the divider under the final child only; for a group of 2, childPosition 1 gets
		// GONE.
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

	static class ViewCache{
		TextView title;
	}

	/**
	 * Tag holder for member rows, filled once when the row is inflated.
	 */
	static class ViewHolder {
		CircleImageView headImage;
		TextView name;
		TextView tv_info;
		View lineView;
	}

}
