/*
 * Polls the server for the chat messages of one order id (oid) and posts only the new ones as a
 * MessageArrivalEvent. A START intent sets oid, cancels any pending poll and sends a GET at once.
 * Each answer, failure or no-network event comes back through EventBus on the main thread and
 * schedules the next poll 5 seconds later through mHandler and runnable. mLatestLoadMessages is
 * the baseline for spotting new messages, and a SEND intent adds a locally sent message to it.
 */
package com.rennevan.visit.im;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.MessageArrivalEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestParams;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.MessageListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMService extends Service {

	private static int LOCAL_POLLING_INTERVAL = 20; // 本地推送时，访问服务器轮询时间间隔
	private int pollingInterval = 5; // 访问服务器轮询时间间隔
	private String mUserId;
	public int currentRequestId;
	public HttpExecutor mHttpExecutor;
	private Handler mHandler = new Handler();
	private Object obj = new Object();
	private List<MMessage> mLatestLoadMessages = new ArrayList<MMessage>();

	/**
	 * 当前的订单号
	 */
	private String oid;

	@Override
	public void onCreate() {
		super.onCreate();
		mHttpExecutor = VisitApp.getInstance().httpExecutor;
		mUserId = VisitApp.getUserInfo().getUid();
		// Registering lets the onEventMainThread methods receive posted events on the main thread;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	// 刷新聊天界面
	public void onEventMainThread(MessageListResponseBean event) {
		if (event == null) {
			return;
		}

		// Other requests return the same bean type, so only responses to this service's own
		// requests for the current oid are handled.
		if (event.requestParams.posterClass != getClass() || !isCurrentOid(event.requestParams)) {
			return;
		}

		if (event.status == 0) {
			if (event.data != null && !event.data.isEmpty()) {
				// With an empty baseline the maximum stays -1, so every message in the response
				// counts as new.
				int maxMessageID = -1;
				for (MMessage m : mLatestLoadMessages) {
					if (m.id > maxMessageID) {
						maxMessageID = m.id;
					}
				}

				List<MMessage> list = new ArrayList<MMessage>();
				for (MMessage m : event.data) {
					// Example: baseline ids 3 and 5 give a maximum of 5; response ids 7, 6, 5 keep
					// 7 and 6, which the reverse below posts as 6 then 7.
					if (m.id > maxMessageID) {
						if(m.msgtype == 1){
							m.status = 2;
						}
						list.add(m);
					}
				}

				// 刷新界面
				mLatestLoadMessages = event.data;
				if (!list.isEmpty()) {
					Collections.reverse(list);
					MessageArrivalEvent m = new MessageArrivalEvent();
					m.messages=list;
					EventBus.getDefault().post(m);
				}
			}
		}
		// Polling goes on after every answer, also an empty list or a status other than 0.
		postNextPollingRequest();
	}

	/** Whether the request asked for the last START's oid; a poll sent before it did not. */
	private boolean isCurrentOid(RequestParams requestParams) {
		// The trailing & keeps a current oid of 1 from matching a request for oid 12.
		return requestParams.url.contains("?oid=" + oid + "&");
	}

	/**
	 * 从服务端获取新的消息
	 */
	private void postMessagePollingRequest() {
		ConfigOption c = new ConfigOption();
		c.showErrorTip = false;
		mHttpExecutor.executeGetRequest(APIProtocol.ALIPAY_CHAT_DETAIL + "?oid=" + oid + "&start=" + "0" + "&size="
				+ "100", MessageListResponseBean.class, this,c);
	}

	private synchronized void postNextPollingRequest() {
		// The delay is fixed at 5000 ms; runnable sends the GET for whatever oid is current when
		// it runs.
		mHandler.postDelayed(runnable, 5000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if (requestStatusEvent.requestParams.posterClass != getClass()
				|| !isCurrentOid(requestStatusEvent.requestParams)) {
			return;
		}

		switch (requestStatusEvent.requestStatus) {
		// Request status 2 (a failed poll, whose answer never arrives) schedules the next poll;
		// an answer schedules it itself.
		case 2:
			postNextPollingRequest();
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(NoNetworkEvent event) {
		if (event.requestParams.posterClass == getClass()) {
			// Unlike the other handlers, only the poster class is checked here, not the oid.
			postNextPollingRequest();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("COM.PHOTO_ME.MOBILE.ANDROID.IM.START".equals(action)) {
				// Cancelling the pending poll first keeps a single polling loop when START arrives
				// while a poll is already waiting.
				mHandler.removeCallbacks(runnable);
				oid = intent.getStringExtra("oid");
				postMessagePollingRequest();
			}
			if ("COM.PHOTO_ME.MOBILE.ANDROID.IM.SEND".equals(action)) {
				MMessage m = (MMessage) intent.getSerializableExtra("message");
				if(m != null){
					// The sent message can raise the baseline maximum, so server messages with an
					// id at or below it are not posted again.
					mLatestLoadMessages.add(m);
				}
			}
		}
		// A sticky service may be restarted with a null intent, which the check above ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Removing all pending callbacks stops a queued poll from firing after the service is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			postMessagePollingRequest();
		}
	};
}
