/*
 * Shows the items for one category passed in the "detail" extra: a header shows the category's
 * name and description, and a GET request keyed by gxkey loads the list. onCreate needs its order,
 * because initHeaderView adds to the listview that initView sets up, and the request is sent last.
 * Each YfFilterResponseBean for this class replaces mData, and pulling down sends the same request
 * again. Tapping an item opens YfDetailActivity with that item.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.YfRecommendAdapter;
import com.rennevan.visit.http.responseBean.YfFilterResponseBean;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class YfFilterActivity extends BaseActivity{
	private ListView listview;
	private YfRecommendAdapter mAdapter;
	private List<YfItemListResponseBean.YfItemListInternalResponseBean> mData=new ArrayList<YfItemListResponseBean.YfItemListInternalResponseBean>();
	private int mStart;
	private static final int PAGE_SIZE=30;
	YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean bean;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is needed at once for the title, the header and the request URL.
		this.bean=(YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean) this.getIntent().getSerializableExtra("detail");
		setContentView(R.layout.layout_yf_filter,this.bean.gxname);
		initView();
		initHeaderView();
		addListener();
		postRequest();
	}
	public void onEventMainThread(YfFilterResponseBean response) {
		if (response != null && response.requestParams.posterClass == getClass()&&response.status == 0) {
			if(response.data!=null){
				mData.clear();
				// Clearing first means a pull-down refresh replaces the rows instead of adding
				// duplicates.
				mData.addAll(response.data.yfdetails);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// Only pull-down refresh is enabled, and the pull-up callback does nothing.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new YfRecommendAdapter(this, mData);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two positions are treated as header rows, so position 2 maps to mData
				// index 0 and position 5 to index 3, while taps on lower positions are ignored.
				if(position>=2){
					YfItemListResponseBean.YfItemListInternalResponseBean bean=mData.get(position-2);
					Intent intent=new Intent(YfFilterActivity.this,YfDetailActivity.class);
					intent.putExtra("yfdetail", bean);
					startActivity(intent);	
				}
			}
		});
	}
	private void initHeaderView() {
		View headerView=LayoutInflater.from(this).inflate(R.layout.layout_yf_filter_header, null);
		TextView title_tv=(TextView) headerView.findViewById(R.id.title_tv);
		TextView summary_tv=(TextView) headerView.findViewById(R.id.summary_tv);
		title_tv.setText(bean.gxname);
		summary_tv.setText(bean.descs);
		listview.addHeaderView(headerView);
	}
	private void addListener() {
		
	}
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			
			
		}
		
	}
	private void postRequest() {
		// Fetches the whole list for the category's gxkey in one request, without start or size
		// parameters.
		mHttpExecutor.executeGetRequest(new StringBuilder().append(APIProtocol.TJYF_GXKIND_SIGNAL_URL).
				append("?gxkey=").append(bean.gxkey).toString(), YfFilterResponseBean.class, this, null);
	}
}
