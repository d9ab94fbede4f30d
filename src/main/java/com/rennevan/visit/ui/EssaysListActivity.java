/*
 * Shows the essay timeline as an expandable list of groups. The list is fetched from
 * ESSAYS_MAIN_URL when the screen is created and again on each pull-down. Responses and
 * request-status events arrive through onEventMainThread overloads and are ignored unless their
 * posterClass is this class. A successful, non-empty answer replaces cardHolderList, which the
 * adapter reads directly, and expands every group, while a DeleteEssaysEvent removes the matching
 * child entry in place. Toolbar icons open the search, picture-stream and editor screens, and
 * tapping a child opens its detail screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennevan.visit.adapters.EssaysListExpandAdapter;
import com.rennevan.visit.eventbus.DeleteEssaysEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.EssaysListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

public class EssaysListActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mCardExpandListView;
	private List<EssaysListResponseBean.EssaysListInternalResponseBean> cardHolderList=new ArrayList<EssaysListResponseBean.EssaysListInternalResponseBean>();
	private EssaysListExpandAdapter mAdapter;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_essays_list,"时间轴");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_MAIN_URL,
				EssaysListResponseBean.class, this, null);
	}


	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		// Several screens share the same event stream, so only requests posted by this class are
		// handled here.
		if (requestStatusEvent.requestParams.posterClass == getClass()) {
			switch (requestStatusEvent.requestStatus) {
			// Status 0 shows the loading dialog; 1 and 2 both close it and end the pull-to-refresh
			// animation.
			case 0:
				showLoadingDialog();
				break;
			case 1:
			case 2:
				closeLoadingDialog();
				if (mRefreshExpandListView != null) {
					mRefreshExpandListView.onRefreshComplete();
				}
				break;
			}
		}
	}

	
	public void onEventMainThread(EssaysListResponseBean bean) {
		// Only status 0 counts as success; any other status leaves the current list untouched.
		if (bean!=null&&bean.requestParams.posterClass == getClass() && bean.status == 0) {
			List<EssaysListResponseBean.EssaysListInternalResponseBean> data=bean.data;
			// A null or empty answer keeps the groups already shown instead of clearing them.
			if (data != null&&!data.isEmpty()) {
				cardHolderList.clear();
				cardHolderList.addAll(data);
				// Every group is expanded, and together with the group click handler below they
				// stay open.
				for(int i = 0; i < cardHolderList.size(); i++) {
					mCardExpandListView.expandGroup(i);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void initView() {
		searchBt.setVisibility(View.VISIBLE);
		searchBt.setOnClickListener(this);

		mRefreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.cardholder_listview);

		mRefreshExpandListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mRefreshExpandListView.setOnRefreshListener(new MyOnRefreshListener());
		mCardExpandListView = mRefreshExpandListView.getRefreshableView();
		mCardExpandListView.setGroupIndicator(null);

		mAdapter = new EssaysListExpandAdapter(this, cardHolderList);
		mCardExpandListView.setAdapter(mAdapter);
		mCardExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so the user cannot collapse a group.
				return true;
			}
		});
		mCardExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Children are read from cardHolderList by the positions the list reports, so that
				// list and the adapter's data must stay the same object.
				EssaysListResponseBean.EssaysListInternalResponseBean1 friend = cardHolderList.get(groupPosition).data.get(childPosition);
				if (friend != null) {
					Intent intent = new Intent(EssaysListActivity.this, EssaysDetailActivity.class);
					intent.putExtra("esid", friend.id);
					startActivity(intent);
				}
				return false;
			}
		});
		findViewById(R.id.pic_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, EssaysPicStreamActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EssaysEditActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		findViewById(R.id.more_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			 // A pull-down repeats the initial request; the refresh animation ends when the status
			 // event reaches case 1 or 2.
			 mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_MAIN_URL,
				EssaysListResponseBean.class, EssaysListActivity.this, null);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBt:
			Intent intent = new Intent(mContext, EssaysSearchActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;

		}
	}
	
	public void onEventMainThread(DeleteEssaysEvent event) {
		for (EssaysListResponseBean.EssaysListInternalResponseBean searchCardIb : cardHolderList){
			for(EssaysListResponseBean.EssaysListInternalResponseBean1 bean:searchCardIb.data){
				// The inner loop stops right after the removal, so the list it iterates over is
				// never changed while the loop goes on; each group loses at most one entry with
				// this id.
				if(bean.id==event.id){
					searchCardIb.data.remove(bean);
					break;
				}
			}
		}
		// Every list screen shows the groups of the same answer, so the one that removed the
		// entry may be another; each one refreshes.
		mAdapter.notifyDataSetChanged();
	}
}
