/*
 * Shows a paged, pull-to-refresh list of records for one patient, whose uid and bdocuid come from
 * the hosting PatientDetailMainActivity, so that activity must be the host. onCreate builds the
 * view, registers on EventBus and requests the first page. Each matching BlListResponseBean
 * replaces or extends mData and advances mStart. Pull-down and AddCaseEvent reset mStart to 0 so
 * the list reloads from the top. Tapping a row opens CasePreviewActivity for its mdetailid, and
 * the person icon opens the patient's info screen.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.BlglListAdapter;
import com.rennevan.visit.eventbus.AddCaseEvent;
import com.rennevan.visit.http.responseBean.BlListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.CasePreviewActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class BlglFragment extends BaseFragment implements View.OnClickListener {


	/**
	 * Offset of the next page to request; when it is 0, the next response replaces the list
	 * instead of appending to it.
	 */
	private int mStart;
	private static final int PAGE_SIZE = 10;

	private ListView listview;

	/**
	 * Backing list shared with the adapter; it is changed in place, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<BlListResponseBean.BlListInternalResponseBean> mData = new ArrayList<BlListResponseBean.BlListInternalResponseBean>();

	private BlglListAdapter mAdapter;
	private String uid;
	private String bdocuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks views up in the content view, so the layout must exist first.
		// Registration comes before postRequest so this fragment is subscribed when the response
		// is posted.
		setContentView(R.layout.fragment_doctor1);
		
		uid = ((PatientDetailMainActivity)getActivity()).getUid();
		bdocuid = ((PatientDetailMainActivity)getActivity()).getBdocuid();
		EventBus.getDefault().register(this);
		initView();
		postRequest();
	}


	private void initView() {
		findViewById(R.id.topLayout).setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new BlglListAdapter(getActivity(), mData);
		listview.setAdapter(mAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 of the refreshable list is the pull-to-refresh header row, so
				// position 1 maps to mData index 0.
				BlListResponseBean.BlListInternalResponseBean bean = mData.get(position-1);
				Intent intent = new Intent(getActivity(),CasePreviewActivity.class);
				intent.putExtra("mdetailid", bean.mdetailid);
				startActivity(intent);
			}
			
		});
		
		// 点击查看患者资料
		findViewById(R.id.person_iv).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),PatientInfoDetailActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("bdocuid", bdocuid);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onClick(View v) {

	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}
	}

	/**
	 * Builds the query from mStart and PAGE_SIZE, e.g. start=20&size=10 for the third page.
	 * Passing this as poster lets responses and status events be matched back by class.
	 */
	private void postRequest() {
		((PatientDetailMainActivity) getActivity())
				.mHttpExecutor
				.executeGetRequest(
						APIProtocol.TEAM_DOC_GET_BL_LIST_URL + "?start="
								+ mStart + "&size=" + PAGE_SIZE + "&patuid="
								+ uid + "&bdocuid=" + bdocuid,
						BlListResponseBean.class, this, null);
	}

	public void onEventMainThread(BlListResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass == getClass() && event.status == 0) {
			// An empty first page clears the list and shows a no-content toast instead of keeping
			// stale rows.
			if ((event.data == null || event.data.isEmpty()) && mStart == 0) {
				ToastFactory.showToast(getActivity(), "暂无内容");
				mData.clear();
				mAdapter.notifyDataSetChanged();
				return;
			}
			if (mStart == 0) {
				mData.clear();
			}
			if (event.data != null) {
				mData.addAll(event.data);
			}
			mAdapter.notifyDataSetChanged();
			// Stepping by PAGE_SIZE after each accepted page gives offsets 0, 10, 20 and so on for
			// the next pull-up.
			mStart += PAGE_SIZE;
		}
	}

	public void onEventMainThread(AddCaseEvent event){
		mStart = 0;
		postRequest();
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
