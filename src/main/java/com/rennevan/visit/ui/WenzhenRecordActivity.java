/*
 * Lists the current user's consultation records and opens the right screen for each. The list
 * reloads on creation, on pull-down and whenever an EndRegistrationEvent arrives. Every reload
 * issues the same GET keyed by the user's uuid, and the reply replaces mData wholesale. A tap
 * opens the summary screen for records with successflag 1 and the questionnaire screen otherwise.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.WenzhenRecordAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.responseBean.WenzhenRecordListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

//问诊记录
@SuppressLint("CutPasteId")
public class WenzhenRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView doctor_listview;
	private WenzhenRecordAdapter mAdapter;
	/**
	 * Shared with mAdapter and refilled in place, so the adapter sees updates after
	 * notifyDataSetChanged.
	 */
	private List<WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean> mData = new ArrayList<WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor_all, "我的问诊");
		initView();
		postRequest();
	}
	
	/**
	 * A finished registration elsewhere triggers a fresh load so the new record appears.
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		postRequest();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pull-down is enabled, so onPullUpToRefresh is not expected to fire.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new WenzhenRecordAdapter(WenzhenRecordActivity.this, mData);

		doctor_listview.setAdapter(mAdapter);
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean bean=mData.get(position-1);
				// successflag 1 leads to QuesTotalDetailActivity with the patient uuid, doctor,
				// finish flag and oid; any other value opens Ques1Activity for the same oid and
				// doctor.
				if(bean.successflag==1){
					Intent intent1 = new Intent(mContext, QuesTotalDetailActivity.class);
					intent1.putExtra("patuid", VisitApp.getUserInfo().getUuid());
					intent1.putExtra("docuid", bean.docuid);
					intent1.putExtra("finishflag", bean.finishflag);
					intent1.putExtra("oid", bean.oid);
					mContext.startActivity(intent1);
				}else{
					Intent intent2 = new Intent(WenzhenRecordActivity.this,Ques1Activity.class);
					intent2.putExtra("oid", bean.oid);
					intent2.putExtra("docuid", bean.docuid);
					startActivity(intent2);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private void postRequest() {
		// For a uuid of "abc" the URL ends in "?patuid=abc".
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTLIST_URL
				+ "?patuid=" + VisitApp.getUserInfo().getUuid(),
				WenzhenRecordListResponseBean.class, this, null);
	}

	public void onEventMainThread(final WenzhenRecordListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// Only a zero status from a request posted by this class replaces the rows; other
			// replies leave the list unchanged.
			if (event.status == 0) {
				mData.clear();
				mData.addAll(event.data);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Both callbacks reload the full list; no page is tracked.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
