/*
 * Lists doctors in a pull-to-refresh list whose source depends on the user type. For "doc" it
 * loads the team list with pull-down only; for "pat" it loads the doctor list with pull-down and
 * pull-up paging. postRequest builds the GET URL from mStart, PAGE_SIZE and uid. The
 * DoctorListResponseBean handler clears mData when mStart is 0, appends the page and advances
 * mStart. A ChangeTeamEvent reloads the team list's first page for doc users, and tapping a row
 * opens DoctorDetailActivity with that doctor's uid.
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
import com.rennevan.visit.adapters.DoctorAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.ChangeTeamEvent;
import com.rennevan.visit.http.responseBean.DoctorListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class MyTeamActivity extends BaseActivity implements View.OnClickListener {
	private ListView doctor_listview;
	private DoctorAdapter mAdapter;
	private List<DoctorListResponseBean.DoctorItemBean> mData = new ArrayList<DoctorListResponseBean.DoctorItemBean>();
	private static final int PAGE_SIZE = 10;
	/**
	 * Offset of the next page. A value of 0 makes the next successful response replace mData
	 * instead of appending to it.
	 */
	private int mStart;

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only "doc" and "pat" set a mode; any other type keeps the view's existing mode.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new DoctorAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one above mData indexes, so position 1 maps to mData.get(0).
				DoctorListResponseBean.DoctorItemBean data = mData.get(position - 1);
				String uid = data.uid;
				Intent intent = new Intent(MyTeamActivity.this,
						DoctorDetailActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_team, "我的团队");
		initView();
		postRequest();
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
			// Zeroing mStart makes the handler clear the list before adding the reloaded page.
			mStart = 0;
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase refreshView) {
			// Only patients page further; for doc users PULL_FROM_START has already disabled
			// pull-up.
			if ("pat".equals(VisitApp.getUserInfo().getType())) {
				postRequest();
			}
		}
	}

	private void postRequest() {
		// For a type other than doc or pat the URL stays empty, so the request carries only the
		// query string.
		String url = "";
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			url = APIProtocol.DOC_TEAM_LIST_URL;
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			url = APIProtocol.DOCTOR_LIST;
		}
		mHttpExecutor.executeGetRequest(url + "?start=" + mStart + "&size="
				+ PAGE_SIZE + "&uid=" + VisitApp.getUserInfo().getUid(),
				DoctorListResponseBean.class, this, null);
	}

	/**
	 * Sends the same request as postRequest for a doc user, restarting at offset 0 so the team
	 * list is rebuilt. Other user types ignore this event.
	 */
	public void onEventMainThread(final ChangeTeamEvent event) {
		if("doc".equals(VisitApp.getUserInfo().getType())){
			mStart = 0;
			mHttpExecutor.executeGetRequest(APIProtocol.DOC_TEAM_LIST_URL
					+ "?start=" + mStart + "&size=" + PAGE_SIZE + "&uid="
					+ VisitApp.getUserInfo().getUid(),
					DoctorListResponseBean.class, this, null);
		}
	}

	public void onEventMainThread(final DoctorListResponseBean event) {
		if (event == null)
			return;
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// Checked before mStart advances. With mStart 0, the first page replaces the old
				// rows; mStart then becomes 10, so the next pull-up page is appended.
				if (mStart == 0) {
					mData.clear();
				}
				mPullToRefreshListView.onRefreshComplete();
				mData.addAll(event.data);
				mAdapter.notifyDataSetChanged();
				mStart += PAGE_SIZE;
			}
		}
	}

}
