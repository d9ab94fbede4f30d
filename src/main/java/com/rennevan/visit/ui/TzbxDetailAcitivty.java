/*
 * Shows a paged list of records for the "uid" and "bdocuid" extras and links to the add and
 * preview screens. postRequest asks TEAM_DOC_GET_TZ_LIST_URL for PAGE_SIZE items starting at
 * mStart. The list handler replaces the data when mStart is 0, appends otherwise, then advances
 * mStart. Pull-down, AddTzbxCaseEvent and DeleteTzbxEvent reset mStart to 0 and reload, while
 * pull-up fetches the next page. Tapping a row opens TzbxPreviewActivity with that row's
 * mdetailid.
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
import com.rennevan.visit.adapters.BlglListAdapter;
import com.rennevan.visit.eventbus.AddTzbxCaseEvent;
import com.rennevan.visit.eventbus.DeleteTzbxEvent;
import com.rennevan.visit.http.responseBean.BlListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class TzbxDetailAcitivty extends BaseActivity implements
		View.OnClickListener {
	private String uid;
	private String bdocuid;
	private ListView listview;
	private BlglListAdapter mAdapter;
	/**
	 * Backing list owned by the adapter as well; it is changed in place and then
	 * notifyDataSetChanged is called, so it must not be replaced.
	 */
	private List<BlListResponseBean.BlListInternalResponseBean> mData = new ArrayList<BlListResponseBean.BlListInternalResponseBean>();
	private static final int PAGE_SIZE = 10;
	/**
	 * Offset of the next page; starts at 0 and grows by PAGE_SIZE per accepted response, giving 0,
	 * 10, 20.
	 */
	private int mStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tzbx_detail, "特征列表");
		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();
		postRequest();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// BOTH turns on pull-down for reload and pull-up for the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new BlglListAdapter(this, mData);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// list positions are shifted by the pull-to-refresh header
				BlListResponseBean.BlListInternalResponseBean blinfo = mData.get(arg2 - 1);

				Intent intent = new Intent(TzbxDetailAcitivty.this,
						TzbxPreviewActivity.class);
				intent.putExtra("mdetailid", blinfo.mdetailid);
				startActivity(intent);
			}
		});
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("添加");
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TzbxDetailAcitivty.this,
						TzbxAddActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("bdocuid", bdocuid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The query uses mStart as it stands, so callers set it first: 0 for a full reload, left as is
	 * for the next page.
	 */
	private void postRequest() {
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_TZ_LIST_URL
				+ "?start=" + mStart + "&size=" + PAGE_SIZE + "&patuid=" + uid
				+ "&bdocuid=" + bdocuid, BlListResponseBean.class, this, null);

	}

	/**
	 * Accepts responses posted by this class with status 0; the URL is not compared.
	 */
	public void onEventMainThread(BlListResponseBean event) {
		if (event != null) {
			if (event.requestParams.posterClass == getClass()
					&& event.status == 0) {

				// An empty first page clears the list and shows a toast. An empty later page still
				// takes this branch: with mStart 10, nothing is added and mStart becomes 20.
				if ((event.data != null && !event.data.isEmpty())
						|| mStart != 0) {

					if (mStart == 0) {
						mData.clear();
					}

					if (event.data != null) {
						mData.addAll(event.data);
					}
					mAdapter.notifyDataSetChanged();
					// Advances by the full PAGE_SIZE even when fewer items came back.
					mStart += PAGE_SIZE;
				} else {

					ToastFactory.showToast(this, "暂无内容");
					mData.clear();
					mAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	public void onEventMainThread(AddTzbxCaseEvent event) {
		mStart = 0;
		postRequest();
	}

	public void onEventMainThread(DeleteTzbxEvent event) {
		mStart = 0;
		postRequest();
	}

	@Override
	public void onDestroy() {
		// Stops event delivery before teardown, so reload events no longer reach a finished
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			postRequest();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Leaves mStart unchanged, so the request continues from the last offset reached.
			postRequest();

		}

	}

}
