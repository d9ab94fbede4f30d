/*
 * Lists topics for the user's uid, page by page, in a pull-to-refresh list that can be pulled both
 * ways. Each pull sets mRefreshMode and calls doGetTopicDetailList, which builds a GET URL from
 * uid, mStart and PAGE_SIZE. The TopicListResponseBean handler then replaces or appends to mData,
 * the list shared with the adapter, and advances mStart. Tapping a row opens CommentDetailActivity
 * with that topic's id.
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
import com.rennevan.visit.adapters.TopicListAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.TopicBean;
import com.rennevan.visit.http.responseBean.TopicListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MySubActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 下面两个常量为刷新默认值类型(下拉or上拉)
	public static final int PULL_DOWN_TO_REFRESH = 0;
	public static final int PULL_UP_TO_REFRESH = 1;
	/**
	 * Read by the response handler to decide whether the page replaces mData (pull down) or is
	 * appended to it (pull up).
	 */
	private int mRefreshMode = PULL_DOWN_TO_REFRESH;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private TopicListAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than reassigned.
	 */
	private List<TopicBean> mData = new ArrayList<TopicBean>();
	/**
	 * Offset of the next page to request. It grows by PAGE_SIZE after each successful response: 0,
	 * then 10, then 20.
	 */
	private int mStart = 0;
	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mysub, getString(R.string.my_sub));
		mContext = this;
		findViews();
		addListener();
		doGetTopicDetailList();
	}

	private void findViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new TopicListAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down, which reloads from the start, and pull-up, which loads the next
		// page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void onDestroy() {
		// The adapter registers itself on the bus for its praise responses.
		EventBus.getDefault().unregister(mAdapter);
		super.onDestroy();
	}

	private void addListener() {
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 拉动刷新监听
	 */
	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase refreshView) {
			mRefreshMode = PULL_DOWN_TO_REFRESH;
			// Resetting the offset makes the reload fetch the first page, which the handler then
			// uses to replace the old rows.
			mStart = 0;
			doGetTopicDetailList();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase refreshView) {
			mRefreshMode = PULL_UP_TO_REFRESH;
			// mStart keeps the value set by the last successful response, so pull-up asks for the
			// following page.
			doGetTopicDetailList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are one greater than mData indexes: tapping the first topic (position 1)
		// reads mData.get(0).
		TopicBean bean = mData.get(position-1);
		Intent intent = new Intent(mContext,CommentDetailActivity.class);
		intent.putExtra("detailid", bean.id);
		startActivity(intent);
	}
	
	private void doGetTopicDetailList() {
		String requestUrl = APIProtocol.DO_GET_TOPIC_DETAIL_LIST_SELF
				+ "?uid=" + VisitApp.getUserInfo().getUid() + "&start="
				+ mStart + "&size=" + PAGE_SIZE;
		this.mHttpExecutor.executeGetRequest(requestUrl,
				TopicListResponseBean.class, this, null);
	}
	
	public void onEventMainThread(TopicListResponseBean event) {
		if (event == null)
			return;
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
					mData.clear();
				}
				// The refresh is completed on both success and error, so the list does not stay in
				// its refreshing state.
				mPullToRefreshListView.onRefreshComplete();
				mData.addAll(event.data);
				mAdapter.notifyDataSetChanged();
				// The offset advances only on success, so a failed pull-up asks for the same
				// offset again next time.
				mStart += PAGE_SIZE;
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}
}
