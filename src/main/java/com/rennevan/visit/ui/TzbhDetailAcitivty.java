/*
 * Shows a paged list of change records for the "uid" and "bdocuid" extras. mStart is the offset
 * sent with each request for PAGE_SIZE rows. A reply at offset 0 replaces the list, later replies
 * append, and each success except an empty first page advances mStart. Pull-down and
 * AddTzbhCaseEvent reset the offset to 0 and reload; pull-up fetches the next page. Tapping a row
 * opens TzbhEditActivity with its mdetailid, and the title button opens TzbhAddActivity.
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
import com.rennevan.visit.eventbus.AddTzbhCaseEvent;
import com.rennevan.visit.http.responseBean.BlListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class TzbhDetailAcitivty extends BaseActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 10;
	private String uid;
	private String bdocuid;
	private List<BlListResponseBean.BlListInternalResponseBean> mData = new ArrayList<BlListResponseBean.BlListInternalResponseBean>();
	private BlglListAdapter mAdapter;
	/**
	 * Offset of the next page to request; 0 means the next reply replaces the list.
	 */
	private int mStart;
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tzbx_detail, "变化列表");
		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();
		postRequest();

	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// BOTH turns on both the pull-down and pull-up callbacks of MyOnRefreshListener.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new BlglListAdapter(this, mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Click positions are one ahead of mData indexes, so the first data row arrives as
				// position 1 and maps to index 0.
				BlListResponseBean.BlListInternalResponseBean bean = mData.get(arg2 - 1);
				Intent intent = new Intent(TzbhDetailAcitivty.this,
						TzbhEditActivity.class);
				intent.putExtra("mdetailid", bean.mdetailid);
				startActivity(intent);

			}

		});

		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("添加");
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TzbhDetailAcitivty.this,
						TzbhAddActivity.class);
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
	 * For example, the first call sends start=0&size=10. After that reply mStart is 10, so a
	 * pull-up sends start=10.
	 */
	private void postRequest() {
		mHttpExecutor.executeGetRequest(
				APIProtocol.TEAM_DOC_GET_CH_LIST_URL + "?start=" + mStart
						+ "&size=" + PAGE_SIZE + "&patuid=" + uid + "&bdocuid="
						+ bdocuid, BlListResponseBean.class, this, null);

	}

	public void onEventMainThread(BlListResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}

		// An empty first page clears stale rows and shows a toast. An empty later page falls
		// through and still advances mStart.
		if ((event.data == null || event.data.isEmpty()) && mStart == 0) {
			ToastFactory.showToast(this, "暂无内容");
			mData.clear();
			mAdapter.notifyDataSetChanged();
			return;
		}

		if (mStart == 0) {
			mData.clear();
		}
		if (event.data != null) {
			mData.addAll(event.data);
		}
		mAdapter.notifyDataSetChanged();
		// Advances by PAGE_SIZE even when fewer rows came back.
		mStart += PAGE_SIZE;
	}
	public void onEventMainThread(AddTzbhCaseEvent event) {
		// The new record can sit on any page, so the whole list reloads from offset 0.
		mStart = 0;
		postRequest();

	}
	@Override
	public void onDestroy() {
		// Stops event delivery before the activity is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// 下拉刷新
			mStart = 0;
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// 上拉加载更多
			postRequest();
		}

	}
}
