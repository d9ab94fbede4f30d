/*
 * Shows the logged-in user's chat conversations, one row per session id, built from locally cached
 * messages and kept current by event-bus events. loadLocalMessage groups cached messages by sid
 * into ConversationBean rows. Incoming MqttMessageRecModel events update a row or add one. Both
 * paths re-sort mData newest first and refresh the adapter built on that list. Picking patients
 * from the add button leads to a group-chat launch request, whose reply starts IMService2 with the
 * new sid and the members stored meanwhile, and a long press deletes a conversation's cached
 * messages.
 */
package com.rennevan.visit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.PrivateMessageListAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.MqttUidsAddModel;
import com.rennevan.visit.bean.MqttUnamesAddModel;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.eventbus.ClearMqttMessageCountEvent;
import com.rennevan.visit.eventbus.PatientVisittSelectEvent;
import com.rennevan.visit.http.requestBean.MqttGroupChatLaunchRequestBean;
import com.rennevan.visit.http.responseBean.MqttGroupChatLaunchResponseBean;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.im.MqttMessageRecModel;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.PatientSelectActivity;
import com.rennevan.visit.ui.PrivateMessageChatUI;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.util.JsonUtil;
import com.rennevan.visit.widget.CustomDialog1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息分页
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PrivateMessageListAdapter mAdapter;

	private ListView mListview;

	public List<ConversationBean> mData = new ArrayList<ConversationBean>();

	private TextView tv_title;

	private ImageView addImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so every onEventMainThread handler below is live until onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.layout_current_service1);
		addImageView = (ImageView) findViewById(R.id.searchBt);
		// Only users whose type is "doc" get the add button; for others it keeps its layout
		// visibility.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			addImageView.setVisibility(View.VISIBLE);
			addImageView.setBackgroundResource(R.drawable.icon_add);
			addImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), PatientSelectActivity.class);
					// The "from" extra carries this class name so
					// onEventMainThread(PatientVisittSelectEvent) can recognise the returning
					// selection as its own.
					intent.putExtra("from", MessageFragment.this.getClass().getName());
					startActivity(intent);
				}
			});
		}
		// mContext must be set before initView, which builds the adapter with it.
		mContext = getActivity();
		initView();
		addListener();
		loadLocalMessage();
		((VisitApp) getActivity().getApplicationContext()).getIMConfig();

	}

	/**
	 * Clears one conversation's unread badge: its count is subtracted from the host activity's
	 * total before being reset to 0, so the total stays equal to the sum of row counts. Only the
	 * first row with a matching sid is changed.
	 */
	public void onEventMainThread(ClearMqttMessageCountEvent event) {
		for (ConversationBean conversationBean : mData) {
			if (conversationBean.sid.equals(event.sid)) {
				((VisitMainActivity)getActivity()).updateUnreadCount(-conversationBean.count);
				conversationBean.count = 0;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void onEventMainThread(PatientVisittSelectEvent event) {
		// Selections started from other screens carry a different from value and are ignored.
		if (getClass().getName().equals(event.from)) {
			if (event.selectList != null && !event.selectList.isEmpty()) {
				List<String> uids = new ArrayList<String>();
				List<String> unames = new ArrayList<String>();
				for (PatientListInternalResponseBean p : event.selectList) {
					uids.add(p.uid);
					unames.add(p.name);
				}
				// The ids and names are kept until the launch reply arrives, because that handler
				// passes them to IMService2 along with the returned sid.
				selectedUids.clear();
				selectedUids.addAll(uids);
				selectedUnames.clear();
				selectedUnames.addAll(unames);
				
				MqttUidsAddModel uidsAddModel = new MqttUidsAddModel();
				uidsAddModel.uids = uids;
				
				MqttUnamesAddModel unamesAddModel = new MqttUnamesAddModel();
				unamesAddModel.unames = unames;
				MqttGroupChatLaunchRequestBean requestBean = new MqttGroupChatLaunchRequestBean();
				requestBean.sid = "";
				// Ids and names are added in the same loop, so index i of one list belongs to
				// index i of the other.
				requestBean.uids = JsonUtil.toJsonAndBase64(uidsAddModel);
				requestBean.unames = JsonUtil.toJsonAndBase64(unamesAddModel);
				((VisitMainActivity)getActivity()).mHttpExecutor.executePostRequest(APIProtocol.MQTT_GROUP_NORMAL_START_URL, 
						requestBean, MqttGroupChatLaunchResponseBean.class, this, null);
			}
		}
	}

	/**
	 * Cached messages grouped by sid, rebuilt from scratch on each loadLocalMessage call.
	 */
	private Map<String, List<MqttMessageRecModel>> map = new HashMap<String, List<MqttMessageRecModel>>();
	private ArrayList<String> selectedUids = new ArrayList<String>();
	private ArrayList<String> selectedUnames = new ArrayList<String>();

	private void loadLocalMessage() {

		List<MqttMessageRecModel> list = DataCacheManager.getInstance(getActivity()).selectAllForEq(MqttMessageRecModel.class, "currentUid", VisitApp.getUserInfo().getUid());

		// With no cached messages the method returns before clearing, so rows already in mData
		// stay on screen.
		if (list == null || list.isEmpty()) {
			return;
		}

		mData.clear();
		map.clear();
		for (MqttMessageRecModel m : list) {
			List<MqttMessageRecModel> temp = map.get(m.sid);
			if (temp != null) {
				temp.add(m);
			} else {
				List<MqttMessageRecModel> list2 = new ArrayList<MqttMessageRecModel>();
				list2.add(m);
				map.put(m.sid, list2);
			}
		}

		// For each sid, count ends as the number of messages with isRead 0, and latest as the
		// message with the largest ts. On equal ts the earlier message is kept because the test is
		// strict. Example: ts 5, 9, 7 with isRead 0, 1, 0 give latest ts 9 and count 2.
		for (String sid : map.keySet()) {
			ConversationBean c = new ConversationBean();
			List<MqttMessageRecModel> messages = map.get(sid);
			MqttMessageRecModel latest = messages.get(0);
			for (MqttMessageRecModel m : messages) {
				if (m.isRead == 0) {
					c.count++;
				}
				if (latest.ts < m.ts) {
					latest = m;
				}
			}
			handleConversationBean(latest, c);
			mData.add(c);
		}
		Collections.sort(mData, comparator);
		mAdapter.notifyDataSetChanged();
	}

	public void onEventMainThread(MqttGroupChatLaunchResponseBean event) {
		// Replies to requests posted by other classes arrive on the same bus and are dropped by
		// comparing posterClass.
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		// Only status 0 with a non-empty sid starts the service; any other reply does nothing
		// here.
		if (event.status == 0) {
			if (event.data != null && !TextUtils.isEmpty(event.data.sid)) {
				Intent intent = new Intent(getActivity(), IMService2.class);
				intent.putExtra("INTENT_DATA_KEY_MQTT_SID", event.data.sid);
				intent.putStringArrayListExtra("INTENT_DATA_KEY_MQTT_UIDS", selectedUids);
				intent.putStringArrayListExtra("INTENT_DATA_KEY_MQTT_UNAMES", selectedUnames);
				intent.setAction("COM.PHOTO_ME.MOBILE.ANDROID.IM.SUBSCRIBE");
				getActivity().startService(intent);
			}
		}
	}

	/**
	 * Every row with the same sid takes the message as its latest and gains one unread when isRead
	 * is 0. If no row matches, a new row is added. The re-sort then moves the updated conversation
	 * to its place by time.
	 */
	public void onEventMainThread(MqttMessageRecModel event) {

		boolean found = false;
		for (ConversationBean conversationBean : mData) {
			if (conversationBean.sid.equals(event.sid)) {
				handleConversationBeanAndAddCount(event, conversationBean);
				found = true;
			}
		}
		if (!found) {
			ConversationBean conversationBean = new ConversationBean();
			handleConversationBeanAndAddCount(event, conversationBean);
			mData.add(conversationBean);
		}

		Collections.sort(mData, comparator);
		mAdapter.notifyDataSetChanged();
	}

	private void handleConversationBeanAndAddCount(MqttMessageRecModel m,
			ConversationBean c) {
		if (c == null || m == null) {
			return;
		}
		if (m.isRead == 0) {
			c.count++;
		}
		handleConversationBean(m, c);
	}

	/**
	 * Whether the logged-in user sent the message (their uid equals fr) decides which side is the
	 * peer. For own messages uid and uuid come from cuid and touuid, with null turned into "". For
	 * others' messages they come from fr and fruuid.
	 */
	private void handleConversationBean(MqttMessageRecModel m, ConversationBean c) {
		c.msgType = m.tp;
		// A "p-" sid shows cname for own messages and fn otherwise; "n-" and "t-" sids show cname;
		// any other prefix leaves name unchanged.
		if (m.sid.startsWith("p-")) {
			c.name = VisitApp.getUserInfo().getUid().equals(m.fr) ? m.cname : m.fn;
		} else if (m.sid.startsWith("n-")) {
			c.name = m.cname;
		} else if (m.sid.startsWith("t-")) {
			c.name = m.cname;
		}
		c.uid = VisitApp.getUserInfo().getUid().equals(m.fr) ? (m.cuid == null ? "" : m.cuid) : m.fr;
		c.sid = m.sid;
		c.time = m.ts;
		c.uuid = VisitApp.getUserInfo().getUid().equals(m.fr) ? (m.touuid == null ? "" : m.touuid) : m.fruuid;

		StringBuilder sb = new StringBuilder();

		// Own messages with status 1 get a failure label ahead of the summary.
		if (VisitApp.getUserInfo().getUid().equals(m.fr) && m.status == 1) {
			sb.append("[发送失败] ");
		}

		// Types -1 and 0 show the message text and types 1 to 5 show a fixed bracketed label. Any
		// other type adds nothing, leaving the summary empty or just the failure label.
		switch (m.tp) {
		case -1:
			sb.append(m.m);
			break;
		case 0:
			sb.append(m.m);
			break;
		case 1:
			sb.append("[图片]");
			break;
		case 2:
			sb.append("[语音]");
			break;
		case 3:
			sb.append("[视频]");
			break;
		case 4:
			sb.append("[问诊单]");
			break;
		case 5:
			sb.append("[就诊结果]");
			break;
		default:
			break;
		}
		c.summary = sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setText("消息");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notifications_pull_listview);
		// Only pull-down is enabled; it reloads from the local cache through MyOnRefreshListener.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new PrivateMessageListAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
	}

	private void addListener() {
		mListview.setOnItemClickListener(this);
		mListview.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts one row before the first conversation, so position 1 opens mData.get(0).
		ConversationBean bean = mData.get(position - 1);

		Intent intent = new Intent(getActivity(),PrivateMessageChatUI.class);
		intent.putExtra("conversation", bean);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// Newest conversation first
	private Comparator<ConversationBean> comparator = new Comparator<ConversationBean>() {

		@Override
		public int compare(ConversationBean bean1, ConversationBean bean2) {
			// Example: for times 100 and 200 as (bean1, bean2) it returns 1, placing the 200 row
			// first. Equal times return 0 and keep their order, since Collections.sort is stable.
			return bean2.time > bean1.time ? 1 : (bean2.time < bean1.time ? -1 : 0);
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// Same one-row offset as in onItemClick.
		ConversationBean bean = mData.get(position - 1);
		showDeleteDialog(bean);
		return true;
	}

	// Escapes a value for use inside a single-quoted SQL literal
	private static String escapeSql(String value) {
		// Example: it's becomes it''s; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	private void showDeleteDialog(final ConversationBean bean) {
		try {
			final CustomDialog1 dialog = new CustomDialog1(mContext);
			dialog.setMessage("删除此条会话？");
			// The positive slot carries the cancel label and only dismisses; the negative slot
			// carries the confirm label and does the delete.
			dialog.setPositiveButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					StringBuilder sb = new StringBuilder();
					// Removes this session's cached messages for the logged-in user, the same rows
					// loadLocalMessage reads, so the row does not return on the next reload.
					sb.append("delete from MqttMessageRecModel where sid='").append(escapeSql(bean.sid)).append("' and currentUid='").append(escapeSql(VisitApp.getUserInfo().getUid())).append("'");
					DataCacheManager.getInstance(mContext.getApplicationContext()).executeRaw(MqttMessageRecModel.class, sb.toString());
					((VisitMainActivity) mContext).updateUnreadCount(-bean.count);
					mData.remove(bean);
					mAdapter.notifyDataSetChanged();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
			// Rebuilds rows synchronously from the cache. The completion call is queued on this
			// thread's Handler, so it runs after this callback returns.
			loadLocalMessage();
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			});
		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase refreshView) {

		}

	}

}
