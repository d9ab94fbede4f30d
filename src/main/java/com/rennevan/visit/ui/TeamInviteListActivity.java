/*
 * Lists team applications in a pull-to-refresh list. The list loads on create and on pull down
 * from the top, and each successful response replaces the contents of mData in place and refreshes
 * the adapter. An empty or missing list also posts DismissWarnEvent. A successful
 * NewBaseResponseBean for the audit or unaudit URL shows a toast and reloads the list.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.TeamInviteListAdapter;
import com.rennevan.visit.eventbus.DismissWarnEvent;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.TeamInviteListResponseBean;
import com.rennevan.visit.http.responseBean.TeamInviteListResponseBean.TeamInviteListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请列表
 * 
 */
@SuppressLint("CutPasteId")
public class TeamInviteListActivity extends BaseActivity implements OnClickListener{

	private TextView tv_title;
	private ListView doctor_listview;
	private TeamInviteListAdapter mAdapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never reassigned.
	 */
	private List<TeamInviteListInternalResponseBean> mData = new ArrayList<TeamInviteListResponseBean.TeamInviteListInternalResponseBean>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor_all, "申请列表");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_INVITE_DETAIL_URL,
				TeamInviteListResponseBean.class, this, null);
	}

	public void onEventMainThread(TeamInviteListResponseBean response) {
		if (response != null && response.requestParams.posterClass == getClass()) {
			if (response.status == 0) {
				// Clearing first makes a reload replace rather than append; null data still
				// empties the list.
				mData.clear();
				if (response.data != null) {
					mData.addAll(response.data);
				}
				mAdapter.notifyDataSetChanged();
				// Posted whenever no applications remain.
				if (response.data == null || response.data.isEmpty()) {
					EventBus.getDefault().post(new DismissWarnEvent());
				}
			}
		}
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pull-from-start is enabled; onPullUpToRefresh is left empty.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new TeamInviteListAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);
	}

	class MyOnRefreshListener implements OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// The same request as onCreate, so the response is handled by onEventMainThread above.
			mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_INVITE_DETAIL_URL,
			TeamInviteListResponseBean.class, TeamInviteListActivity.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Only responses for this class are handled, and only for the two audit URLs; a non-zero
	 * status does nothing.
	 */
	public void onEventMainThread(NewBaseResponseBean newBaseResponseBean) {
		if (newBaseResponseBean != null
				&& newBaseResponseBean.requestParams.posterClass == getClass()) {
			if (newBaseResponseBean.requestParams.url
					.equals(APIProtocol.TEAM_INVITE_UNAUDIT_URL)) {
				if (newBaseResponseBean.status == 0) {
					ToastFactory.showToast(getApplicationContext(), "审核成功");
					// Reloading after a successful audit makes the list reflect the server's
					// current state.
					mHttpExecutor.executeGetRequest(
							APIProtocol.TEAM_DOC_INVITE_DETAIL_URL,
							TeamInviteListResponseBean.class, this, null);
				}
			}
			if (newBaseResponseBean.requestParams.url
					.equals(APIProtocol.TEAM_INVITE_AUDIT_URL)) {
				if (newBaseResponseBean.status == 0) {
					ToastFactory.showToast(getApplicationContext(), "审核成功");
					mHttpExecutor.executeGetRequest(
							APIProtocol.TEAM_DOC_INVITE_DETAIL_URL,
							TeamInviteListResponseBean.class, this, null);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
