/*
 * Lists case records in a pull-to-refresh list and opens PatientDetailMainActivity for the tapped
 * row. onCreate and each pull in either direction send the same GET. The reply comes back over
 * EventBus and is merged into mData, which the adapter was given. BaseActivity's
 * RequestStatusEvent handler uses the mPullToRefreshListView assigned here to stop the refresh
 * animation.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.BlglListAdapter1;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.BlListResponseBean1;
import com.rennevan.visit.http.responseBean.BlListResponseBean1.BlListInternalResponseBean1;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class BlListActivity extends BaseActivity implements OnClickListener {

	private ListView listview;
	private BlglListAdapter1 mAdapter;
	private List<BlListInternalResponseBean1> mData = new ArrayList<BlListInternalResponseBean1>();
	/**
	 * Advances by PAGE_SIZE after each non-empty reply. Both pulls reset it to 0, so the next reply
	 * replaces mData.
	 */
	private int mStart;
	private static final int PAGE_SIZE = 10;
	private String uid;
	private String bdocuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor, "病例列表");
		initView();
		postRequest();

	}

	private void initView() {
		findViewById(R.id.topLayout).setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// BOTH lets the list be pulled from either end.
		mPullToRefreshListView.setMode(Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		// The reply handler changes mData in place and then calls notifyDataSetChanged on this
		// adapter.
		mAdapter = new BlglListAdapter1(this, mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// position 0 is the pull-to-refresh header
				BlListInternalResponseBean1 bean = mData.get(arg2 - 1);
				// The detail screen gets the signed-in user's uid, and the row's docuid under the
				// key bdocuid.
				Intent intent = new Intent(BlListActivity.this, PatientDetailMainActivity.class);
				intent.putExtra("uid", VisitApp.getUserInfo().getUid());
				intent.putExtra("bdocuid", bean.docuid);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	class MyOnRefreshListener implements OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			postRequest();
		}
	}

	private void postRequest() {
		// The URL carries no paging parameters, and onEventMainThread below picks up the result.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_PAT_GET_BL_LIST_URL, BlListResponseBean1.class, this, null);
	}

	/**
	 * Trace: a first reply of 10 rows at mStart 0 clears mData, adds them and sets mStart to 10. A
	 * later empty reply still notifies the adapter and moves mStart to 20. An empty or null reply
	 * at mStart 0 only shows a toast and keeps the old rows. A nonzero status is ignored.
	 */
	public void onEventMainThread(BlListResponseBean1 event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if ((event.data == null || event.data.isEmpty()) && mStart == 0) {
					ToastFactory.showToast(this, "暂无内容");
				} else {
					if (mStart == 0) {
						mData.clear();
					}
					if (event.data != null) {
						mData.addAll(event.data);
					}
					mAdapter.notifyDataSetChanged();
					mStart += PAGE_SIZE;
				}
			}

		}
	}
}
