/*
 * Builds one page per follow-up title, each a list of visits. Only the page at mCurrentPosition
 * gets the shared visit list; every other page gets a new empty list, so its empty tip shows. The
 * shared list is read when a page is built, so setCurrentPosition must be called before the pages
 * are rebuilt. Because getItemPosition always returns POSITION_NONE, a notify makes the pager
 * rebuild every page, and the data moves to the chosen page. Tapping a visit opens the detail
 * screen with that visit's id.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.bean.PatientVisitListBean;
import com.rennevan.visit.bean.VisitTitleItemBean;
import com.rennevan.visit.ui.VisitDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per follow-up type. The shared visit list belongs to the page set by
 * setCurrentPosition; the other pages stay empty until selected and loaded.
 */
public class VisitListPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<VisitTitleItemBean> mTitles;
	private List<PatientVisitListBean> mData;
	/**
	 * Defaults to 0, so before any call the first page shows the shared list.
	 */
	private int mCurrentPosition;

	public VisitListPagerAdapter(Context context, List<VisitTitleItemBean> titles, List<PatientVisitListBean> data) {
		mContext = context;
		mTitles = titles;
		mData = data;
	}

	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
	}

	@Override
	public int getCount() {
		return mTitles == null ? 0 : mTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String name = mTitles.get(position).tempname;
		// A null template name gives an empty tab title.
		return name == null ? "" : name;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt on every notifyDataSetChanged so the loaded list moves to its page.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(mContext).inflate(R.layout.fragment_visit, container, false);
		ListView listView = (ListView) page.findViewById(R.id.visit_pull_listview);
		listView.setEmptyView(page.findViewById(R.id.tv_tip));
		// The list is final so the click listener can read it. Each page's listener therefore
		// looks up visits in that page's own list.
		final List<PatientVisitListBean> list = position == mCurrentPosition ? mData
				: new ArrayList<PatientVisitListBean>();
		listView.setAdapter(new VisitListAdapter(mContext, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, VisitDetailActivity.class);
				intent.putExtra("visit_id", list.get(position).id);
				mContext.startActivity(intent);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
