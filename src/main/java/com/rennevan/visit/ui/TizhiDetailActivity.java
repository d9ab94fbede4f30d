/*
 * Shows one result, passed in the result extra, as a title, with a summary line chosen by whether
 * that result equals one fixed value, and a list of detail rows loaded by a GET request for the
 * tid extra. The reply arrives on onEventMainThread, which replaces mData and refreshes the
 * adapter only for a successful, non-empty reply posted by this class; pull-down repeats the same
 * request. Tapping the summary opens the main activity with ACTION_TIZHI_FORWARD_TO_TAB_WENZHEN as
 * its intent action. Tapping a row opens TizhiIntroActivity with that row's tzname and tztype.
 */
package com.rennevan.visit.ui;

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
import com.rennevan.visit.adapters.TizhiDetailAdapter;
import com.rennevan.visit.http.responseBean.TizhiDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class TizhiDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_tizhi_title;
	private TextView tv_tizhi_summary;
	private ListView doctor_listview;
	private TizhiDetailAdapter mAdapter;
	
	private String result;
	private int tid;
	private List<TizhiDetailResponseBean.TizhiDetailInternalResponseBean1> mData = new ArrayList<TizhiDetailResponseBean.TizhiDetailInternalResponseBean1>();
	/**
	 * Intent action set on the VisitMainActivity intent when the summary is tapped.
	 */
	public final static String ACTION_TIZHI_FORWARD_TO_TAB_WENZHEN = "ACTION_TIZHI_FORWARD_TO_TAB_WENZHEN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tizhi_detail, "体质明细");

		result = this.getIntent().getStringExtra("result");
		// A missing tid extra becomes -1 and is still sent as tid=-1.
		tid = this.getIntent().getIntExtra("tid", -1);
		
		initView();
		postRequest();
		
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		tv_tizhi_title = (TextView) findViewById(R.id.tv_tizhi_title);
		// A missing result extra shows as null inside the brackets, since string concatenation
		// turns a null reference into the text null.
		tv_tizhi_title.setText("「" +result + "」");
		
		tv_tizhi_summary = (TextView) findViewById(R.id.tv_tizhi_summary);
		// Calling equals on the literal means a null result falls through to the second message
		// instead of throwing.
		if ("平和质".equals(result)) {
			tv_tizhi_summary.setText("体质情况很好，继续保持，😄");
		} else {
			tv_tizhi_summary.setText("体质情况不是很好，找个医生咨询一下。>>");
		}
		tv_tizhi_summary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TizhiDetailActivity.this, VisitMainActivity.class);
				intent.setAction(ACTION_TIZHI_FORWARD_TO_TAB_WENZHEN);
				startActivity(intent);
			}
		});
		
		mAdapter = new TizhiDetailAdapter(this , mData);
		doctor_listview.setAdapter(mAdapter);
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// One is subtracted from the clicked position to step past the row the
				// pull-to-refresh list places before the data, so the first data row reads mData
				// index 0.
				TizhiDetailResponseBean.TizhiDetailInternalResponseBean1 bean =  mData.get(arg2-1);
				Intent intent = new Intent(TizhiDetailActivity.this, TizhiIntroActivity.class);
				intent.putExtra("name", bean.tzname);
				intent.putExtra("tztype", bean.tztype);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void postRequest() {
		mHttpExecutor.executeGetRequest(APIProtocol.USER_TIZHI_RESULT_DETAIL_URL + "?tid=" + tid, TizhiDetailResponseBean.class, this, null);
	}
	
	public void onEventMainThread(TizhiDetailResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			if (event.data != null) {
				// A null or empty details list leaves the current rows unchanged.
				if (event.data.details != null && !event.data.details.isEmpty()) {
					mData.clear();
					mData.addAll(event.data.details);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	/**
	 * Pull-down re-sends the same tid request; pull-up does nothing.
	 */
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
