/*
 * Shows a list of process introduction items fetched from the server. onCreate builds the list
 * view over mData through ProcessAdapter and then requests the items; the reply appends them to
 * that same list and refreshes the adapter.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.ProcessAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.ProcessResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import java.util.ArrayList;
import java.util.List;

public class ProcessActivity extends BaseActivity{
	/**
	 * Shared with ProcessAdapter, so rows added here appear after notifyDataSetChanged.
	 */
	private List<ProcessResponseBean.ProcessItemBean> mData = new ArrayList<ProcessResponseBean.ProcessItemBean>();
	private ListView process_listview;
	private ProcessAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_process,getString(R.string.title_process));
		mContext = this;
		setSwipeBackEnable(false);
		initViews();
		addListener();
		
		doGetGhProcess();
	}

	private void initViews(){
		title_right_tv.setVisibility(View.GONE);
		
		process_listview = (ListView) findViewById(R.id.process_listview);
		mAdapter = new ProcessAdapter(mContext, mData);
		process_listview.setAdapter(mAdapter);
	}
	
	private void addListener(){
		
	}
	
	private void doGetGhProcess(){
		VisitApp.getInstance().httpExecutor.executeGetRequest(APIProtocol.GH_PROCESSINTRO_URL, ProcessResponseBean.class, this, null);
	}
	
	public void onEventMainThread(ProcessResponseBean event){
		if(event==null||event.requestParams.posterClass!=getClass())
			return;
		
		// A non-zero status shows the server's statusText and leaves the list unchanged.
		if(event.status!=0){
			ToastFactory.showToast(this, event.statusText);
		}else{
			// Appends rather than replaces, so each successful reply adds to the rows already
			// shown.
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
		}
	}

}
