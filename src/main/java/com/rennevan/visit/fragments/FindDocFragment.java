/*
 * Lists doctors page by page: doc users see their team list and pat users the general doctor list,
 * chosen from the user type on each request. Requests carry start, size and uid, and responses
 * coming back through EventBus either replace or extend mData according to mStart. A
 * ChangeTeamEvent makes doc users reload the team list from the first page.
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
import com.rennevan.visit.adapters.DoctorAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.ChangeTeamEvent;
import com.rennevan.visit.http.responseBean.DoctorListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.DoctorDetailActivity;
import com.rennevan.visit.ui.VisitMainActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class FindDocFragment extends BaseFragment implements View.OnClickListener {
	private DoctorAdapter mAdapter;
	private static final int PAGE_SIZE = 10;
	/**
	 * Offset sent as start; zero means the next response replaces the list.
	 */
	private int mStart;
	private List<DoctorListResponseBean.DoctorItemBean> mData = new ArrayList<DoctorListResponseBean.DoctorItemBean>();
	private ListView doctor_listview;
	private TextView tv_title;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor);
		EventBus.getDefault().register(this);
		initView();
		postRequest();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_name);
		String title = "";
		// Users of any other type get an empty title.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			title = getString(R.string.tab_team);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			title = getString(R.string.tab_find_doc);
		}
		tv_title.setText(title);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Doc users can only pull down to reload; pat users can also pull up to load the next
		// page.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new DoctorAdapter(getActivity(), mData);
		doctor_listview.setAdapter(mAdapter);
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh header occupies the first row
				DoctorListResponseBean.DoctorItemBean info = mData.get(position - 1);
				String uid = info.uid;
				Intent it = new Intent(getActivity(), DoctorDetailActivity.class);
				it.putExtra("uid", uid);
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * With mStart at 10 and a pat user, the URL reads DOCTOR_LIST?start=10&size=10&uid=<current
	 * uid>.
	 */
	private void postRequest() {
		String baseUrl = "";
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			baseUrl = APIProtocol.DOC_TEAM_LIST_URL;
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			baseUrl = APIProtocol.DOCTOR_LIST;
		}
		((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(
				new StringBuilder(baseUrl).append("?start=").append(mStart).append("&size=").append(PAGE_SIZE).append("&uid=").append(VisitApp.getUserInfo().getUid()).toString(),
				DoctorListResponseBean.class, this, null);
	}

	/**
	 * Only doc users react; resetting mStart first makes the request ask for the first page and
	 * the response replace the list.
	 */
	public void onEventMainThread(ChangeTeamEvent event) {
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mStart = 0;
			((VisitMainActivity) getActivity()).mHttpExecutor
					.executeGetRequest(
							new StringBuilder(APIProtocol.DOC_TEAM_LIST_URL)
									.append("?start=").append(mStart)
									.append("&size=").append(PAGE_SIZE).append("&uid=").append(VisitApp.getUserInfo().getUid()).toString(),
							DoctorListResponseBean.class, this, null);
		}
	}

	/**
	 * Only responses whose posterClass is this class and whose status is 0 are used; each advances
	 * mStart by PAGE_SIZE, giving 10, 20, 30 after three pages.
	 */
	public void onEventMainThread(DoctorListResponseBean response) {
		if (response != null
				&& response.requestParams.posterClass == getClass()
				&& response.status == 0) {
			if (mStart == 0) {
				mData.clear();
			}
			mData.addAll(response.data);
			mAdapter.notifyDataSetChanged();
			mStart += PAGE_SIZE;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering stops EventBus from delivering events to a destroyed fragment.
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
			// Pull-up keeps mStart, so the next page is appended.
			if("pat".equals(VisitApp.getUserInfo().getType())){
			postRequest();
			}
		}
	}
}
