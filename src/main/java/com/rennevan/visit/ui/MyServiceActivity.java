/*
 * Shows service details fetched over HTTP. onCreate binds two text views and sends the detail
 * request. The matching response event fills the views and sets the row click that opens
 * TWServiceSetActivity with the received data. Any posted RefreshTWSetEvent sends the same request
 * again, so the screen reloads.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rennevan.visit.eventbus.RefreshTWSetEvent;
import com.rennevan.visit.http.responseBean.MyServiceDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

@SuppressLint("CutPasteId")
public class MyServiceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * tv1 receives the service name (sname); tv2 receives the on/off state with the price.
	 */
	private TextView tv1;
	private TextView tv2;

	private void initView() {
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_service, "我的服务");
		initView();
		postRequest();
	}

	private void postRequest() {
		mHttpExecutor.executeGetRequest(
				APIProtocol.DOC_SERVICE_PT_DETAIL_URL,
				MyServiceDetailResponseBean.class, this, null);
	}

	/**
	 * Acts only when the response was requested by this activity's class and status is 0. A null
	 * event or null data leaves the views unchanged.
	 */
	public void onEventMainThread(final MyServiceDetailResponseBean event) {
		if (event == null)
			return;
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data == null) {
					return;
				}
				tv1.setText(event.data.sname);
				// A price above zero is added to the enabled label, e.g. oflag true and price 30
				// gives "已开启，价格30元". With price 0 an enabled service reads "已开启-免费". A disabled
				// service reads "未开启" in both branches.
				if (event.data.price > 0) {
					tv2.setText(event.data.oflag ? ("已开启，价格" + event.data.price + "元")
							: "未开启");
				} else {
					tv2.setText(event.data.oflag ? "已开启-免费" : "未开启");
				}
				// The listener is attached only after a successful response, so it is absent
				// before data arrives. Each new response replaces it along with the event.data it
				// captures.
				findViewById(R.id.layout_1).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										MyServiceActivity.this,
										TWServiceSetActivity.class);
								intent.putExtra("data", event.data);
								startActivity(intent);
							}
						});
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(final RefreshTWSetEvent event) {
		postRequest();
	}

	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase refreshView) {

		}
	}

}
