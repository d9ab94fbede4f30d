/*
 * Shows visit lists in tabs, one tab per type. onCreate requests the types, and their handler
 * refills mVisitTitles and loads the list for the first tab. Selecting a tab requests the list for
 * that tab's temptype. The VisitListResponseBean handler replaces mData and passes the current
 * page to the pager adapter. Both lists are shared with VisitListPagerAdapter, so they are changed
 * in place and followed by notifyDataSetChanged.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.VisitListPagerAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.PatientVisitListBean;
import com.rennevan.visit.bean.VisitTitleItemBean;
import com.rennevan.visit.http.responseBean.TypeVisitListResponseBean;
import com.rennevan.visit.http.responseBean.VisitListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.tabindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class MyVisitActivity extends BaseActivity {
	TabPageIndicator mIndicator;
	private ViewPager mPager;
	private VisitListPagerAdapter mPagerAdapter;
	private List<PatientVisitListBean> mData = new ArrayList<PatientVisitListBean>();
	/**
	 * Tab titles in response order; the entry at index i supplies the temptype for pager page i.
	 */
	List<VisitTitleItemBean> mVisitTitles = new ArrayList<VisitTitleItemBean>();
	private static final int PAGE_SIZE = 10;
	/**
	 * Not changed in this class, so every list request sends start=0.
	 */
	private int mStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit, "我的随访");
		initView();
		addListener();
		doGetFmTypeDetail();
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new VisitListPagerAdapter(this, mVisitTitles, mData);
		mPager.setAdapter(mPagerAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator is bound to the pager, so page changes are observed through the listener
		// set on the indicator in addListener.
		mIndicator.setViewPager(mPager);
	}

	private void addListener() {
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each tab selection fetches a fresh list, and its response overwrites mData.
				doGetFmTypeList(mVisitTitles.get(position).temptype);
			}
		});
	}

	private void doGetFmTypeDetail() {
		mHttpExecutor.executeGetRequest(APIProtocol.DO_GET_FM_TYPE_DETAIL
				+ "?uid=" + VisitApp.getUserInfo().getUid(),
				TypeVisitListResponseBean.class, this, null);
	}

	private void doGetFmTypeList(int temptype) {
		mHttpExecutor.executeGetRequest(APIProtocol.DO_GET_FM_TYPE_LIST
				+ "?uid=" + VisitApp.getUserInfo().getUid() + "&temptype="
				+ temptype + "&start=" + mStart + "&size=" + PAGE_SIZE,
				VisitListResponseBean.class, this, null);
	}

	public void onEventMainThread(TypeVisitListResponseBean event) {
		if (event == null)
			return;
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// Titles are replaced wholesale, so a repeated response does not duplicate tabs.
				mVisitTitles.clear();
				mVisitTitles.addAll(event.data);
				mPagerAdapter.notifyDataSetChanged();
				// With no types there are no tabs, so no list is requested.
				if (!mVisitTitles.isEmpty()) {
					doGetFmTypeList(mVisitTitles.get(0).temptype);
				}
			}
		}
	}

	public void onEventMainThread(VisitListResponseBean event) {
		if (event == null)
			return;
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				mData.clear();
				mData.addAll(event.data);
				// mData holds the rows of only one selected type, so the pager's current page is
				// handed to the adapter before the refresh.
				mPagerAdapter.setCurrentPosition(mPager.getCurrentItem());
				mPagerAdapter.notifyDataSetChanged();
				// The indicator is refreshed as well, so its tabs follow the updated adapter.
				mIndicator.notifyDataSetChanged();
			}
		}
	}
}
