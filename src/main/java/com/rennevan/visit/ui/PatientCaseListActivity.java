/*
 * Lists case records for one uid and bdocuid pair in a pull-to-refresh list, ten per page, and
 * opens CaseDetailActivity for a tapped entry. Every request carries mStart, size, patuid and
 * bdocuid. The response handler appends the page and advances mStart. Pulling down resets mStart
 * to 0, so the next response replaces the list instead of extending it.
 */
package com.rennevan.visit.ui;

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
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

public class PatientCaseListActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<PatientCaseListResponseBean.PatientCaseListInternalResponseBean> mData = new ArrayList<PatientCaseListResponseBean.PatientCaseListInternalResponseBean>();
	private ListView listview;

	private String uid;
	private String bdocuid;

	private static final int PAGE_SIZE = 10;
	/**
	 * Offset of the next page to request; it advances only when a successful response arrives.
	 */
	private int mStart;

	private PatientCaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registration_record, "病例列表");

		// Both ids come from the caller's intent and go into every request query; a missing extra
		// is concatenated as the text null.
		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();

		mHttpExecutor
				.executeGetRequest(APIProtocol.DOC_MY_PATIENT_REGISTRATION_SUCC_URL
						+ "?start="
						+ mStart
						+ "&size="
						+ PAGE_SIZE
						+ "&patuid="
						+ uid + "&bdocuid=" + bdocuid,
						PatientCaseListResponseBean.class, this, null);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new PatientCaseAdapter(this, mData);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the pull-to-refresh header occupies the first position
				PatientCaseListResponseBean.PatientCaseListInternalResponseBean bean = mData
						.get(arg2 - 1);
				Intent intent = new Intent(PatientCaseListActivity.this,
						CaseDetailActivity.class);
				// Only the record id is passed on, as mdetailid.
				intent.putExtra("mdetailid", bean.id);
				startActivity(intent);
			}
		});
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Resetting the offset makes the response handler clear the list before adding the new
			// rows.
			mStart = 0;
			mHttpExecutor
					.executeGetRequest(APIProtocol.DOC_MY_PATIENT_REGISTRATION_SUCC_URL
							+ "?start=" + mStart + "&size=" + PAGE_SIZE
							+ "&patuid=" + uid + "&bdocuid=" + bdocuid,
							PatientCaseListResponseBean.class,
							PatientCaseListActivity.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			// Requests the page at the current offset; for example, after two loaded pages mStart
			// is 20, so this asks for start=20&size=10.
			mHttpExecutor
					.executeGetRequest(APIProtocol.DOC_MY_PATIENT_REGISTRATION_SUCC_URL
							+ "?start=" + mStart + "&size=" + PAGE_SIZE
							+ "&patuid=" + uid + "&bdocuid=" + bdocuid,
							PatientCaseListResponseBean.class,
							PatientCaseListActivity.this, null);
		}
	}

	public void onEventMainThread(PatientCaseListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// A zero offset means a first load or a refresh, so old rows are dropped; otherwise
			// the page is appended.
			if (mStart == 0) {
				mData.clear();
			}

			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();

			// The offset grows by PAGE_SIZE even when fewer than 10 rows arrived.
			mStart += PAGE_SIZE;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
