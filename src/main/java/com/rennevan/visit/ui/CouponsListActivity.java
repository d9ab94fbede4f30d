/*
 * Shows the user's coupon list with pull-down refresh, and nothing can be picked from it. onCreate
 * builds the list and requests the main coupon list with no parameters, and each pull repeats that
 * request. Matching replies arrive through onEventMainThread and replace the whole list. Taps on
 * rows do nothing.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.CouponsListAdapter;
import com.rennevan.visit.http.responseBean.CouponListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

public class CouponsListActivity extends BaseActivity {
	private List<CouponListResponseBean.CouponListInternalResponseBean> mData = new ArrayList<CouponListResponseBean.CouponListInternalResponseBean>();
	private CouponsListAdapter mAdapter;
	private ListView listview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coupons, "优惠券");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_MAIN_LIST_URL,
				CouponListResponseBean.class, this, null);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview = mPullToRefreshListView.getRefreshableView();;
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new CouponsListAdapter(this, mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	/**
	 * A reply must be non-null, posted by this class and carry status 0. Anything else leaves the
	 * shown list untouched, so a failed refresh keeps the previous coupons on screen.
	 */
	public void onEventMainThread(CouponListResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// Clearing before adding makes each reply replace the list rather than append to it,
			// so repeated refreshes never duplicate rows.
			mData.clear();
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
		}
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_MAIN_LIST_URL,
					CouponListResponseBean.class, CouponsListActivity.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_MAIN_LIST_URL,
					CouponListResponseBean.class, CouponsListActivity.this, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
