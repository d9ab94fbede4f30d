/*
 * Handles push broadcasts whose extras carry an int "action". Action 10001 brings a JSON payload
 * that, when its type is "notification", becomes a status-bar notification opening the main
 * activity. Action 10002 brings a client id that, when it differs from the one stored in
 * Preferences, is put in VisitApp.cid and posted to the server with the user's uid. mContext and
 * mNotificationManager are set at the start of each onReceive and used by the helpers it calls.
 */
package com.rennevan.visit.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.PushDataBean;
import com.rennevan.visit.db.Preferences;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.CIDUpdateRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.JsonUtil;
import com.rennevan.visit.util.TextUtil;

public class GE_PushReceiver extends BroadcastReceiver {

	private static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (bundle != null) {
			// Extras without an action read as 0 and fall to default, as do any other codes.
			switch (bundle.getInt("action")) {
			case 10001: 
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				
				if (payload != null) {
					// A bad payload or a null bean throws inside the try; it is logged and the
					// push is dropped.
					try {
						// Decoded with the platform default charset.
						String data = new String(payload);
						PushDataBean mPushDataBean = JsonUtil.getPushDataBean(data);
						if ("notification".equals(mPushDataBean.type)) {
							showStatusBarNotifications(mPushDataBean);
						} 
					} catch (Exception ex) {
						Log.w("GE_PushReceiver", "Failed to handle push payload", ex);
					}
				}
				break;

			case 10002:
				String newCid = bundle.getString("clientid");
				if (!TextUtil.isEmpty(newCid)) {
					String oldCid = Preferences.getInstance(mContext).getCid();
					// Only a changed client id updates VisitApp.cid and the server.
					if (!oldCid.equals(newCid)) {
						VisitApp.cid = newCid;
						cidUpdate(VisitApp.cid);
					}
				}
				break;
			default:
				break;
			}
		} 
	}

	/**
	 * 状态栏通知
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void showStatusBarNotifications(PushDataBean bean) {
		if (bean != null && bean.data != null) {
			// This is an implicit intent by action name; the added DEFAULT category lets it
			// resolve to an activity that declares that action.
			Intent intent = new Intent("com.rennevan.visit.ui.VisitMainActivity");

			intent.putExtra("from_push", true);

			// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP clears
			// activities above an existing instance of the target.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			String title = bean.data.title;
			String content = bean.data.content;

			PendingIntent _pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification _notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_launcher).setTicker(title)
					.setContentTitle(title).setContentText(content).setContentIntent(_pendingIntent).build();

			// Assigning replaces any flags set by the builder; auto-cancel removes the
			// notification when it is tapped.
			_notification.flags = Notification.FLAG_AUTO_CANCEL;
			_notification.defaults = Notification.DEFAULT_SOUND;
			// The fixed id means each push replaces the previous notification instead of stacking.
			mNotificationManager.cancel(NOTIFICATION_ID);
			mNotificationManager.notify(NOTIFICATION_ID, _notification);
		}
	}

	private void cidUpdate(String cid) {
		// Without user info there is no uid to send, so the update is skipped; request errors are
		// not shown to the user.
		if (VisitApp.getUserInfo() != null) {
			CIDUpdateRequestBean bean = new CIDUpdateRequestBean();
			bean.uid = VisitApp.getUserInfo().getUid();
			bean.cid = cid;
			ConfigOption c = new ConfigOption();
			c.showErrorTip = false;
			VisitApp.getInstance().httpExecutor.executePostRequest(APIProtocol.CID_UPDATE, bean, NewBaseResponseBean.class,
					this,c);
		}
	}

}
