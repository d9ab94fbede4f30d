/*
 * Lists the consultation records for the logged-in doctor and opens the detail screen for a tapped
 * record. It requests PT_PATIENT_DOCPTLIST_URL with the user's uuid as docuid on creation, on
 * pull-down and when an EndRegistrationEvent arrives. Each successful reply replaces mData in
 * place and refreshes the adapter that shares that list.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.YhzxRecordAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.responseBean.WenzhenRecordListResponseBean;
import com.rennevan.visit.http.responseBean.WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/***
 * 医患咨询记录
 * 
 */
@SuppressLint("CutPasteId")
public class YhzxRecordActivity extends BaseActivity implements View.OnClickListener {

	private YhzxRecordAdapter mAdapter;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled rather than reassigned.
	 */
	private List<WenzhenRecordListInternalResponseBean> mData = new ArrayList<WenzhenRecordListInternalResponseBean>();
	private ListView doctor_listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor_all, "用户咨询");
		initView();
		postRequest();
	}

	public void onEventMainThread(EndRegistrationEvent bean) {
		// An ended registration triggers a full reload so the list shows the new state.
		postRequest();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pulling from the top is enabled.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new YhzxRecordAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);
		// 点击
		doctor_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one so that position 1 maps to the first record, treating position 0
				// as the header row the pull-to-refresh list places ahead of the data.
				WenzhenRecordListInternalResponseBean record = mData.get(position - 1);
				Intent intent = new Intent(mContext, DocQuesTotalDetailActivity.class);
				intent.putExtra("patuid", record.patuid);
				// docuid is the current user's uuid, the same value the list request filters by.
				intent.putExtra("docuid", VisitApp.getUserInfo().getUuid());
				intent.putExtra("finishflag", record.finishflag);
				intent.putExtra("oid", record.oid);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 请求
	 */
	private void postRequest() {
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_DOCPTLIST_URL + "?docuid=" + VisitApp.getUserInfo().getUuid(), WenzhenRecordListResponseBean.class, this, null);

	}

	public void onEventMainThread(WenzhenRecordListResponseBean event) {
		// Only replies to requests posted by this class are handled.
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status == 0) {
			// A failed reply leaves the current list unchanged.
			mData.clear();
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 上下拉刷新
	 * 
	 */
	class MyOnRefreshListener implements OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// The mode set in initView does not enable pull-up, but if it were enabled it would
			// also reload the full list.
			postRequest();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

}
