/*
 * Shows the coupons that can be used for a given amount and hands the chosen one back to the
 * caller. onCreate reads the amount from the "price" extra and builds the list. It then requests
 * coupons with that amount as the ptmoney query value, and a pull repeats the same request.
 * Replies arrive through onEventMainThread, which refills the list. A tap posts the chosen coupon
 * on the default EventBus and closes the screen.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CouponsAvailableListActivity extends BaseActivity {
	private List<CouponListResponseBean.CouponListInternalResponseBean> mData = new ArrayList<CouponListResponseBean.CouponListInternalResponseBean>();
	private CouponsListAdapter mAdapter;
	private ListView listview;
	private float price;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, so the query is sent as ptmoney=0.0, because a float
		// concatenates with its decimal part (12.5f becomes 12.5).
		price = getIntent().getFloatExtra("price", 0);
		setContentView(R.layout.layout_coupons, "可用优惠券");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_AVALIBLE_TLQ_URL+"?ptmoney="+price,
				CouponListResponseBean.class, this, null);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// In this mode only a pull from the top triggers a refresh, so onPullDownToRefresh is the
		// callback that normally fires.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview = mPullToRefreshListView.getRefreshableView();;
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new CouponsListAdapter(this, mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The code treats the click position as one past the index in mData, so the first
				// coupon row arrives as position 1 and maps to mData.get(0).
				CouponListResponseBean.CouponListInternalResponseBean item = mData.get(position - 1);
				EventBus.getDefault().post(item);
				finish();
			}
		});
	}

	public void onEventMainThread(CouponListResponseBean event) {
		// Only successful replies (status 0) to requests posted by this activity class get
		// through, so coupon lists fetched by other screens are ignored.
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// The list is refilled in place, so the list object handed to the adapter in initView
			// stays the one being changed.
			mData.clear();
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
		}
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_AVALIBLE_TLQ_URL+"?ptmoney="+price,
					CouponListResponseBean.class, CouponsAvailableListActivity.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_AVALIBLE_TLQ_URL+"?ptmoney="+price,
					CouponListResponseBean.class, CouponsAvailableListActivity.this, null);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
