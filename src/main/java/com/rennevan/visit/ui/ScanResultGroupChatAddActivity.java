/*
 * Lets the signed-in user join a group chat found by scanning, then hands the chat over to the
 * messaging service. onCreate reads the chat detail and the current members' uid list from the
 * intent. It shows the chat name with the member count and the chat avatar. It enables the join
 * button only when the user is not already listed and inviteflag is 0. A click posts the user's
 * uid and name to the member-add URL. onEventMainThread takes the returned member list, starts
 * IMService2 with a subscribe action carrying that list, and closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.MqttUidsAddModel;
import com.rennevan.visit.bean.MqttUnamesAddModel;
import com.rennevan.visit.bean.ScanResultGroupchatDetail;
import com.rennevan.visit.http.requestBean.MqttGroupChatLaunchRequestBean;
import com.rennevan.visit.http.responseBean.GroupChatAddMemberResponseBean;
import com.rennevan.visit.http.responseBean.GroupchatMemberDetailBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.JsonUtil;
import com.rennevan.visit.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ScanResultGroupChatAddActivity extends BaseActivity {

	TextView tv1;

	private CircleImageView iv_headview;

	private Button groupchat_add_bt;

	ScanResultGroupchatDetail result;
	/**
	 * Holds the uids of the chat's current members, copied from the "list" extra; it drives both
	 * the already-joined check and the member count.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scan_result_groupchat_add, "扫描结果");

		result = (ScanResultGroupchatDetail) getIntent().getSerializableExtra(
				"result");

		list.clear();
		// If the "list" extra is absent, getStringArrayListExtra returns null and addAll then
		// throws a NullPointerException.
		list.addAll(getIntent().getStringArrayListExtra("list"));

		tv1 = (TextView) findViewById(R.id.tv_1);

		groupchat_add_bt = (Button) findViewById(R.id.groupchat_add_bt);
		// Membership is decided by an exact match on the uid string.
		boolean contain = list.contains(VisitApp.getUserInfo().getUid());
		if (contain) {
			groupchat_add_bt.setEnabled(false);
			groupchat_add_bt.setText("您已加入此群聊");
		} else {
			// A nonzero inviteflag disables joining from this screen, and the button label then
			// says that invite confirmation is turned on.
			groupchat_add_bt.setEnabled(result.inviteflag == 0);
			groupchat_add_bt.setText(result.inviteflag == 0 ? "加入此群聊" : "群聊邀请确认已开启");
		}

		groupchat_add_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each list holds only the current user; the lists are wrapped in their models and
				// passed through JsonUtil.toJsonAndBase64 before posting, together with the chat
				// sid.
				List<String> uids = new ArrayList<String>();
				List<String> unames = new ArrayList<String>();

				uids.add(VisitApp.getUserInfo().getUid());
				unames.add(VisitApp.getUserInfo().getName());

				MqttUidsAddModel uidsAddModel = new MqttUidsAddModel();
				uidsAddModel.uids = uids;
				MqttUnamesAddModel unamesAddModel = new MqttUnamesAddModel();
				unamesAddModel.unames = unames;

				MqttGroupChatLaunchRequestBean requestBean = new MqttGroupChatLaunchRequestBean();
				requestBean.sid = result.sid;
				requestBean.uids = JsonUtil.toJsonAndBase64(uidsAddModel);
				requestBean.unames = JsonUtil.toJsonAndBase64(unamesAddModel);
				mHttpExecutor.executePostRequest(
						APIProtocol.MQTT_GROUP_MEMBER_ADD_URL, requestBean,
						GroupChatAddMemberResponseBean.class,
						ScanResultGroupChatAddActivity.this, null);
			}
		});

		iv_headview = (CircleImageView) findViewById(R.id.iv_headview);

		StringBuilder sb = new StringBuilder();
		// The chat avatar is fetched by sid with s=3 at 100 by 100, while the person avatars on
		// the other scan screens use s=0 at 200 by 200.
		sb.append(APIProtocol.MAP_URL).append("?id=").append(result.sid)
				.append("&s=3&w=").append(100).append("&h=").append(100);

		VisitApp.getInstance()
				.getFinalBitmap()
				.display(iv_headview, sb.toString(),
						new BitmapDisplayConfig());

		// The count is the size of the passed list; for example, three uids give the name followed
		// by （共3人）, and an empty list gives （共0人）.
		tv1.setText(result.name
				+ "（共"
				+ (list != null && !list.isEmpty() ? list.size() + "人）" : "0人）"));
	}

	public void onEventMainThread(GroupChatAddMemberResponseBean event) {
		// No URL is compared here, so any GroupChatAddMemberResponseBean posted by this class with
		// status 0 is handled.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			if (event.data != null) {
				// 订阅群聊消息
				List<GroupchatMemberDetailBean> list = event.data;
				if (!list.isEmpty()) {
					ArrayList<String> selectedUids = new ArrayList<String>();
					ArrayList<String> selectedUnames = new ArrayList<String>();
					// Uids and names are added in the same order, so index i of each list refers
					// to the same member.
					for (GroupchatMemberDetailBean bean: list) {
						selectedUids.add(bean.uid);
						selectedUnames.add(bean.uname);
					}
					
					Intent intent = new Intent(this, IMService2.class);
					intent.putExtra("INTENT_DATA_KEY_MQTT_SID",
							result.sid);
					intent.putStringArrayListExtra(
							"INTENT_DATA_KEY_MQTT_UIDS", selectedUids);
					intent.putStringArrayListExtra(
							"INTENT_DATA_KEY_MQTT_UNAMES",
							selectedUnames);
					// The sid, member uids and names, group name and a true flag go to IMService2
					// under these literal keys, together with this action string.
					intent.setAction("COM.PHOTO_ME.MOBILE.ANDROID.IM.SUBSCRIBE");
					intent.putExtra("INTENT_DATA_KEY_MQTT_GROUP_NAME",
							result.name);
					intent.putExtra(
							"INTENT_DATA_KEY_MQTT_GROUP_FLAG_POSITIVE",
							true);
					startService(intent);
					// The screen closes only when the response brings a nonempty member list; a
					// null or empty list leaves it open.
					finish();
				}
			}
		}
	}
}
