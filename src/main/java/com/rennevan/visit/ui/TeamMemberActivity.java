/*
 * Shows the members of one team, picked by the teamname and tkey intent extras, as an expandable
 * list grouped by first letter, with a letter sidebar for jumping. onCreate fires three GET
 * requests: member list, pending invites and team chat info. Each reply comes back on its own
 * onEventMainThread overload, which acts only when the event's posterClass is this class and its
 * status is 0. Member replies go through initExpandCardData, which rebuilds the shared
 * cardCharaterList, groupCardList and posMap that the adapter and sidebar read. The invite reply
 * drives a marquee banner, and the chat info reply subscribes the IM service to the team topic and
 * enables the chat button.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennevan.visit.adapters.MyContactsExpandAdapter2;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DismissWarnEvent;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.MQTTConfigInfoInternalResponseBean;
import com.rennevan.visit.http.responseBean.TeamInfoDetailResponseBean;
import com.rennevan.visit.http.responseBean.TeamInviteListResponseBean;
import com.rennevan.visit.http.responseBean.TeamMemberListResponseBean;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.widget.RightCharacterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("CutPasteId") 
public class TeamMemberActivity extends BaseActivity {
	
	private View layout_zoumadeng; // 团队加入请求的走马灯区域
	private TextView tv_zoumadeng; // 走马灯内容
	private ImageView iv_close; // 关闭按钮，其实就是隐藏走马灯那一行
	
	private TextView team_chat_tv;  
	
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mCardExpandListView;
	private RightCharacterListView mPopListView;
	private TextView mCharIndexTextView;
	private MyContactsExpandAdapter2 mAdapter;
	private List<String> cardCharaterList = new ArrayList<String>();
	private List<List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>> groupCardList = new ArrayList<List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>>();
	
	private LinearLayout mGroupTitleLayout;
	private TextView mGroupTitle;
	
	private ArrayList<String> rightCharatersList = new ArrayList<String>();
	private Map<String, Integer> posMap = new HashMap<String, Integer>();
	
	private int mLastGroupPosition = -1;
	private int mGroupPosition;
	private int mChildPosition;

	private View mEmptyView;
	String teamName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamName = this.getIntent().getStringExtra("teamname");
		// tKey is set before the requests below because their URLs embed it; a missing extra
		// leaves it null, and string concatenation then puts the text null into the URL.
		tKey = this.getIntent().getStringExtra("tkey");
		setContentView(R.layout.layout_team_member, teamName );
		initCharaters();
		initView();
		addListener();
		// Member list request; pull-down refresh repeats this same URL.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_MEMBER_LIST_URL + "?uid=" +  VisitApp.getUserInfo().getUid() + "&tkey=" + tKey, TeamMemberListResponseBean.class, this, null);
		// 获取待审核的邀请列表
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_INVITE_DETAIL_URL, TeamInviteListResponseBean.class, this, null);
		// 获取群聊订阅
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_SIGNAL_DETAIL_URL + "?tkey=" + tKey, TeamInfoDetailResponseBean.class, this, null);
	}
	
	/**
	 * Handles the team chat info reply: it reads the chat id sid and makes sure the running IM
	 * service listens on the team topic, then shows the chat button, which opens a conversation
	 * for that sid. If there is no IM service or MQTT config yet, the method returns before the
	 * button is shown.
	 */
	public void onEventMainThread(TeamInfoDetailResponseBean event){
		if( event != null && event.requestParams.posterClass == getClass() && event.status == 0 ){
			if (event.data != null) {
				final TeamInfoDetailResponseBean.TeamInfoDetailInternalResponseBean bean = event.data;
				final String sid = bean.sid;
				// 尚未订阅群聊主题时订阅
				IMService2 imservice = VisitApp.getInstance().getRunningIMService();
				if (imservice == null || imservice.mMqttConfigBean == null) {
					return;
				}
				MQTTConfigInfoInternalResponseBean mMqttConfigBean = imservice.mMqttConfigBean;
				// The team topic is built only once; if teamtopic is already set, that value and
				// the existing subscription are kept. For example, roottopic r and sid 7 give r/7.
				if (TextUtils.isEmpty(mMqttConfigBean.teamtopic)) {
					mMqttConfigBean.teamtopic = mMqttConfigBean.roottopic + "/" + sid;
					imservice.doSubscribe();
				}
				team_chat_tv.setVisibility(View.VISIBLE);
				team_chat_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ConversationBean c = new ConversationBean();
						c.sid = sid;
						// uid and uuid are empty strings; the conversation is identified by sid
						// and labelled with the team name.
						c.uid = "";
						c.uuid = "";
						c.name = teamName;
						Intent intent = new Intent(TeamMemberActivity.this, PrivateMessageChatUI.class);
						intent.putExtra("conversation", c);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	public void onEventMainThread(TeamInviteListResponseBean event){
		// The banner shows only when at least one invite is pending; an empty or null list hides
		// it, so a later reply can also remove a stale banner.
		if( event != null && event.requestParams.posterClass == getClass() && event.status == 0 ){
			if (event.data != null && !event.data.isEmpty()) {
				layout_zoumadeng.setVisibility(View.VISIBLE);
				// Selecting the label lets a marquee-ellipsized TextView scroll its text.
				tv_zoumadeng.setSelected(true);
				tv_zoumadeng.setText("有" + event.data.size() + "位新成员申请加入团队，点击查看详细");
				tv_zoumadeng.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 跳转到团队邀请列表
						Intent intent = new Intent(TeamMemberActivity.this, TeamInviteListActivity.class);
						startActivity(intent);
					}
				});
			} else {
				layout_zoumadeng.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the banner on any DismissWarnEvent posted to the bus, without checking where it came
	 * from.
	 */
	public void onEventMainThread(DismissWarnEvent event) {
			layout_zoumadeng.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the sidebar with 27 labels from TextUtil.charater; initExpandCardData walks the same
	 * 27 indexes, so group order matches sidebar order.
	 */
	private void initCharaters() {
		for(int i=0;i<27;i++){
			rightCharatersList.add(TextUtil.charater(i));
		}
	}

	private void initView() {
		// searchBt belongs to the base activity; here it opens team details, but only when
		// teamName is non-empty, because otherwise the click returns without starting anything.
		searchBt.setVisibility(View.VISIBLE);
		searchBt.setBackgroundResource(R.drawable.icon_persion);
		searchBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TeamMemberActivity.this, TeamInfoDetailActivity.class);
				if (!TextUtils.isEmpty(teamName)) {
					intent.putExtra("teamname", teamName);
					intent.putExtra("tkey", tKey);
				} else {
					return;
				}
				startActivity(intent);
			}
		});
		
		layout_zoumadeng = findViewById(R.id.layout_zoumadeng);
		tv_zoumadeng = (TextView) findViewById(R.id.tv_zoumadeng);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layout_zoumadeng.setVisibility(View.GONE);
			}
		});
		team_chat_tv = (TextView) findViewById(R.id.team_chat_tv);
		mRefreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.cardholder_listview);
		mRefreshExpandListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshExpandListView.setOnRefreshListener(new MyOnRefreshListener());
		mCardExpandListView = mRefreshExpandListView.getRefreshableView();
		mPopListView = (RightCharacterListView) findViewById(R.id.pop_list);  // 右侧的字母表格
		mCharIndexTextView = (TextView) findViewById(R.id.character_index);
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.mycontacts_empty, null);

		mCardExpandListView.setGroupIndicator(null);
		// The adapter is built once on cardCharaterList and groupCardList; initExpandCardData
		// clears and refills these same list objects and then calls notifyDataSetChanged.
		mAdapter = new MyContactsExpandAdapter2(this, cardCharaterList, groupCardList);
		mCardExpandListView.setAdapter(mAdapter);
		
		mGroupTitleLayout = (LinearLayout) findViewById(R.id.group_title_layout);
		mGroupTitle = (TextView) mGroupTitleLayout.findViewById(R.id.group_title);
	}

	private void addListener() {
		// Sidebar touch: when the touched label has a group, posMap gives its flat row, offset by
		// the list's header count, and the list jumps there. The large index letter is shown
		// either way and hidden when the finger lifts.
		mPopListView.setOnTouchingLetterChangedListener(new RightCharacterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s, int arg1) {
				if(isCharaterIn(s)){
					int pos = getPositionByCharater(s);
					pos += mCardExpandListView.getHeaderViewsCount();
					mCardExpandListView.setSelection(pos);
				}
				mCharIndexTextView.setText(s);
				mCharIndexTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTouchingLetterUp(String s) {
				mCharIndexTextView.setVisibility(View.GONE);
			}
		});
		
		// Consuming group clicks keeps every group expanded, because initExpandCardData expands
		// them all and the flat rows stored in posMap assume no group is collapsed.
		mCardExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true ;
			}
			
		});
		
		mCardExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
				// Opens the member's detail screen with docname and docuid; returning false leaves
				// the click unconsumed.
				TeamMemberListResponseBean.TeamMemberListInternalResponseBean friend = groupCardList.get(groupPosition).get(childPosition);
				if( friend != null ){
					Intent intent = new Intent(TeamMemberActivity.this, NewDocInfoActivity.class); // 跳转到医生详情页面
					intent.putExtra("docname", friend.docname);
					intent.putExtra("uid", friend.docuid);
					startActivity(intent);
				}

				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
	}
	
	/**
	 * True when the label is a key of posMap, meaning the current member list has a group for it.
	 */
	private boolean isCharaterIn(String charater){
		boolean isIn = false;
		if(posMap.containsKey(charater)){
			isIn = true;
		}
		return isIn;
	}

	/**
	 * Returns the flat row stored for the label, or 0 when there is no group for it; the sidebar
	 * listener checks isCharaterIn first.
	 */
	private int getPositionByCharater(String charater){
		int position = 0;
		if(posMap.containsKey(charater)){
			position = posMap.get(charater);
		}
		return position;
	}
	
	private String tKey;
	
	/**
	 * Copy of the last non-empty member list received.
	 */
	List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> mList = new ArrayList<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>();
	
	/**
	 * A null or empty member list is ignored, so the groups already shown stay on screen.
	 */
	public void onEventMainThread( TeamMemberListResponseBean event){
		if( event != null && event.requestParams.posterClass == getClass() && event.status == 0 ){
			List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> list = event.data;
			if( list != null ){
				if( !list.isEmpty() ){
					mList.clear();
					mList.addAll(list);
					initExpandCardData(mList); 
				}
			}
		}
	}
	
	/**
	 * Hides the letter sidebar when isEmpty is true and shows it otherwise.
	 */
	private void setEmptyView(boolean isEmpty) {
		if( isEmpty ){
			mPopListView.setVisibility(View.GONE);
		} else {
			mPopListView.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void initExpandCardData(List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> list){
		if( list == null || list.isEmpty() ){
			return;
		}
		posMap.clear();
		groupCardList.clear();
		cardCharaterList.clear();
		Map<String, List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>> map = new HashMap<String, List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>>();
		mLastGroupPosition = -1;
		for(TeamMemberListResponseBean.TeamMemberListInternalResponseBean friend : list){
			String name = friend.docname;
			String firsPy;
			if( name != null ){
				if( TextUtils.isEmpty(friend.firstpy)){
					friend.firstpy = TextUtil.getPingYin(name).toLowerCase();
				}
				firsPy = friend.firstpy.length() > 0 ? friend.firstpy.substring(0, 1) : "#";
				if(Character.isLetter(firsPy.charAt(0))){
					firsPy = firsPy.toUpperCase();
					if(map.containsKey(firsPy)){
						List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> cardHolderList = map.get(firsPy);
						cardHolderList.add(friend);
						map.put(firsPy, cardHolderList);
					}else{
						List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> cardHolderList = new ArrayList<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>();
						cardHolderList.add(friend);
						map.put(firsPy, cardHolderList);
					}
				}else{
					if(map.containsKey("#")) {
						List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> cardHolderList = map.get("#");
						cardHolderList.add(friend);
						map.put(firsPy, cardHolderList);
					}
					else{
						List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> cardHolderList = new ArrayList<TeamMemberListResponseBean.TeamMemberListInternalResponseBean>();
						cardHolderList.add(friend);
						map.put("#", cardHolderList);
					}

				}
			}
		}
		// posMap stores each group's flat row with every group expanded: the group index plus the
		// number of members in earlier groups. With A holding 3 members and B holding 2, A maps to
		// 0 and B to 1 + 3 = 4, because rows 1 to 3 are A's members.
		int count = 0;
		int valueSize = 0;
		String charater;
		// Only buckets whose key equals one of the 27 labels become groups; any other key is left
		// out of the list.
		for(int i=0;i<27;i++){
			charater = TextUtil.charater(i);
			if(map.containsKey(charater)){
				List<TeamMemberListResponseBean.TeamMemberListInternalResponseBean> value = map.get(charater);
				posMap.put(charater, count+valueSize);
				cardCharaterList.add(charater);
				groupCardList.add(value);
				valueSize += value.size();
				count++;
			}
		}
		// Every group is expanded, and the rows stored in posMap depend on that.
		for(int i=0;i<cardCharaterList.size();i++){
			mCardExpandListView.expandGroup(i);
		}
		mPopListView.setLetters(rightCharatersList);
		mPopListView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged(); 
		mCardExpandListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if (requestStatusEvent.requestParams.posterClass == getClass()) {
			switch (requestStatusEvent.requestStatus) {
				case 0:
					showLoadingDialog();
					break;

				case 1:
				case 2:
					closeLoadingDialog();
					if (mRefreshExpandListView != null) {
						mRefreshExpandListView.onRefreshComplete();
					}
					break;
			}
		}
	}

	@Override
	public void onEventMainThread(NoNetworkEvent noNetworkEvent) {
		closeLoadingDialog();
		if (mRefreshExpandListView != null) {
			mRefreshExpandListView.onRefreshComplete();
		}
	}
	
	/**
	 * Pull-down reloads only the member list; invites and chat info are not fetched again. Pull-up
	 * does nothing, and the mode set in initView only allows pulling from the start.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mHttpExecutor.executeGetRequest(APIProtocol.TEAM_MEMBER_LIST_URL + "?uid=" +  VisitApp.getUserInfo().getUid() + "&tkey=" + tKey, TeamMemberListResponseBean.class, TeamMemberActivity.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}
}
