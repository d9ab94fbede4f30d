/*
 * Shows the user's registration records in a pull-to-refresh list, loaded PAGE_SIZE at a time by a
 * start offset. onCreate and both pull directions issue the same GET request built from mStart,
 * PAGE_SIZE and the user's uid. The event-bus response handler appends each page and advances
 * mStart. Pulling down resets mStart to 0 so the next response replaces the list, and tapping a
 * row opens its detail screen by record id.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.RegistrationRecordAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.RegistrationRecordResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationRecordResponseBean.RegistrationRecordInternResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

public class RegistrationRecordActivity extends BaseActivity {
	private ListView listview;
	private RegistrationRecordAdapter mAdapter;
	private static final int PAGE_SIZE = 10;
	private List<RegistrationRecordInternResponseBean> mData = new ArrayList<RegistrationRecordInternResponseBean>();
	/**
	 * Offset of the next page to request; starts at 0 and is shared by the initial load and both
	 * pull directions.
	 */
	private int mStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registration_record, "挂号纪录");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.REGISTRATION_RECORD_LIST+"?start="+mStart+"&size="+PAGE_SIZE+"&uid="+VisitApp.getUserInfo().getUid(), RegistrationRecordResponseBean.class, this, null);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mPullToRefreshListView.setMode(Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new RegistrationRecordAdapter(this, mData);
		listview.setAdapter(mAdapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one because list position 0 is taken by the refreshable list's header
				// row, so row 1 maps to mData index 0.
				RegistrationRecordInternResponseBean bean = mData.get(position-1);
				Intent intent = new Intent(RegistrationRecordActivity.this, NotiRegistrationSymptomDetailActivity.class);
				intent.putExtra("mcaseid", bean.id);
				startActivity(intent);
				
			}
		});
	}
	
	public void onEventMainThread(RegistrationRecordResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			// A zero offset means a first load or a pull-down refresh, so the old rows are
			// replaced rather than appended to.
			if(mStart == 0){
				mData.clear();
			}
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
			// Advances by a full page whatever the row count. After two responses mStart is 20, so
			// the next pull-up asks for start=20.
			mStart +=PAGE_SIZE;
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Resetting here makes the response handler clear the list before adding the fresh
			// first page.
			mStart = 0;
			mHttpExecutor.executeGetRequest(APIProtocol.REGISTRATION_RECORD_LIST+"?start="+mStart+"&size="+PAGE_SIZE+"&uid="+VisitApp.getUserInfo().getUid(), RegistrationRecordResponseBean.class, RegistrationRecordActivity.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Requests the page at the current offset; mStart only moves once a successful
			// response arrives.
			mHttpExecutor.executeGetRequest(APIProtocol.REGISTRATION_RECORD_LIST+"?start="+mStart+"&size="+PAGE_SIZE+"&uid="+VisitApp.getUserInfo().getUid(), RegistrationRecordResponseBean.class, RegistrationRecordActivity.this, null);
			
		}
	}
}
