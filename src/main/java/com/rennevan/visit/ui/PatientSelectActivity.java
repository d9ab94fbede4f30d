/*
 * Lets the user pick patients from the doctor's patient list and hands the chosen ones back over
 * EventBus. onCreate reads the "from" tag and an optional uid list from the intent, builds the
 * views and listeners, then issues a GET whose PatientListResponseBean reply arrives in
 * onEventMainThread. That handler filters the list, re-links earlier selections, and calls
 * initExpandCardData to regroup it into cardCharaterList and groupCardList, which the adapter
 * holds by reference. Child clicks and the select-all label toggle each bean's isChecked and keep
 * mSelectList in step. The confirm button posts mSelectList in a PatientVisittSelectEvent and
 * closes the screen, while the side letter bar jumps to groups through posMap.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennevan.visit.adapters.MyContactsExpandAdapter1;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.PatientVisittSelectEvent;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.http.responseBean.PatientListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.RightCharacterListView;
import com.rennevan.visit.widget.RightCharacterListView.OnTouchingLetterChangedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("CutPasteId")
public class PatientSelectActivity extends BaseActivity {

	/**
	 * Grouping by pinyin initial; the only mode that fills posMap and shows the letter bar.
	 */
	private static final int MODE_DEFAULT = 0;
	
	/**
	 * Grouping by the bean's disname, with no letter index.
	 */
	private static final int MODE_DISEASE = 1;
	
	private PullToRefreshExpandableListView mRefreshExpandListView;
	
	private ExpandableListView mCardExpandListView;
	
	private RightCharacterListView mPopListView;
	
	private TextView mCharIndexTextView;
	
	private View mEmptyView;
	
	private TextView right_tv,select_all_tv;
	
	private MyContactsExpandAdapter1 mAdapter;
	
	/**
	 * Group header keys; index i labels groupCardList index i. The adapter holds this same list,
	 * so it is cleared and refilled rather than reassigned.
	 */
	private List<String> cardCharaterList = new ArrayList<String>();
	
	private List<List<PatientListInternalResponseBean>> groupCardList = new ArrayList<List<PatientListInternalResponseBean>>();
	
	/**
	 * Letters shown on the side bar, filled once by initCharaters from TextUtil.charater indices 0
	 * to 26.
	 */
	private ArrayList<String> rightCharatersList = new ArrayList<String>();
	
	/**
	 * Maps a group key to the flat row of its header when every group is expanded, used by the
	 * letter bar to scroll.
	 */
	private Map<String, Integer> posMap = new HashMap<String, Integer>();
	
	private int mLastGroupPosition = -1;
	
	private int mGroupPosition,mChildPosition;
	
	private LinearLayout mGroupTitleLayout;
	
	private TextView mGroupTitle;
	
	/**
	 * Patients currently displayed, after the optional uid filter.
	 */
	List<PatientListInternalResponseBean> mList = new ArrayList<PatientListInternalResponseBean>();
	
	/**
	 * Checked beans in click order; this same list object is handed to the event on confirm.
	 */
	private List<PatientListInternalResponseBean> mSelectList = new ArrayList<PatientListInternalResponseBean>();
	
	private int currentSortMode = MODE_DEFAULT;
	
	private String from;//发起群聊的参数
	
	/**
	 * When non-empty, restricts the displayed patients to these uids and orders them by this list.
	 */
	private List<String> uids;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_patient_select,"选择用户发起群聊");
		from = getIntent().getStringExtra("from");
		uids = getIntent().getStringArrayListExtra("list");
		initCharaters();
		initView();
		addListener();
		// The reply comes back asynchronously through onEventMainThread(PatientListResponseBean),
		// tagged with this class as poster.
		mHttpExecutor.executeGetRequest(APIProtocol.DOC_MY_PATIENT_URL, PatientListResponseBean.class, this, null);
	}
	
	
	private void initCharaters(){
		for(int i = 0; i < 27; i ++){
			rightCharatersList.add(TextUtil.charater(i));
		}
	}

	private void initView() {
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("确定");
		title_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mSelectList.isEmpty()) {
					ToastFactory.showToast(getApplicationContext(), "请选择病人");
				}else {
				    PatientVisittSelectEvent event = new PatientVisittSelectEvent();
					event.selectList = mSelectList;
					event.from = from;
					EventBus.getDefault().post(event);
					finish();
				}
			}
		});
		select_all_tv = (TextView) findViewById(R.id.select_all_tv);
		select_all_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!groupCardList.isEmpty()) {
					// The label text itself records which way the toggle goes; it flips between
					// the select-all and cancel-all labels.
					if (select_all_tv.getText().toString().equals("全部选择")) {
						// Cleared first so beans already selected are not added twice.
						mSelectList.clear();
						for (List<PatientListInternalResponseBean> mCardList:groupCardList) {
							for (PatientListInternalResponseBean card : mCardList) {
								card.isChecked = true;
							}
							mSelectList.addAll(mCardList);
						}
						select_all_tv.setText("全部取消");
					}else {
						for (List<PatientListInternalResponseBean> mCardList:groupCardList) {
							for (PatientListInternalResponseBean card : mCardList) {
								card.isChecked = false;
							}
							mSelectList.clear();
						}
						select_all_tv.setText("全部选择");
					}
					// isChecked lives on the beans, so the adapter must redraw to show the new
					// check state.
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});
		mRefreshExpandListView = (PullToRefreshExpandableListView)findViewById(R.id.cardholder_listview);
		mRefreshExpandListView.setMode(Mode.PULL_FROM_START);
		mRefreshExpandListView.setOnRefreshListener(new MyOnRefreshListener());
		mCardExpandListView = mRefreshExpandListView.getRefreshableView();
		mPopListView = (RightCharacterListView)this.findViewById(R.id.pop_list);
		mCharIndexTextView  = (TextView)findViewById(R.id.character_index);
		
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.mycontacts_empty, null);
	
		// Removes the default expand/collapse arrow; groups stay expanded.
		mCardExpandListView.setGroupIndicator(null);
		
		// The adapter keeps references to these two lists, which initExpandCardData mutates in
		// place.
		mAdapter = new MyContactsExpandAdapter1(this, cardCharaterList, groupCardList);
		
		mCardExpandListView.setAdapter(mAdapter);
		
		mGroupTitleLayout = (LinearLayout)findViewById(R.id.group_title_layout);
		mGroupTitle = (TextView)mGroupTitleLayout.findViewById(R.id.group_title);
	}
	
	private void addListener(){
		mPopListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s,int height) {
				// Letters with no group are still shown in the bubble but do not scroll. For
				// example, with groups A (3 patients) and C (2), touching C gives posMap 4 plus
				// the header view count.
				if(isCharaterIn(s)){
					int pos = getPositionByCharater(s) + mCardExpandListView.getHeaderViewsCount();
					mCardExpandListView.setSelection(pos);
				}
				mCharIndexTextView.setText(s);
				mCharIndexTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTouchingLetterUp(String char_) {
				mCharIndexTextView.setVisibility(View.GONE);
			}
		});
		
		mCardExpandListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list never collapses a group and
				// posMap's row arithmetic stays valid.
				return true;
			}
		});
		mCardExpandListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The bean instance is shared with mSelectList, so its isChecked flag and the list
				// change together.
				PatientListInternalResponseBean friend = groupCardList.get(groupPosition).get(childPosition);
				if (friend != null) {
					 if (friend.isChecked) {//已经选中,则取消选中
						friend.isChecked = false;
						//取消的时候把mSelectList中已经选中的去除
						for (PatientListInternalResponseBean temp : mSelectList) {
							if (temp.uid.equals(friend.uid)) {
								mSelectList.remove(temp);
								break;
							}
						}
						// Resets the label once nothing is selected, so the next tap selects all
						// again.
						if(mSelectList.isEmpty()){
							select_all_tv.setText("全部选择");
						}
					}else {//没有选中,则选中
						friend.isChecked = true;
						mSelectList.add(friend);
					}
				}
				mAdapter.notifyDataSetChanged();
				// Returning false leaves the default child-click handling in place.
				return false;
			}
		});
	}
	
	private boolean isCharaterIn(String charater){
		boolean isIn = false;
		if(posMap.containsKey(charater)){
			isIn = true;
		}
		return isIn;
	}
	
	/**
	 * Returns 0 for an unknown key, so callers check isCharaterIn first.
	 */
	private int getPositionByCharater(String key){
		int position = 0;
		if(posMap.containsKey(key)){
			position = posMap.get(key);
		}
		return position;
	}
	
	public void onEventMainThread(PatientListResponseBean event) {
		// Responses posted for other screens share the bus and are ignored. Only status 0 is
		// handled; an empty or null data list leaves the current display unchanged.
		if (null != event && event.requestParams.posterClass == getClass()) {
			if(event.status == 0){
				//使用回调方法来更新UI
				List<PatientListInternalResponseBean> list = event.data;
				if(list != null && !list.isEmpty()){
					mList.clear();
					// Walks uids in order and takes the first bean with that uid. A uid with no
					// match is dropped, and a repeated uid yields a repeated entry.
					if (uids != null && !uids.isEmpty()) {
						List<PatientListInternalResponseBean> listedPatients = new ArrayList<PatientListInternalResponseBean>();
						for (String uid : uids) {
							for (PatientListInternalResponseBean item : list) {
								if(uid.equals(item.uid)){
									listedPatients.add(item);
									break;
								}
							}
						}
						mList.addAll(listedPatients);
					}else {
						mList.addAll(list);
					}
					// Reloaded beans are new objects, so each earlier selection is swapped for its
					// fresh counterpart and re-checked. This keeps the check marks and the confirm
					// payload pointing at displayed beans.
					for (PatientListInternalResponseBean item : mList) {
						for (int i = 0; i < mSelectList.size(); i++) {
							if (mSelectList.get(i).uid.equals(item.uid)) {
								item.isChecked = true;
								mSelectList.set(i, item);
								break;
							}
						}
					}
					initExpandCardData(mList);
				}
			}
		}
	}

	
	/**
	 * Hides the letter bar for an empty list and shows it otherwise.
	 */
	private void setEmptyView(boolean isEmpty) {
        if(isEmpty) {
            mPopListView.setVisibility(View.GONE);
        } else {
            mPopListView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * 初始化通信录卡片数据
	 * @param list 病人列表数据
	 */
	@SuppressLint("DefaultLocale")
	private void initExpandCardData(List<PatientListInternalResponseBean> list){
		// Null or empty input returns without clearing, so the previous groups stay on screen.
		if(list != null && !list.isEmpty()){
			posMap.clear();
			groupCardList.clear();
			cardCharaterList.clear();
			Map<String, List<PatientListInternalResponseBean>> map = new HashMap<String, List<PatientListInternalResponseBean>>();
			mLastGroupPosition = -1;
			if (currentSortMode == MODE_DEFAULT) {
				for(PatientListInternalResponseBean friend : list){
					String name = friend.name;
					if (null == name) continue;
					// Pinyin is computed only when firstpy is missing and is cached lowercased on
					// the bean for later rebuilds. Beans without a name are skipped entirely.
					if(TextUtils.isEmpty(friend.firstpy))	friend.firstpy = TextUtil.getPingYin(name).toLowerCase();
					String firstCharacter = friend.firstpy.length() > 0 ? friend.firstpy.substring(0,1) : "#";
					// An empty pinyin maps to "#". Any initial that is not a letter is appended to
					// the list stored under "#".
					if (Character.isLetter(firstCharacter.charAt(0))) {
						firstCharacter = firstCharacter.toUpperCase();
						if(map.containsKey(firstCharacter)){
							List<PatientListInternalResponseBean> cardHolderList = map.get(firstCharacter);
							cardHolderList.add(friend);
							map.put(firstCharacter, cardHolderList);
							
						}else{
							List<PatientListInternalResponseBean> cardHolderList = new ArrayList<PatientListInternalResponseBean>();
							cardHolderList.add(friend);
							map.put(firstCharacter, cardHolderList);
						}
					}else {
						if (map.containsKey("#")) {
							List<PatientListInternalResponseBean> cardHolderList = map.get("#");
							cardHolderList.add(friend);
							map.put(firstCharacter, cardHolderList);
						}else {
							List<PatientListInternalResponseBean> cardHolderList = new ArrayList<PatientListInternalResponseBean>();
							cardHolderList.add(friend);
							map.put("#", cardHolderList);
						}
					}
				}
				// count is the number of headers placed so far and valueSize the number of
				// children placed so far, so their sum is the next header's flat row. For example,
				// A with 3 patients gets 0, and the following C gets 1 + 3 = 4.
				int count = 0;
				int valueSize = 0;
				// Groups are emitted in TextUtil.charater order; keys outside indices 0 to 26
				// never reach the display.
				for(int i = 0; i < 27; i ++){
					String charater = TextUtil.charater(i);										
					if(map.containsKey(charater)){
						List<PatientListInternalResponseBean> value = map.get(charater);									
						posMap.put(charater, count + valueSize);
						cardCharaterList.add(charater);
						groupCardList.add(value);
						valueSize += value.size();
						count ++;
					}
				}
			}else if(currentSortMode == MODE_DISEASE){
				for(PatientListInternalResponseBean friend : list){
					String disease = friend.disname;
					if (null == disease) continue;
					if(map.containsKey(disease)){
						List<PatientListInternalResponseBean> cardHolderList = map.get(disease);
						cardHolderList.add(friend);
						map.put(disease, cardHolderList);
						
					}else{
						List<PatientListInternalResponseBean> cardHolderList = new ArrayList<PatientListInternalResponseBean>();
						cardHolderList.add(friend);
						map.put(disease, cardHolderList);
					}
				}
				// HashMap key order decides the group order here, so disease groups appear in no
				// guaranteed sequence.
				for (String key : map.keySet()) {
					cardCharaterList.add(key);
					groupCardList.add(map.get(key));
				}
			}
			// Expanding every group keeps the rows consistent with the posMap offsets.
			for(int i = 0; i<cardCharaterList.size();i++){
				mCardExpandListView.expandGroup(i);
			}
			mPopListView.setLetters(rightCharatersList);
			mPopListView.setVisibility(currentSortMode == MODE_DEFAULT ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
			mCardExpandListView.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Only pull-down is enabled by Mode.PULL_FROM_START, so the pull-up callback stays empty. The
	 * spinner is stopped by the request status and no-network handlers.
	 */
	class MyOnRefreshListener implements OnRefreshListener2{

		public void onPullDownToRefresh(
				PullToRefreshBase refreshView) {
			// Requests the list for the logged-in user; the reply goes through the same response
			// handler as the initial load.
			mHttpExecutor.executeGetRequest(APIProtocol.DOC_FM_USER_LIST_URL
					+ "?uid=" + VisitApp.getUserInfo().getUid(),
					PatientListResponseBean.class, PatientSelectActivity.this,
					null);

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase refreshView) {

		}
	}
	
	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if(requestStatusEvent.requestParams.posterClass == getClass()){
			switch (requestStatusEvent.requestStatus) {
			case 0:
				showLoadingDialog();
				break;
			case 1:
			case 2:
				closeLoadingDialog();
				if(mRefreshExpandListView != null){
					mRefreshExpandListView.onRefreshComplete();
				}
				break;
			}
		}
	}

	@Override
	public void onEventMainThread(NoNetworkEvent event) {
		closeLoadingDialog();
		if(mRefreshExpandListView != null){
			mRefreshExpandListView.onRefreshComplete();
		}
	}
}
