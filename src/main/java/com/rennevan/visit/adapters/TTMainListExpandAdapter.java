/*
 * Adapts a list of date-headed groups for an expandable list: each group's dateyd string becomes a
 * header, and each entry of its data list becomes a row showing a day value, a week name, cxtime
 * and a "stime - etime" range. The adapter holds the caller's list by reference and reads it on
 * every call, so group and child positions index straight into it. Headers and rows each inflate
 * their layout once and keep their looked-up views in the view tag (ViewCache for headers,
 * ViewHolder for rows), so recycled views are only rebound.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennevan.visit.http.responseBean.TTMainListResponseBean;
import com.rennevan.visit.util.TextUtil;

import java.util.List;

public class TTMainListExpandAdapter extends BaseExpandableListAdapter {

	// 上下文对象
	private Context mContext;

	/**
	 * Image display options for universal-image-loader: cached in memory and on disk, with
	 * ImageScaleType.NONE keeping images at their decoded size.
	 */
	private DisplayImageOptions mOptions;
	// 获得的集合
	private List<TTMainListResponseBean.TTMainListInternalResponseBean> cardHolderList;

	public TTMainListExpandAdapter(Context context,
			List<TTMainListResponseBean.TTMainListInternalResponseBean> cardHolderList) {
		this.mContext = context;
		this.cardHolderList = cardHolderList;

		// 配置universal-imageloader
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.build();

	}

	@Override
	public int getGroupCount() {
		return cardHolderList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group must carry a non-null data list, since its size is read directly; an empty
		// list gives a group with no children.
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

	/**
	 * Ids are plain positions and hasStableIds reports false, so ids are not kept across data
	 * changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at zero in every group, so child 0 of each group shares id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewCache viewCache = null;
		if (null == convertView) {
			viewCache = new ViewCache();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.essays_list_title_item, null);
			viewCache.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewCache);
		} else {
			// A recycled header view already holds its ViewCache from the inflate branch, so only
			// the text needs rebinding.
			viewCache = (ViewCache) convertView.getTag();
		}

		String titleStr =cardHolderList.get(groupPosition).dateyd;
		// An empty dateyd clears the title, so a recycled header does not keep the text of the
		// group it last showed.
		if (!TextUtil.isEmpty(titleStr)) {
			viewCache.title.setText(titleStr);
		} else {
			viewCache.title.setText("");
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tt_main_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.week = (TextView) convertView
					.findViewById(R.id.week_tv);
			viewHolder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			viewHolder.lineView = (View) convertView
					.findViewById(R.id.cardholder_line);
			viewHolder.cxtime = (TextView) convertView
					.findViewById(R.id.cxtime);
			viewHolder.datedd_tv=(TextView) convertView.findViewById(R.id.datedd_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TTMainListResponseBean.TTMainListInternalResponseBean1 friend = cardHolderList.get(groupPosition).data.get(
				childPosition);
		// Concatenating with "" makes the argument a String, so the CharSequence overload of
		// setText is used and never an int overload that looks up a resource.
		viewHolder.datedd_tv.setText(friend.datedd+ "");
		viewHolder.week.setText(friend.weekname);
		viewHolder.cxtime.setText(friend.cxtime);
		viewHolder.time_tv.setText(friend.stime + " - " + friend.etime);
		// The divider is hidden only under a group's last child; for a group of 3 children,
		// positions 0 and 1 show it and position 2 hides it. The else branch restores it on
		// recycled rows that last served as a final child.
		if (cardHolderList.get(groupPosition).data.size() - 1 == childPosition) {
			viewHolder.lineView.setVisibility(View.GONE);
		} else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Row views looked up once per inflated child view and reached again through its tag.
	 */
	static class ViewHolder {
		TextView datedd_tv, week, time_tv,cxtime;
		View lineView;
	}
	
	/**
	 * Header view cached the same way for group views.
	 */
	static class ViewCache {
		TextView title;
	}
}
