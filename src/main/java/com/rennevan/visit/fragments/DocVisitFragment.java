/*
 * Shows the doctor's paged follow-up visit list inside VisitMainActivity; casting the host to that
 * activity reaches its HTTP executor. onCreate inflates the layout, registers on EventBus and
 * requests the first page. Each matching DocVisitListResponseBean replaces the list when mStart is
 * 0 and otherwise appends, then moves mStart forward. Pull-down and DocVisitRefreshEvent reload
 * from offset 0, and pull-up fetches the next page. The title's right button opens the add screen,
 * and a tapped row opens the detail screen for its fdid.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.DocVisitListAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DocVisitRefreshEvent;
import com.rennevan.visit.http.responseBean.DocVisitListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.DocVisitAddActivity;
import com.rennevan.visit.ui.DocVisitDetailActivity;
import com.rennevan.visit.ui.VisitMainActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class DocVisitFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_title;

	/**
	 * Offset of the next page to request; reset to 0 whenever the list should be rebuilt from the
	 * top.
	 */
	private int mStart;
	private static final int PAGE_SIZE = 10;

	private ListView doctor_listview;
	private TextView right_tv;
	private List<DocVisitListResponseBean.DocVisitListInternalResponseBean> mData = new ArrayList<DocVisitListResponseBean.DocVisitListInternalResponseBean>();

	private DocVisitListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor);
		// Registering before postRequest means this fragment is subscribed by the time the first
		// response is posted.
		EventBus.getDefault().register(this);
		initView();
		postRequest();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setText("随访");

		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("添加");
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						DocVisitAddActivity.class);
				startActivity(intent);
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new DocVisitListAdapter(getActivity(), mData);
		doctor_listview.setAdapter(mAdapter);

		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one skips the pull-to-refresh header row at position 0, so position
				// 1 maps to mData index 0.
				DocVisitListResponseBean.DocVisitListInternalResponseBean bean = mData.get(position - 1);
				int fdid = bean.fdid;
				Intent intent = new Intent(getActivity(),
						DocVisitDetailActivity.class);
				intent.putExtra("fdid", fdid);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
	}



	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}
	}

	/**
	 * The query carries offset, size and the logged-in user's uid, e.g. start=10&size=10 for the
	 * second page. Passing this as poster lets this handler and BaseFragment match events to this
	 * class.
	 */
	private void postRequest() {
		((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(
				APIProtocol.DOC_FM_LIST_URL + "?start=" + mStart + "&size="
						+ PAGE_SIZE + "&uid="
						+ VisitApp.getUserInfo().getUid(),
				DocVisitListResponseBean.class, this, null);
	}

	public void onEventMainThread(DocVisitListResponseBean event) {
		if (event == null) {
			return;
		}
		// Responses posted for other fragment classes, or with a non-zero status, are ignored and
		// leave the list and offset unchanged.
		if (event.requestParams.posterClass == getClass() && event.status == 0) {
			if (mStart == 0) {
				mData.clear();
			}
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
			// Stepping by PAGE_SIZE after each accepted page makes the next pull-up request start
			// at 10, 20 and so on.
			mStart += PAGE_SIZE;
		}
	}

	public void onEventMainThread(DocVisitRefreshEvent event) {
		// Any DocVisitRefreshEvent restarts paging at 0, so the next response replaces the whole
		// list rather than appending.
		mStart = 0;
		postRequest();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
