/*
 * Shows follow-up visit lists in tabs, one tab per visit type for the logged-in user. onCreate
 * requests the type list; its handler fills mVisitTitles and requests the visit list for the first
 * type. Selecting another tab requests the list for that tab's temptype. Every list response
 * replaces the single shared mData and passes the pager's current page to the adapter.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.VisitListPagerAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.PatientVisitListBean;
import com.rennevan.visit.bean.VisitTitleItemBean;
import com.rennevan.visit.http.responseBean.TypeVisitListResponseBean;
import com.rennevan.visit.http.responseBean.VisitListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.widget.tabindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 回访模块
 * 
 */
@SuppressLint("CutPasteId")
public class VisitFragment extends BaseFragment
{
	TabPageIndicator mIndicator;
	private VisitListPagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private static final int PAGE_SIZE = 10;
	/**
	 * Not assigned in this class, so each list request starts at offset 0 and asks for PAGE_SIZE
	 * rows.
	 */
	private int  mStart;
	List<VisitTitleItemBean> mVisitTitles=new ArrayList<VisitTitleItemBean>();
	private TextView tv_title;
	/**
	 * One list for all tabs; it holds only the most recently loaded type's visits.
	 */
	private List<PatientVisitListBean> mData=new ArrayList<PatientVisitListBean>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_notice_tabs);
		// Registered before doGetFmTypeDetail so the type-list response has a receiver.
		EventBus.getDefault().register(this);
		initView();
		addListener();
		doGetFmTypeDetail();

	}

	private void initView()
	{
		tv_title=(TextView) findViewById(R.id.title_name);
		tv_title.setText(getString(R.string.tab_visit));
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new VisitListPagerAdapter(getActivity(),mVisitTitles,mData);
		mPager.setAdapter(mPagerAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

	}

	private void addListener()
	{

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The tab position indexes mVisitTitles directly, so titles and pages must stay in
				// the same order.
				int temptype = mVisitTitles.get(position).temptype;
				doGetFmTypeList(temptype);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		

	}

	private void doGetFmTypeDetail() {//根据用户id 获得回访类型列表
		((VisitMainActivity) getActivity()).mHttpExecutor
		.executeGetRequest(APIProtocol.DO_GET_FM_TYPE_DETAIL+"?uid="+VisitApp.getUserInfo().getUid(), TypeVisitListResponseBean.class, this, null);
	}
	
	
	private void doGetFmTypeList(int temptype) {//根据用户id 与temptype 获得回访详情列表
		((VisitMainActivity) getActivity()).mHttpExecutor
		.executeGetRequest(APIProtocol.DO_GET_FM_TYPE_LIST+"?uid="+VisitApp.getUserInfo().getUid()+"&temptype="+temptype+"&start="+mStart+"&size="+PAGE_SIZE, VisitListResponseBean.class, this, null);
	}
	
	
	
	public void onEventMainThread(TypeVisitListResponseBean event)
	{
		if (event == null)
		{
			return;
		}
		if (event.requestParams.posterClass != this.getClass())
		{
			return;
		}
		if (event.status == 0)
		{
			mVisitTitles.clear();
			// Titles are replaced, not appended, so a repeated response does not duplicate tabs.
			mVisitTitles.addAll(event.data);
			mPagerAdapter.notifyDataSetChanged();
			if (!mVisitTitles.isEmpty())
			{
				// The first tab is loaded here because the page listener only reacts to page
				// changes, not to the initial page.
				int temptype = mVisitTitles.get(0).temptype;
				doGetFmTypeList(temptype);
			}
		}
	}
	
	public void onEventMainThread(VisitListResponseBean event)
	{
		if (event == null)
		{
			return;
		}
		if (event.requestParams.posterClass != this.getClass())
		{
			return;
		}
		if (event.status == 0)
		{
			mData.clear();
			mData.addAll(event.data);
			// Passes the page that was current when the reply arrived to the adapter along with
			// the refreshed mData.
			mPagerAdapter.setCurrentPosition(mPager.getCurrentItem());
			mPagerAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		// Matches the register in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
