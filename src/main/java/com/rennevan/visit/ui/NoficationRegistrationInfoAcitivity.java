/*
 * Lists the signed-in user's registration notifications in a pull-to-refresh list. onCreate and
 * each pull-down send the same GET for the first PAGE_SIZE entries. The response handler clears
 * and refills the list, so each successful reply replaces the whole list with that first page.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.NotiRegistrationAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.NotificationRegistrationResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NoficationRegistrationInfoAcitivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as size with start fixed at 0, so only the first 10 entries are ever requested.
	 */
	private static final int PAGE_SIZE = 10;
	private ListView listview;
	private NotiRegistrationAdapter mAdapter;
	/**
	 * Passed to the adapter and changed in place rather than replaced.
	 */
	private List<NotificationRegistrationResponseBean.NotificationRegistrationInternResponseBean> mData= new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_noti_registration, "挂号通知");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.NOTI_REGISTRATION_INFO+"?start=0&size="+ PAGE_SIZE +"&uid="+ VisitApp.getUserInfo().getUid(), NotificationRegistrationResponseBean.class,this,null);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Ignores replies posted for other classes or with a non-zero status. Clearing before addAll
	 * keeps a refresh from duplicating entries.
	 */
	public void onEventMainThread(NotificationRegistrationResponseBean notiRegistration) {
		if (notiRegistration != null && notiRegistration.requestParams.posterClass == getClass()) {
			if (notiRegistration.status == 0) {
				mData.clear();
				mData.addAll(notiRegistration.data);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pull-down is enabled, which matches the empty onPullUpToRefresh.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new NotiRegistrationAdapter(this,mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
			}
		});
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.NOTI_REGISTRATION_INFO+"?start=0&size="+ PAGE_SIZE +"&uid="+ VisitApp.getUserInfo().getUid(), NotificationRegistrationResponseBean.class,NoficationRegistrationInfoAcitivity.this,null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters from the default EventBus before the base teardown, so no more
		// onEventMainThread calls reach this activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
