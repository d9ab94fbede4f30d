/*
 * Shows a list of doctors matching the search key and type passed in the launching intent.
 * onCreate reads the extras, connects a pull-to-refresh list to an adapter over mData, then posts
 * the search, and each pull down posts the same request again. The response arrives on the main
 * thread in onEventMainThread, which replaces the contents of mData and tells the adapter to
 * redraw. Tapping a row opens the doctor detail screen with that doctor's uid and name.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.FamousDoctorAllAdapter;
import com.rennevan.visit.http.requestBean.SearchResultRequestBean;
import com.rennevan.visit.http.responseBean.FamousDocAllListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class DocSearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;

	private ListView doctor_listview;
	private String skey;
	private String stype;

	/**
	 * Handed to the adapter once in initView and afterwards only changed in place with clear and
	 * addAll, never reassigned.
	 */
	private List<FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean> mData = new ArrayList<FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean>();

	private FamousDoctorAllAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctor_all, "搜索结果");
		skey = getIntent().getStringExtra("skey");
		stype = getIntent().getStringExtra("stype");

		// A missing stype extra becomes an empty string so the request bean does not carry null
		// for the type; skey gets no such default.
		if (TextUtils.isEmpty(stype)) {
			stype = "";
		}
		initView();
		postRequest();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pull-down is enabled, which matches MyOnRefreshListener, where only
		// onPullDownToRefresh does any work.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new FamousDoctorAllAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);

		doctor_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// position 0 is the pull-to-refresh header
						FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean bean = mData
								.get(arg2 - 1);
						String uid = bean.docuid;
						Intent intent = new Intent(DocSearchResultActivity.this,
								NewDocInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("docname", bean.docname);
						startActivity(intent);
					}
				});

	}

	@Override
	public void onClick(View v) {

	}

	private void postRequest() {
		SearchResultRequestBean s = new SearchResultRequestBean();
		s.skey = skey;
		s.stype = stype;
		mHttpExecutor.executePostRequest(APIProtocol.FAMOUS_COMMEND_SEARCHRESULT_URL,
				s, FamousDocAllListResponseBean.class, this, null);
	}

	public void onEventMainThread(FamousDocAllListResponseBean event) {
		// Responses of this bean type posted by other screens are ignored by comparing the poster
		// class. Only status 0 is handled, and any other status leaves the list as it was.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data == null || event.data.isEmpty()) {
					ToastFactory.showToast(getApplicationContext(), "搜索结果为空");
				}
				// The list is cleared even when data is empty or null, so an empty search wipes
				// the previous results after the toast is shown.
				mData.clear();
				if (event.data != null) {
					mData.addAll(event.data);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
