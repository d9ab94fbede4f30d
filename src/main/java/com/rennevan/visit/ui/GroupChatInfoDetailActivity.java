/*
 * Shows one group chat's details and lets the user edit its members. On create it fetches the
 * group record by sid, and the GroupchatDetailResponseBean event then fills in the name, the
 * invite flag and a grid of member avatar tiles. The add and delete tiles appear only for users of
 * type "doc" and open PatientSelectActivity. The selection comes back as a
 * PatientVisittSelectEvent and becomes a Base64 JSON request; the server's reply then edits the
 * grid and notifies IMService2 by intent. Name and invite-flag changes arrive as events from other
 * screens, and each posts a system message through the running IM service.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.MqttUidsAddModel;
import com.rennevan.visit.bean.MqttUnamesAddModel;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;
import com.rennevan.visit.eventbus.GroupChatInviteFlagSetEvent;
import com.rennevan.visit.eventbus.PatientVisittSelectEvent;
import com.rennevan.visit.http.requestBean.GroupChatNameChangeRequestBean;
import com.rennevan.visit.http.requestBean.MqttGroupChatLaunchRequestBean;
import com.rennevan.visit.http.responseBean.GroupChatAddMemberResponseBean;
import com.rennevan.visit.http.responseBean.GroupchatDetailInternalResponseBean;
import com.rennevan.visit.http.responseBean.GroupchatDetailResponseBean;
import com.rennevan.visit.http.responseBean.GroupchatMemberDetailBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.JsonUtil;
import com.rennevan.visit.widget.CircleImageView;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GroupChatInfoDetailActivity extends BaseActivity {

	private String sid;
	private String groupname;

	private RelativeLayout id_qrcode_layout;

	private RelativeLayout id_groupchat_name_layout;

	private TextView id_groupchat_name_tv;
	private RelativeLayout id_groupchat_setting_layout;
	private TextView id_groupchat_setting_tv;

	private LinearLayout mCardContainer1;
	private GridLayout mGridLayout1;
	/**
	 * Pixel sizes converted from GRID_SPACE_DIP and GRID_PADDING_DIP in initView and reused by
	 * every tile that addView creates.
	 */
	private int space;
	private int padding;

	FinalBitmap finalBitmap;

	/**
	 * Per-column tile width in pixels, computed once from the screen width in initView.
	 */
	private int width;

	private RelativeLayout id_invite_layout;

	/**
	 * Copied from the server detail and from GroupChatInviteSetActivity, which treats any nonzero
	 * value as switched on; it is passed back to that screen when the settings row is clicked.
	 */
	private int inviteflag;
	/**
	 * Filled only by the detail reply; until then the QR code row does nothing when clicked.
	 */
	private String mname;

	ImageView imageAdd1;
	ImageView imageDel;
	
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;

	/**
	 * Becomes true once a detail reply is accepted; together with mflag it gates the name and
	 * settings rows.
	 */
	boolean isLoadDetail;
	private boolean mflag;
	/**
	 * Stays -1 until the add or delete tile is clicked; the selection handler reads it to choose
	 * the endpoint and whether to filter out existing members.
	 */
	private int currentMode = -1;
	
	private static final int MODE_ADD = 1;
	private static final int MODE_DELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sid = this.getIntent().getStringExtra("sid");
		groupname = this.getIntent().getStringExtra("groupname");
		setContentView(R.layout.layout_groupchat_info_detaill, "群聊明细");
		finalBitmap = VisitApp.getInstance().getFinalBitmap();
		initView();

		// The reply is handled by onEventMainThread(GroupchatDetailResponseBean), which accepts it
		// only when posterClass is this class.
		mHttpExecutor.executeGetRequest(APIProtocol.MQTT_GROUP_DETAIL_URL
				+ "?sid=" + sid,
				GroupchatDetailResponseBean.class, this, null);

	}

	private void initView() {

		id_qrcode_layout = (RelativeLayout) findViewById(R.id.id_qrcode_layout);
		id_qrcode_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatInfoDetailActivity.this,
						QRCodeShowGroupChatActivity.class);
				if (!TextUtils.isEmpty(mname)) {
					intent.putExtra("mname", mname);
					intent.putExtra("sid", sid);
					intent.putExtra("groupname", groupname);
					startActivity(intent);
				}
			}
		});

		id_groupchat_name_layout = (RelativeLayout) findViewById(R.id.id_groupchat_name_layout);
		id_groupchat_name_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Renaming is allowed only after the detail has loaded and the server reported
				// mflag as true.
				if (isLoadDetail && mflag) {
					Intent intent = new Intent(GroupChatInfoDetailActivity.this,
							ChangeContentActivity.class);
					intent.putExtra("content", groupname);
					intent.putExtra("title", "群组名称");
					startActivity(intent);
				}

			}
		});

		id_groupchat_name_tv = (TextView) findViewById(R.id.id_groupchat_name_tv);

		id_groupchat_setting_layout = (RelativeLayout) findViewById(R.id.id_groupchat_setting_layout);
		id_groupchat_setting_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLoadDetail && mflag) {
					Intent intent = new Intent(GroupChatInfoDetailActivity.this,
							GroupChatInviteSetActivity.class);
					intent.putExtra("sid", sid);
					intent.putExtra("inviteflag", inviteflag);
					startActivity(intent);
				}

			}
		});

		id_groupchat_setting_tv = (TextView) findViewById(R.id.id_groupchat_setting_tv);

		// 动态显示成员头像列表
		// 获得底层网格视图布局
		int mWidth;
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);

		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);

		// 获得屏幕的宽度来对动态适配网格的大小
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Leaves one gap before, between and after the columns. For example, on a 1080 px screen
		// with space 60 px and 4 columns: (1080 - 60*5) / 4 = 195 px per tile.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();

		GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
		params1.width = width;
		// The horizontal padding on each side is subtracted from the height, so the icon's content
		// area comes out square.
		params1.height = width - padding * 2;

		// Clears whatever the layout inflated into the grid, so it holds only the tiles added
		// here.
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		// 动态创建添加、删除成员按钮
		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(params1);

		imageAdd1.setImageResource(R.drawable.icon_add_member);
		imageAdd1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 currentMode = MODE_ADD;
				Intent intent = new Intent(GroupChatInfoDetailActivity.this,
						PatientSelectActivity.class);
				intent.putExtra("from", GroupChatInfoDetailActivity.this.getClass()
						.getName());
				startActivity(intent);
			}

		});
		// Only users of type "doc" get the add and delete tiles; other users see the member tiles
		// only.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mGridLayout1.addView(imageAdd1);
		}
		GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();
		params2.width = width;
		params2.height = width - padding * 2;

		imageDel = new ImageView(this);
		imageDel.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageDel.setPadding(padding, 0, padding, 0);
		imageDel.setLayoutParams(params2);

		imageDel.setImageResource(R.drawable.icon_del_member);
		imageDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mGridLayout1.getChildCount() == 0) {
					return;
				}
				 currentMode = MODE_DELETE;

				// Collects the uids of the member tiles, recognised by their
				// GroupchatMemberDetailBean tag; the add and delete tiles carry no such tag and
				// are skipped. The uids are sent as the "list" extra.
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
					View view = mGridLayout1.getChildAt(i);
					if (view.getTag() != null
							&& view.getTag() instanceof GroupchatMemberDetailBean) {
						GroupchatMemberDetailBean item = (GroupchatMemberDetailBean) view
								.getTag();
						list.add(item.uid);
					}
				}

				Intent intent = new Intent(GroupChatInfoDetailActivity.this,
						PatientSelectActivity.class);
				intent.putExtra("from", GroupChatInfoDetailActivity.this.getClass()
						.getName());
				intent.putStringArrayListExtra("list", list);
				startActivity(intent);
			}

		});
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mGridLayout1.addView(imageDel);
		}

	}
	
	public void onEventMainThread(PatientVisittSelectEvent event) {
		// Ignores selections made for other screens and empty selections.
		if (getClass().getName().equals(event.from) && event.selectList != null
				&& !event.selectList.isEmpty()) {
			// 添加或删除群组成员
			
			String url = "";
			
			switch(currentMode){
			case MODE_ADD:
				url = APIProtocol.MQTT_GROUP_MEMBER_ADD_URL;
				
				//过滤掉已经在群组里面的
				List<PatientListInternalResponseBean> existing = new ArrayList<PatientListInternalResponseBean>();
				// For each selected patient, scans the grid tiles by uid, so the add request
				// carries only people not already in the group.
				for (PatientListInternalResponseBean p : event.selectList) {
					for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
						View view = mGridLayout1.getChildAt(i);
						if (view.getTag() != null && view.getTag() instanceof GroupchatMemberDetailBean) {
							GroupchatMemberDetailBean b = (GroupchatMemberDetailBean) view.getTag();
							if (b.uid.equals(p.uid)) {
								existing.add(p);
								break;
							}
						}
					}
				}
				event.selectList.removeAll(existing);
				break;
			case MODE_DELETE:
				url = APIProtocol.MQTT_GROUP_MEMBER_DELETE_URL;
				break;
				default:
					break;
			}
			
			
			// After filtering, every selected patient may already be a member; in that case no
			// request is sent.
			if (!event.selectList.isEmpty()) {
				List<String> uids = new ArrayList<String>();
				List<String> unames = new ArrayList<String>();
				for (PatientListInternalResponseBean p : event.selectList) {
					uids.add(p.uid);
					unames.add(p.name);
				}
				
				// 群组成员名字和id封装起来, 转成json并Base64编码
				MqttUidsAddModel uidsAddModel = new MqttUidsAddModel();
				uidsAddModel.uids = uids;
				MqttUnamesAddModel unamesAddModel = new MqttUnamesAddModel();
				unamesAddModel.unames = unames;

				MqttGroupChatLaunchRequestBean p = new MqttGroupChatLaunchRequestBean();
				p.sid = sid;
				// The uids and unames lists are built in the same loop, so index i in each refers
				// to the same person.
				p.uids = JsonUtil.toJsonAndBase64(uidsAddModel);
				p.unames = JsonUtil.toJsonAndBase64(unamesAddModel);


				// Both add and delete replies come back as GroupChatAddMemberResponseBean; the
				// handler tells them apart by the request URL.
				mHttpExecutor.executePostRequest(url, p,
						GroupChatAddMemberResponseBean.class, this, null);
			}

		}
	}

	public void onEventMainThread(ChangeEditContentEvent event) {
		// The name label is not changed here; it updates only when a successful
		// NewBaseResponseBean comes back for this URL.
		GroupChatNameChangeRequestBean p = new GroupChatNameChangeRequestBean();
		p.sid = sid;
		p.name = event.content;
		mHttpExecutor.executePostRequest(APIProtocol.MQTT_GROUP_NAME_UDPATE_URL, p,
				NewBaseResponseBean.class, this, null);
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		if (APIProtocol.MQTT_GROUP_NAME_UDPATE_URL.equals(event.requestParams.url)) {
			// The new name is read back from the request bean carried in requestParams.
			GroupChatNameChangeRequestBean p = (GroupChatNameChangeRequestBean) event.requestParams.requestBean;
			id_groupchat_name_tv.setText(p.name);
			groupname = p.name;
			
			// If no IM service is running, the name still changes locally but no system message is
			// sent.
			IMService2 service = VisitApp.getInstance().getRunningIMService();
			if (service != null) {
				 ConversationBean c = new  ConversationBean();
				 c.name = groupname;
				 c.sid = sid;
				 c.uid = "";
				 c.uuid = "";
				service.sendSystemMessage(c,"群主将群聊名称修改为了" + groupname);
			}
		}
	}

	public void onEventMainThread(GroupChatAddMemberResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0 || event.data == null){
			return;
		}
		
		List<GroupchatMemberDetailBean> list = event.data;
		String url = event.requestParams.url;
		
		if (!list.isEmpty()) {
			ArrayList<String> selectedUids = new ArrayList<String>();
			ArrayList<String> selectedUnames = new ArrayList<String>();

			// The add and delete tiles are removed first and re-added after the member changes, so
			// they always stay at the end of the grid.
			mGridLayout1.removeView(imageAdd1);
			mGridLayout1.removeView(imageDel);
			
			for (GroupchatMemberDetailBean bean : list) {
				selectedUids.add(bean.uid);
				selectedUnames.add(bean.uname);
				// The URL of the original request decides, for each member the server returned,
				// whether a tile is added or removed.
				if (url.equals(APIProtocol.MQTT_GROUP_MEMBER_ADD_URL)) {
					addView(bean);
				}
				if (url.equals(APIProtocol.MQTT_GROUP_MEMBER_DELETE_URL)) {
					removeView(bean);
				}
			}
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				mGridLayout1.addView(imageAdd1);
				mGridLayout1.addView(imageDel);
			}

			// 通知IM服务更新本地群成员
			Intent intent = new Intent(this, IMService2.class);
			intent.putExtra("INTENT_DATA_KEY_MQTT_SID", sid);
			intent.putStringArrayListExtra(
					"INTENT_DATA_KEY_MQTT_UIDS", selectedUids);
			intent.putStringArrayListExtra(
					"INTENT_DATA_KEY_MQTT_UNAMES", selectedUnames);
			intent.putExtra("INTENT_DATA_KEY_MQTT_GROUP_NAME", sid);
			intent.putExtra("INTENT_DATA_KEY_MQTT_GROUP_NAME", groupname);
			if (url.equals(APIProtocol.MQTT_GROUP_MEMBER_ADD_URL)) {
				intent.putExtra(
						"INTENT_DATA_KEY_MQTT_GROUP_EDIT",
						"INTENT_DATA_VALUE_MQTT_GROUP_ADD");
			}
			if (url.equals(APIProtocol.MQTT_GROUP_MEMBER_DELETE_URL)) {
				intent.putExtra(
						"INTENT_DATA_KEY_MQTT_GROUP_EDIT",
						"INTENT_DATA_VALUE_MQTT_GROUP_DELETE");
			}
			intent.setAction("COM.PHOTO_ME.MOBILE.ANDROID.IM.EDITMEMBER");
			startService(intent);
		}
	}
	
	public void onEventMainThread(GroupChatInviteFlagSetEvent event) {
		// Stored so that reopening the settings row starts the switch from the latest value.
		inviteflag = event.inviteFlag;
		
		IMService2 service = VisitApp.getInstance().getRunningIMService();
		if (service != null) {
			 ConversationBean c = new  ConversationBean();
			 c.name = groupname;
			 c.sid = sid;
			 c.uid = "";
			 c.uuid = "";
			// A flag of 0 posts the message for the default join mode; any other value posts the
			// invite-confirmation message.
			service.sendSystemMessage(c, inviteflag == 0 ? "群主已恢复默认进群方式。" : "群主已启用\"群聊邀请确认\"，群成员需群主确认才能邀请朋友进群");
		}
	}


	public void onEventMainThread(GroupchatDetailResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0 || event.data == null) {

			return;
		}
		isLoadDetail = true;
		final GroupchatDetailInternalResponseBean data = event.data;
		mflag = data.mflag;
		// The settings row is made visible only when mflag is true; nothing here hides it again.
		if (mflag) {

			id_groupchat_setting_layout.setVisibility(View.VISIBLE);
		}

		id_groupchat_name_tv.setText(data.name);
		groupname = data.name;
		inviteflag = data.inviteflag;
		mname = data.mname;

		if (event.data.members != null && !event.data.members.isEmpty()) {

			// Replaces the whole grid with the server's member list and then appends the add and
			// delete tiles. A null or empty list leaves the grid as initView built it.
			mGridLayout1.removeAllViews();
			for (GroupchatMemberDetailBean item : event.data.members) {
				addView(item);
			}
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				mGridLayout1.addView(imageAdd1);
				mGridLayout1.addView(imageDel);
			}
		}
	}

	// 添加动态添加群组成员布局方法
	private void addView(GroupchatMemberDetailBean item) {

		// Each member tile is tagged with its bean, and the add, delete and filter code finds
		// members through that tag.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.grid_item, null);
		view.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = GridLayout.LayoutParams.WRAP_CONTENT;

		view.setLayoutParams(params);
		view.setTag(item);
		TextView nameTextView = (TextView) view.findViewById(R.id.gif_desc);
		CircleImageView headImageView = (CircleImageView) view
				.findViewById(R.id.gif_icon);
		// The avatar is loaded from MAP_URL by uid at a fixed 100 by 100 size.
		finalBitmap.display(headImageView, APIProtocol.MAP_URL + "?id="
				+ item.uid + "&s=1" + "&w=" + 100 + "&h=" + 100);
		nameTextView.setText(item.uname);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mGridLayout1.addView(view);
	}

	// 删除动态布局方法
	private void removeView(GroupchatMemberDetailBean item) {
		// Removes only the first tile whose uid matches and then stops; if no tile matches, the
		// grid is unchanged.
		for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
			View view = mGridLayout1.getChildAt(i);
			if (view.getTag() != null
					&& view.getTag() instanceof GroupchatMemberDetailBean) {
				GroupchatMemberDetailBean tmp = (GroupchatMemberDetailBean) view
						.getTag();
				if (tmp.uid.equals(item.uid)) {
					mGridLayout1.removeView(view);
					return;
				}

			}
		}
	}

}
