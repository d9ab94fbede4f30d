/*
 * Lists the current user's shake points and supports editing and deleting them. Tapping a row
 * opens PersonalInfoEdit2Activity with the row's content and id, and the title button opens it
 * empty to add one. A long press confirms, then posts a delete. Replies come as event-bus events
 * filtered by posterClass, and mData is shared with the adapter. A ChangeEditContentEvent carrying
 * the shake-point title triggers a reload.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.ShakePointListAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.ShakePoint;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;
import com.rennevan.visit.http.requestBean.DelShakePointRequestBean;
import com.rennevan.visit.http.responseBean.DelShakeResponseBean;
import com.rennevan.visit.http.responseBean.ShakePointListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ShakePointListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListview;
	private ShakePointListAdapter mAdapter;
	private List<ShakePoint> mData = new ArrayList<ShakePoint>();

	/**
	 * Only read in this class, so every request asks for items starting at 0.
	 */
	private int mStart = 0;
	private final int PAGE_SIZE = 30;

	/**
	 * Index in mData of the long-pressed row, or -1 before any long press. The delete reply
	 * removes this row.
	 */
	private int del_index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shakepoint, getString(R.string.title_shakepoint));
		initView();
		addListener();
		getShakePointList();
	}

	private void initView() {
		title_right_tv.setText("新增");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.shakepoint_pull_listview);
		// Pulling from either end runs the same full reload through the refresh listener.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListview = mPullToRefreshListView.getRefreshableView();
		mAdapter = new ShakePointListAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
	}

	private void addListener() {
		title_right_tv.setOnClickListener(this);
		mListview.setOnItemClickListener(this);
		mListview.setOnItemLongClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getShakePointList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No content or shakeid extras are sent, which distinguishes adding a new entry from
		// editing one.
		case R.id.title_right_tv:
			Intent it = new Intent();
			it.setClass(mContext, PersonalInfoEdit2Activity.class);
			it.putExtra("title", getString(R.string.edit_shakepoint));
			startActivity(it);
			break;
		}
	}

	private void getShakePointList() {
		StringBuilder url = new StringBuilder();
		url.append(APIProtocol.SHAKEPOINT_LIST);
		url.append("?");
		// With uid 7, for example, the query becomes "?uid=7&start=0&size=30".
		url.append("uid=").append(VisitApp.getUserInfo().getUid());
		url.append("&");
		url.append("start=").append(mStart);
		url.append("&");
		url.append("size=").append(PAGE_SIZE);
		mHttpExecutor.executeGetRequest(url.toString(), ShakePointListResponseBean.class, this, null);
	}

	private void shakePointDel(int id) {
		DelShakePointRequestBean requestBean = new DelShakePointRequestBean();
		requestBean.uid = VisitApp.getInstance().getUserInfo().getUid();
		requestBean.shakeid = id;
		mHttpExecutor.executePostRequest(APIProtocol.SHAKEPOINT_DEL, requestBean, DelShakeResponseBean.class, this, null);
	}

	public void onEventMainThread(ShakePointListResponseBean event) {
		if (null != event && event.requestParams.posterClass == getClass()) {
			// Each list reply replaces the whole list rather than appending to it;
			// onRefreshComplete then ends the pull indicator.
			mData.clear();
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	public void onEventMainThread(DelShakeResponseBean event) {
		if (null != event && event.requestParams.posterClass == getClass() && del_index >= 0) {
			// The row is removed locally without reloading the list.
			mData.remove(del_index);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(ChangeEditContentEvent event) {
		// Reloads only when the edit screen used the shake-point title, the same string this
		// screen passes to it.
		if (null != event && event.title.equals(getString(R.string.edit_shakepoint))){
			getShakePointList();
		}
	}

	private void showConfirmDialog(final int position) {
		final CustomDialog alertDialog = new CustomDialog(mContext);
		alertDialog.setMessage(R.string.delete_sure);
		// The positive button, labelled cancel, only dismisses the dialog; the negative button,
		// labelled ok, sends the delete.
		alertDialog.setPositiveButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		alertDialog.setNegativeButton(R.string.ok_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Guards against the list having shrunk, for example after a refresh, while the
				// dialog was open.
				if (mData.size() > position) {
					shakePointDel(mData.get(position).id);
				}
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one for the list header, so list position 3 becomes mData index 2. Position 0
		// returns false, leaving the long press unhandled.
		if (position >= 1) {
			showConfirmDialog(position - 1);
			del_index = position - 1;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if (position >= 1 && mData.size() >= position) {
			// Position 1 maps to mData index 0; the size check above keeps position minus one in
			// range.
			ShakePoint bean = mData.get(position - 1);
			Intent it = new Intent();
			it.setClass(mContext, PersonalInfoEdit2Activity.class);
			it.putExtra("title", getString(R.string.edit_shakepoint));
			it.putExtra("content", bean.shakecontent);
			it.putExtra("shakeid", bean.id);
			startActivity(it);
		}
	}

}
