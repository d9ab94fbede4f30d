/*
 * Lists a patient's cases in pages of PAGE_SIZE fetched from the server and opens a case's detail
 * on tap. The host must be PatientDetailMainActivity, which supplies the patient uid and the
 * doctor bdocuid sent in every request. mStart is the offset of the next request. Pull-down resets
 * it to 0 so the reply replaces the list. Pull-up asks from the current offset, and each status 0
 * reply past the empty-first-page check advances it by PAGE_SIZE.
 */
package com.rennevan.visit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.PatientCaseAdapter;
import com.rennevan.visit.http.responseBean.PatientCaseListResponseBean;
import com.rennevan.visit.http.responseBean.PatientCaseListResponseBean.PatientCaseListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.CaseDetailActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PatientCaseListFragment extends BaseFragment {

	private final static int PAGE_SIZE = 10;
	/**
	 * Shared with mAdapter, which displays this same list.
	 */
	private List<PatientCaseListInternalResponseBean> mData = new ArrayList<PatientCaseListInternalResponseBean>();
	
	private ListView listview;
	private PatientCaseAdapter mAdapter;
	/**
	 * Starts at 0, so the request in onCreate fetches the first page.
	 */
	private int mStart;
	private String uid;
	private String bdocuid;// 医生uid

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registration_record1);
		// Registered before the first request is sent, so onEventMainThread is subscribed by the
		// time its reply is posted.
		EventBus.getDefault().register(this);
		uid = ((PatientDetailMainActivity) getActivity()).getUid();
		bdocuid = ((PatientDetailMainActivity) getActivity()).getBdocuid();
		initView();
		((PatientDetailMainActivity) getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.
				DOC_MY_PATIENT_REGISTRATION_SUCC_URL + "?start=" + mStart + "&size=" + PAGE_SIZE + "&patuid=" + uid + "&bdocuid=" + bdocuid, 
				PatientCaseListResponseBean.class, this, null);
	}

	private void initView() {	
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// BOTH enables pull-down reload and pull-up loading of the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new PatientCaseAdapter(getActivity(), mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 counts one row before the first case, so arg2 1 opens mData.get(0).
				PatientCaseListInternalResponseBean bean = mData.get(arg2 - 1);
				Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
				intent.putExtra("mdetailid", bean.id);
				startActivity(intent);
			}
		});
		findViewById(R.id.person_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), PatientInfoDetailActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("bdocuid", bdocuid);
				startActivity(intent);
			}
		});
	}
	
	public void onEventMainThread(PatientCaseListResponseBean event) {
		// Replies to requests posted by other classes are skipped by comparing posterClass.
		if (event == null || event.requestParams.posterClass != this.getClass()) {
			return ;
		}
		if (event.status == 0) {
			// An empty first page shows a toast and returns, leaving mStart at 0 and the list
			// unchanged.
			if ((event.data == null || event.data.isEmpty()) && mStart == 0) {
				ToastFactory.showToast(getActivity(), "还没有病例");
				return;
			}
			// A reply for offset 0 replaces the list; later pages are appended. Example: a first
			// reply of 10 items sets mStart to 10, pull-up then asks start=10, and those items
			// follow the first ten with mStart moving to 20.
			if (mStart == 0) {
				mData.clear();
			}
			if (event.data != null) {
				mData.addAll(event.data);
			}
			mAdapter.notifyDataSetChanged();
			// This also runs for an empty or null later page, so mStart still grows by PAGE_SIZE.
			mStart += PAGE_SIZE;
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
			// Reset before the URL is built, so the request asks for start=0 and its reply clears
			// the list.
			mStart = 0;
			((PatientDetailMainActivity) getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.
					DOC_MY_PATIENT_REGISTRATION_SUCC_URL + "?start=" + mStart + "&size=" + PAGE_SIZE + "&patuid=" + uid + "&bdocuid=" + bdocuid, 
					PatientCaseListResponseBean.class, PatientCaseListFragment.this, null);
		}

		/**
		 * No reset here; the request uses the offset left by the last successful reply.
		 */
		@Override
		public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
			((PatientDetailMainActivity) getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.
					DOC_MY_PATIENT_REGISTRATION_SUCC_URL + "?start=" + mStart + "&size=" + PAGE_SIZE + "&patuid=" + uid + "&bdocuid=" + bdocuid, 
					PatientCaseListResponseBean.class, PatientCaseListFragment.this, null);
		}

	}

}
