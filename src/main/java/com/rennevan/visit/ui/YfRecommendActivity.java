/*
 * Shows a pull-to-refresh list of recommended formula items under a header of clickable labels,
 * loading both through two GET requests. onCreate builds the list, inflates the label header,
 * wires the search box, then posts the requests, and a pull-down posts them again. Responses come
 * back as beans through the two onEventMainThread handlers, which act only on beans whose request
 * was posted by this class and whose status is 0. The item handler refills mData, the list shared
 * with the adapter, and the label handler rebuilds the LabelsView, where each label opens the
 * filter screen with its bean.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.YfRecommendAdapter;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean.YfItemListInternalResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class YfRecommendActivity extends BaseActivity {

	private LinearLayout mSearchLayout;
	/**
	 * Backing list shared by reference with mAdapter; the handlers change it in place and then
	 * notify the adapter, so it must not be reassigned.
	 */
	private List<YfItemListInternalResponseBean> mData = new ArrayList<YfItemListInternalResponseBean>();
	private int mStart;
	private final static int PAGE_SIZE = 30;
	private YfRecommendAdapter mAdapter;
	private ListView listview; 
	private LabelsView labelsView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yf_recommend, "名方");
		// Order matters: initHeaderView needs the listview set up in initView, and the requests go
		// out last so the handlers find the adapter and labelsView already in place.
		initView();
		initHeaderView();
		addListener();
		postRequest();
	}

	/**
	 * Replaces the whole item list on success; clearing first keeps a refresh from duplicating
	 * rows, and null data leaves the list empty but still notifies the adapter. A nonzero status
	 * keeps the old rows.
	 */
	public void onEventMainThread(YfItemListResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				mData.clear();
				if (event.data != null) {
					mData.addAll(event.data);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Rebuilds the labels only when the response has at least one entry, so an empty or failed
	 * response keeps the previous labels; removeAllViews runs first so a refresh does not append a
	 * second set.
	 */
	public void onEventMainThread(YfRecommendHeaderListResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				if(event.data != null && !event.data.isEmpty()){
					labelsView.removeAllViews();
					labelsView.setContent(event.data, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The clicked label's tag is read as its header bean and passed to the
							// filter screen under the key detail.
							YfRecommendHeaderListInternalResponseBean bean = (YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean) v.getTag();
							Intent mIntent = new Intent(YfRecommendActivity.this,YfFilterActivity.class);
							mIntent.putExtra("detail", bean);
							startActivity(mIntent);
						}
					});
					
				}
			}
		}
	}
	
	private void initView(){
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// Only pull-down is enabled, so onPullUpToRefresh is not triggered and the list is never
		// paged.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new YfRecommendAdapter(this, mData);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first two rows are header views
				if(position >= 2){
					// For example, position 2 maps to mData index 0.
					YfItemListInternalResponseBean bean = mData.get(position - 2);
					Intent mIntent = new Intent(YfRecommendActivity.this,YfDetailActivity.class);
					mIntent.putExtra("yfdetail", bean);
					startActivity(mIntent);
				}
			}
		});
		findViewById(R.id.sf_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(YfRecommendActivity.this,SfActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initHeaderView(){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_recommend_yf_header, null);
		labelsView = (LabelsView) view.findViewById(R.id.gx_tv);
		listview.addHeaderView(view);
	}
	
	private void addListener(){
		mSearchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YfRecommendActivity.this,YfSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void postRequest() {
		// Both requests pass this activity as poster with null options, and that poster is what
		// the handlers' posterClass check compares against.
		mHttpExecutor.executeGetRequest(APIProtocol.TJYF_PH_URL, YfItemListResponseBean.class, this, null);
		mHttpExecutor.executeGetRequest(APIProtocol.TJYF_GXKIND_URL, YfRecommendHeaderListResponseBean.class, this, null);
	}
	
	class MyOnRefreshListener implements OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// A pull-down reloads both the items and the labels.
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}

	}
}
