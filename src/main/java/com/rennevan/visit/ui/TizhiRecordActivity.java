/*
 * Lists past result records in a pull-to-refresh list. A GET runs on create and on each refresh.
 * Each response replaces the shared mData list in place and notifies the adapter. Tapping a row
 * opens TizhiDetailActivity with that record's result and tid.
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
import com.rennevan.visit.adapters.TizhiRecordAdapter;
import com.rennevan.visit.http.responseBean.TizhiRecordListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class TizhiRecordActivity extends BaseActivity implements View.OnClickListener {
	private TizhiRecordAdapter mAdapter;
	private ListView doctor_listview;
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place rather than
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<TizhiRecordListResponseBean.TizhiRecordListInternalResponseBean> mData  = new ArrayList<TizhiRecordListResponseBean.TizhiRecordListInternalResponseBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor_all, "我的体质");
		initView();
		postRequest();
	}
	
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pull-down from the top starts a refresh in this mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		
		mAdapter = new TizhiRecordAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);
		
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the pull-to-refresh header row
				TizhiRecordListResponseBean.TizhiRecordListInternalResponseBean bean = mData.get(position - 1);
				// With the header at position 0, tapping the first record gives position 1 and
				// reads mData.get(0).
				Intent intent = new Intent(TizhiRecordActivity.this,TizhiDetailActivity.class);
				intent.putExtra("result", bean.result);
				intent.putExtra("tid", bean.tid);
				startActivity(intent);
			}
		});

	}
	
	
	/**
	 * Both callbacks reload the whole list. There is no paging, so each refresh fetches the full
	 * list again.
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
	public void onClick(View v) {
	}

	private void postRequest() {
		mHttpExecutor.executeGetRequest(APIProtocol.USER_TIZHI_RESULT_LIST_URL, TizhiRecordListResponseBean.class, this, null);
	}

	public void onEventMainThread(TizhiRecordListResponseBean event) {
		// Responses posted for other screens, and any non-zero status, leave the current list
		// untouched.
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0)
			return;
		// Clearing before adding makes each response replace the list rather than append, so
		// repeated refreshes never duplicate rows.
		mData.clear();
		mData.addAll(event.data);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
