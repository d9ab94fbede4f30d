/*
 * Lists the teams the current user manages. It requests them with the user's uid on create and on
 * pull down, and each successful response replaces the contents of mData in place. Tapping a team
 * opens TeamMemberActivity with its name and tkey.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.TeamManageListAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.TeamManageListResponseBean;
import com.rennevan.visit.http.responseBean.TeamManageListResponseBean.TeamManageListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的管辖团队列表
 * 
 */
@SuppressLint("CutPasteId")
public class TeamManageActivity extends BaseActivity implements OnClickListener{

	private TextView tv_title;
	private ListView doctor_listview;
	private TeamManageListAdapter mAdapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never reassigned.
	 */
	private List<TeamManageListInternalResponseBean> mData = new ArrayList<TeamManageListInternalResponseBean>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor_all, "我的管辖");
		initView();
		postRequest();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new TeamManageListAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);
		doctor_listview.setOnItemClickListener(new OnItemClickListener() {//跳转至团队成员页面
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions from the pull-to-refresh ListView count its header row first, so
				// position 1 maps to mData index 0.
				TeamManageListInternalResponseBean bean = mData.get(arg2-1);
				String tkey = bean.tkey;
				Intent intent = new Intent(TeamManageActivity.this,TeamMemberActivity.class);
				// A team without a tkey opens nothing.
				if(!TextUtils.isEmpty(tkey)){
					intent.putExtra("teamname", bean.tname);
					intent.putExtra("tkey", tkey);
					startActivity(intent);
				}
			}
		});
	}

	class MyOnRefreshListener implements OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}

	@Override
	public void onClick(View view) {
	}

	private void postRequest() {
		// E.g. uid 42 gives TEAM_ZDETAIL_URL?docuid=42.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_ZDETAIL_URL+"?docuid="+VisitApp.getUserInfo().getUid(),
				TeamManageListResponseBean.class, this, null);
	}


	public void onEventMainThread(TeamManageListResponseBean response) {
		if (response != null && response.requestParams.posterClass == getClass()) {
			// A non-zero status keeps the current list; null data with status 0 empties it.
			if (response.status == 0) {
				mData.clear();
				if (response.data != null) {
					mData.addAll(response.data);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
