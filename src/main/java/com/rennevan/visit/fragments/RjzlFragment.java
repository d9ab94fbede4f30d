/*
 * Shows one patient's records in an expandable list, using the patient uid and bdocuid taken from
 * the host PatientDetailMainActivity. The list is fetched by patient uid in onCreate, again on
 * pull-down, and again whenever a RefreshJitoutongEvent is posted. Each reply fills the shared
 * cardHolderList that the adapter reads, and every group is then expanded. Tapping a child opens
 * JitoutongListActivity for that entry, and the person icon opens the patient's details.
 */
package com.rennevan.visit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennevan.visit.adapters.TTMainListExpandAdapter;
import com.rennevan.visit.eventbus.RefreshJitoutongEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.TTMainListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.JitoutongListActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RjzlFragment extends NewBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ExpandableListView mCardExpandListView;
	private TTMainListExpandAdapter mAdapter;
	private List<TTMainListResponseBean.TTMainListInternalResponseBean> cardHolderList = new ArrayList<TTMainListResponseBean.TTMainListInternalResponseBean>();
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private String uid,bdocuid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The host must be PatientDetailMainActivity, or these casts throw.
		uid = ((PatientDetailMainActivity)getActivity()).getUid();
		bdocuid = ((PatientDetailMainActivity)getActivity()).getBdocuid();
		// The layout is set before initView, which looks up its views, and the request is sent
		// after it, so the adapter exists when the reply arrives.
		setContentView(R.layout.layout_rjzl);
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.RECORD_LIST_TT_URL + "?patuid="+uid, TTMainListResponseBean.class, this, null);
	}
	
	public void onEventMainThread(TTMainListResponseBean event) {
		// Only replies to this fragment's own requests are handled, because every subscriber gets
		// the event.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				List<TTMainListResponseBean.TTMainListInternalResponseBean> list = event.data;
				// An empty or failed reply leaves the earlier list in place.
				if (list != null && !list.isEmpty()) {
					cardHolderList.clear();
					cardHolderList.addAll(list);
					// Every group is expanded, and group clicks are consumed below, so the groups
					// stay open.
					for (int i=0; i<cardHolderList.size(); i++)  
					    mCardExpandListView.expandGroup(i); 
					mAdapter.notifyDataSetChanged();
				}
			} 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if (requestStatusEvent.requestParams.posterClass == getClass()) {
			switch (requestStatusEvent.requestStatus) {
			// Statuses 1 and 2 end the pull-down animation; this fragment opens no loading dialog
			// for status 0.
			case 1:
			case 2:
				if (mRefreshExpandListView != null) {
					mRefreshExpandListView.onRefreshComplete();
				}
				break;
			}
		}
	}
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.RECORD_LIST_TT_URL+ "?patuid="+uid, TTMainListResponseBean.class, RjzlFragment.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}
	
	public void onEventMainThread(RefreshJitoutongEvent event) {
		// Reloads the list when another screen signals that this patient's records changed.
		mHttpExecutor.executeGetRequest(APIProtocol.RECORD_LIST_TT_URL+ "?patuid="+uid, TTMainListResponseBean.class, RjzlFragment.this, null);
	}
		
	private void initView() {
		mRefreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.cardholder_listview);
		mRefreshExpandListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshExpandListView.setOnRefreshListener(new MyOnRefreshListener());
		mCardExpandListView = mRefreshExpandListView.getRefreshableView();
		mCardExpandListView.setGroupIndicator(null);
		mAdapter = new TTMainListExpandAdapter(getActivity(), cardHolderList);
		mCardExpandListView.setAdapter(mAdapter);
		
		mCardExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		mCardExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View clickView,
					int groupPosition, int childPosition, long id) {
				// Children come from each group's data list, not from a flat list.
				TTMainListResponseBean.TTMainListInternalResponseBean1 friend = cardHolderList.get(groupPosition).data.get(childPosition);
				if(friend!=null){
					Intent intent = new Intent(getActivity(),JitoutongListActivity.class);
					intent.putExtra("fromdoc", true);
					intent.putExtra("canedit", friend.status!=2);//状态为2时不能编辑
					intent.putExtra("tid", friend.tid);
					startActivity(intent);
				}
				return false;
			}
		});
		
		findViewById(R.id.person_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PatientInfoDetailActivity.class);
				intent.putExtra("uid", uid);  
				intent.putExtra("bdocuid", bdocuid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onClick(View v) {
	}

}
