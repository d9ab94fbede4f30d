/*
 * Lets a user switch invite confirmation on or off for one group. The checkbox starts from the
 * inviteflag extra, and each toggle posts iflag 1 or 0 to the invite-update endpoint. A successful
 * reply shows a toast and posts GroupChatInviteFlagSetEvent, which GroupChatInfoDetailActivity
 * uses to update its copy. If the request ends with status 2 or there is no network, the checkbox
 * is flipped back and a failure toast is shown.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.GroupChatInviteFlagSetEvent;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.requestBean.GroupChatInviteUpdateRequestBean;
import com.rennevan.visit.http.responseBean.GroupchatDetailResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

@SuppressLint("CutPasteId")
public class GroupChatInviteSetActivity extends BaseActivity {
	
	private String sid;
	private int inviteflag;
	private CheckBox cb_switch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_groupchat_invite_set, "群管理");
		sid = getIntent().getStringExtra("sid");
		inviteflag = getIntent().getIntExtra("inviteflag", 0);
		initView();
		mHttpExecutor.executeGetRequest(
				APIProtocol.MQTT_GROUP_DETAIL_URL + "?sid=" + sid,
						GroupchatDetailResponseBean.class, this, null);
		// The initial state is set before uiAction attaches the listener, so showing the current
		// value sends no request.
		cb_switch.setChecked(inviteflag != 0);
		uiAction();
	}
	
	private void initView() {
		cb_switch = (CheckBox) findViewById(R.id.cb_switch);
	}
	
	private void uiAction() {
		cb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				GroupChatInviteUpdateRequestBean p = new GroupChatInviteUpdateRequestBean();
				p.sid = sid;
				p.iflag = cb_switch.isChecked() ? 1 : 0;

				mHttpExecutor.executePostRequest(APIProtocol.MQTT_GROUP_INVITE_UPDATE_URL, p,
						NewBaseResponseBean.class, GroupChatInviteSetActivity.this, null);
				
			}
		});
	}
	
	/**
	 * The toast and the event both read the checkbox state at the moment the reply arrives.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		
		if (APIProtocol.MQTT_GROUP_INVITE_UPDATE_URL.equals(event.requestParams.url)) {
			ToastFactory
			.showToast(getApplicationContext(), "已"
					+ (cb_switch.isChecked() ? "开启" : "关闭"));
			GroupChatInviteFlagSetEvent e = new GroupChatInviteFlagSetEvent();
			e.inviteFlag =  cb_switch.isChecked() ? 1 : 0;
			EventBus.getDefault().post(e);
		}
	}
	
	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if (requestStatusEvent.requestParams.posterClass != getClass()) {
			return;
		}
		// Status 0 shows the loading dialog, 1 closes it, and 2 closes it and reverts the switch
		// for invite-update requests.
		switch (requestStatusEvent.requestStatus) {
		case 0:
			showLoadingDialog();
			return;
		case 1:
			closeLoadingDialog();
			return;
		case 2:
			closeLoadingDialog();
			if (APIProtocol.MQTT_GROUP_INVITE_UPDATE_URL.equals(requestStatusEvent.requestParams.url)) {
				// The listener is detached so the revert does not post another request, and
				// uiAction attaches it again afterwards.
				cb_switch.setOnCheckedChangeListener(null);
				cb_switch.setChecked(!cb_switch.isChecked());
				uiAction();
				ToastFactory
				.showToast(getApplicationContext(), (cb_switch.isChecked() ? "关闭" : "开启") + "失败");
			}	
			return;
		}
	}
	@Override
	public void onEventMainThread(NoNetworkEvent event) {
		closeLoadingDialog();
		// Reverts the same way when the failed request was the invite update.
		if (APIProtocol.MQTT_GROUP_INVITE_UPDATE_URL.equals(event.requestParams.url)) {
			cb_switch.setOnCheckedChangeListener(null);
			cb_switch.setChecked(!cb_switch.isChecked());
			uiAction();
			ToastFactory
			.showToast(getApplicationContext(), (cb_switch.isChecked() ? "关闭" : "开启") + "失败");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
