/*
 * Shows a recommended-doctor list under an auto-rotating banner of topic ads, and fills both from
 * GET responses that come back through EventBus. onCreate builds the list, adds the banner header,
 * sizes and wires the pager, and then issues both requests. Each onEventMainThread overload
 * updates only its own data list and refreshes its own adapter. A java.util.Timer posts to
 * mHandler every five seconds so the page change runs on the handler's thread. destroyTimer runs
 * before each new timer starts and again on destroy, and pull-down resets the paging offset and
 * re-requests both lists.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.FamousDoctorRecommendAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.TopicAdBean;
import com.rennevan.visit.http.responseBean.FamousDocRecommendListResponseBean;
import com.rennevan.visit.http.responseBean.TopicAdListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.DocSearchActivity;
import com.rennevan.visit.ui.FamousDocAllActivity;
import com.rennevan.visit.ui.NewDocInfoActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.WebViewActivity;
import com.rennevan.visit.widget.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

@SuppressLint("CutPasteId")
public class FamousDocFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Screen width in pixels, used to give the banner a fixed height in proportion to the width.
	 */
	private int mWidth;
	private CirclePageIndicator mPageIndicator;
	private RelativeLayout mViewPagerContainer;
	private ViewPager mViewPager;
	private FamousDoctorRecommendAdapter mAdapter;
	private static final int PAGE_SIZE = 10;
	/**
	 * Offset of the next page; zero means the next successful list response replaces mData instead
	 * of appending to it.
	 */
	private int mStart;
	/**
	 * Backing list shared with mAdapter; changes show on screen only after notifyDataSetChanged.
	 */
	private List<FamousDocRecommendListResponseBean.FamousDocRecommendListInternalResponseBean> mData = new ArrayList<FamousDocRecommendListResponseBean.FamousDocRecommendListInternalResponseBean>();
	private ListView doctor_listview;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Ads behind the banner, kept the same length and order as pageViews, which MyPagerAdapter
	 * reads by position.
	 */
	private List<TopicAdBean> mHeaderData = new ArrayList<TopicAdBean>();
	/**
	 * Milliseconds before the first automatic banner advance and between each later one.
	 */
	private static final int POLLING_INTERVAL = 5000;
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * One ImageView per entry of mHeaderData, in the same order, rebuilt whenever a non-empty ad
	 * list arrives.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private TextView tv_lunbo;
	private LinearLayout layout_s;
	private int pageCount;
	private TextView tv_title;
	private TextView right_tv;
	private ImageView searchBt;

	private FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
	// Advances the banner by one page, wrapping back to the first one
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The current page comes from the indicator, which initViewPagerData attaches to
			// mViewPager.
			int cp = mPageIndicator.getmCurrentPage();
			// With three ads, page 2 is the last, so the next tick goes to 0; from page 0 or 1 it
			// moves one forward.
			if (cp == mHeaderData.size() - 1) {
				mViewPager.setCurrentItem(0);
			} else {
				mViewPager.setCurrentItem(cp + 1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_famous_doc);
		// Registering before the requests below lets their responses reach this subscriber.
		EventBus.getDefault().register(this);
		mWidth = getResources().getDisplayMetrics().widthPixels;
		// Order matters: initView creates doctor_listview, which initHeaderView needs for
		// addHeaderView, and the header supplies the container and pager that the next two calls
		// size and wire.
		initView();
		initHeaderView();
		initViewPagerScreen();
		initViewPagerData();
		postRequest();
		doGetTopicAdList();
	}

	private void initHeaderView() {
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_index_header, null);
		mViewPagerContainer = (RelativeLayout) header
				.findViewById(R.id.viewpager_container);
		mViewPager = (ViewPager) header.findViewById(R.id.viewPager);
		mPageIndicator = (CirclePageIndicator) header
				.findViewById(R.id.pager_indicator);

		layout_s = (LinearLayout) header.findViewById(R.id.layout_s);
		// layout_s is hidden here, and nothing in this class shows it again.
		layout_s.setVisibility(View.GONE);
		tv_lunbo = (TextView) header.findViewById(R.id.tv_lunbo);
		// The banner becomes a list header row, which is why item clicks subtract header rows from
		// the position.
		doctor_listview.addHeaderView(header);
	}

	@SuppressWarnings("deprecation")
	private void initViewPagerScreen() {
		ViewGroup.LayoutParams l = mViewPagerContainer.getLayoutParams();
		// Height is two thirds of the width using integer division, e.g. 1080 px wide gives 2160 /
		// 3 = 720 px.
		l.height = mWidth * 2 / 3;
		mViewPagerContainer.setLayoutParams(l);
	}

	@SuppressWarnings("deprecation")
	private void initViewPagerData() {
		mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		// mHandler later asks this indicator for the current page, so it must be attached before
		// the timer runs.
		mPageIndicator.setViewPager(mViewPager);
	}

	private TextView doc_all_bt;

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setText(getString(R.string.tab_find_doc));
		searchBt = (ImageView) findViewById(R.id.searchBt);
		searchBt.setVisibility(View.GONE);
		searchBt.setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Both doc and pat users get pull-down only; for any other type the view keeps the mode it
		// already has.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new FamousDoctorRecommendAdapter(getActivity(), mData);
		doctor_listview.setAdapter(mAdapter);
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has two header rows before the data
				FamousDocRecommendListResponseBean.FamousDocRecommendListInternalResponseBean info = mData
						.get(position - 2);
				String uid = info.docuid;

				Intent it = new Intent(getActivity(), NewDocInfoActivity.class);
				it.putExtra("docname", info.docname);
				it.putExtra("uid", uid);
				startActivity(it);
			}
		});

		doc_all_bt = (TextView) findViewById(R.id.doc_all_bt);
		doc_all_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(), FamousDocAllActivity.class);
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.searchBt) {
			Intent it = new Intent(getActivity(), DocSearchActivity.class);
			startActivity(it);
		}

	}

	/**
	 * Fetches banner ads, whose result comes back through
	 * onEventMainThread(TopicAdListResponseBean); the cast requires the host activity to be a
	 * VisitMainActivity.
	 */
	private void doGetTopicAdList() {
		((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(
				APIProtocol.HOMEPAGE_HEADER_SCROLL_URL,
				TopicAdListResponseBean.class, this, null);
	}

	/**
	 * Fetches the recommended-doctor list; the result comes back through
	 * onEventMainThread(FamousDocRecommendListResponseBean).
	 */
	private void postRequest() {
		((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(
				APIProtocol.FAMOUS_DOC_FP_LIST_URL,
				FamousDocRecommendListResponseBean.class, this, null);
	}

	/**
	 * EventBus calls this on the main thread for every posted response of this type, so the
	 * posterClass check keeps out responses issued by other classes. With mStart at 0 the list is
	 * replaced, otherwise appended, and each success advances mStart by PAGE_SIZE, e.g. from 0 to
	 * 10.
	 */
	public void onEventMainThread(FamousDocRecommendListResponseBean response) {
		if (response != null
				&& response.requestParams.posterClass == getClass()
				&& response.status == 0) {
			if (mStart == 0) {
				mData.clear();
			}
			mData.addAll(response.data);
			mAdapter.notifyDataSetChanged();
			mStart += PAGE_SIZE;
		}
	}

	@Override
	public void onDestroy() {
		// Stopping the timer and clearing queued messages keeps a pending tick from switching
		// pages after the fragment is gone.
		destroyTimer();
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A response with null or empty data leaves the current banner, caption and timer untouched.
	 */
	public void onEventMainThread(TopicAdListResponseBean response) {
		if (response != null
				&& response.requestParams.posterClass == getClass()
				&& response.status == 0) {
			if (response.data != null && !response.data.isEmpty()) {
				mHeaderData.clear();
				pageViews.clear();
				mHeaderData.addAll(response.data);
				// Each ad gets an ImageView tagged with its bean, and clicking it opens the ad's
				// rurl in WebViewActivity.
				for (final TopicAdBean info : mHeaderData) {
					ImageView iv = new ImageView(getActivity());
					iv.setBackgroundColor(Color.parseColor("#b3b3b3"));
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setTag(info);
					StringBuilder builder = new StringBuilder();
					// The image URL reads MAP_URL?id=<realpath>&s=0&w=100.0&h=100.0, because
					// appending a float prints its decimal point.
					builder.append(APIProtocol.MAP_URL).append("?id=")
							.append(info.realpath).append("&s=0&w=")
							.append(100f).append("&h=").append(100f);
					finalBitmap.display(iv, builder.toString(),
							new BitmapDisplayConfig());
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							it.setClass(getActivity(), WebViewActivity.class);
							it.putExtra("url", info.rurl);
							startActivity(it);
						}
					});
					pageViews.add(iv);
				}
				// getItemPosition answers POSITION_NONE, so this rebuilds pages already on screen
				// from the new pageViews.
				mPagerAdapter.notifyDataSetChanged();
				tv_lunbo.setText(mHeaderData.get(0).title);
				// A single ad gets no rotation timer; initTimer cancels any earlier timer first,
				// so repeated refreshes do not stack timers.
				if (mHeaderData.size() > 1) {
					initTimer();
				}
				// The caption follows the selected page by indexing mHeaderData with the page
				// number.
				mPageIndicator
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int arg0) {
								tv_lunbo.setText(mHeaderData.get(arg0).title);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});
			}
		}
	}

	/**
	 * TimerTask.run executes on the timer's background thread, so it only sends an empty message
	 * and lets mHandler change the page on the handler's own thread.
	 */
	private void initTimer() {
		destroyTimer();
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.obtainMessage().sendToTarget();
			}
		};
		// First run after 5000 ms, then one every 5000 ms until cancelled.
		mTimer.schedule(mTask, POLLING_INTERVAL, POLLING_INTERVAL);
	}

	/**
	 * Can be called repeatedly; nulling the fields makes later calls do nothing until initTimer
	 * runs again.
	 */
	private void destroyTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Resetting mStart makes the next list response replace mData rather than append to
			// it.
			mStart = 0;
			postRequest();
			doGetTopicAdList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Only pat users reload on pull-up, and since mStart is not reset the doctor response
			// is appended.
			if ("pat".equals(VisitApp.getUserInfo().getType())) {
				postRequest();
				doGetTopicAdList();
			}

		}
	}

	/**
	 * The count comes from mHeaderData and the pages from pageViews; the same loop fills both
	 * lists, so their positions line up.
	 */
	final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mHeaderData.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, as instantiateItem returns it.
			return arg0.equals(arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are reused from pageViews rather than created here; a view is in the container
			// only while its page is instantiated, and destroyItem removes it again.
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// Answering POSITION_NONE makes notifyDataSetChanged rebuild pages already shown.
			return POSITION_NONE;
		}
	}
}
