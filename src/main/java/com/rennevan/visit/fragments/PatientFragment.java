/*
 * Shows the doctor's patients in an expandable list, grouped under index keys taken from each
 * patient's pinyin initial, with every group kept open and a side letter bar that jumps to a
 * group. The cached patient list is shown first, then a network request replaces it, and the
 * result is cached again. The full list lives in mList, while filtered or star-marked subsets are
 * built in mFilterList. Either list goes through initExpandCardData, which rebuilds the shared
 * cardCharaterList, groupCardList and posMap that the adapter and letter bar read. Responses and
 * app events arrive over EventBus, so registration in onCreate must come before the request, and
 * onDestroy must unregister.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennevan.visit.adapters.MyContactsExpandAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.eventbus.AddPatientEvent;
import com.rennevan.visit.eventbus.PatientSelectEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.http.responseBean.PatientListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.PatientAddActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientFilterSelectActivity;
import com.rennevan.visit.ui.SearchActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.RightCharacterListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("CutPasteId")
public class PatientFragment extends BaseFragment{

	private static final int MODE_DEFAULT = 0;//默认
	private static final int MODE_MARK = 1;//标记
	private ExpandableListView mCardExpandListView;
	private MyContactsExpandAdapter mAdapter;
	/**
	 * Group keys in display order; each index matches the same index in groupCardList, and the
	 * adapter holds both lists by reference.
	 */
	private List<String> cardCharaterList = new ArrayList<String>();
	private List<List<PatientListInternalResponseBean>> groupCardList = new ArrayList<List<PatientListInternalResponseBean>>();
	private RightCharacterListView mPopListView;
	private TextView mCharIndexTextView;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private View mEmptyView;
	private LinearLayout mSearchLayout,mGroupTitleLayout;
	private TextView mGroupTitle;
	private TextView right_tv,tv_title,filter_textview,sort_textview;
	private int mGroupPosition,mChildPosition;
	
	private ArrayList<String> rightCharatersList = new ArrayList<String> ();
	/**
	 * Maps each group key to the flat row of its group header in the fully expanded list; it is
	 * filled only by initExpandCardData.
	 */
	private Map<String,Integer> posMap= new HashMap<String,Integer>();
	private int mLastGroupPosition = -1;
	
	/**
	 * Full patient list from the cache or the last non-empty response; the filters read from it
	 * but never change it.
	 */
	List<PatientListInternalResponseBean> mList= new ArrayList<PatientListInternalResponseBean>();
	/**
	 * Subset built by the disease filter or by showMarked; each one clears it first, so it holds
	 * only the latest filter.
	 */
	List<PatientListInternalResponseBean> mFilterList= new ArrayList<PatientListInternalResponseBean>();
	
	private String[] operateItems = new String[] {"默认显示","按照星级标记显示"};
	private int currentSortMode = MODE_DEFAULT;//当前排序模式
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_layout);
		// Registering before the request below ensures the response event is not missed.
		EventBus.getDefault().register(this);
		initCharaters();
		initView();
		addListener();
		
		// Cached patients are grouped and shown at once, so the list is filled before the network
		// answers.
		List<PatientListInternalResponseBean> list = DataCacheManager.getInstance(getActivity()).selectAll(PatientListInternalResponseBean.class);
		if(list!=null&&!list.isEmpty()){
			mList.clear();
			mList.addAll(list);
			initExpandCardData(mList);
		}
		ConfigOption c = new ConfigOption();
		// The error tip is turned off only for this first background load; the pull-down and
		// add-patient reloads pass no config.
		c.showErrorTip = false;
		((VisitMainActivity)getActivity()).mHttpExecutor.executeGetRequest(APIProtocol. DOC_MY_PATIENT_URL, PatientListResponseBean.class, this, c);		
		
	}
	private void initCharaters() {
		for(int i=0;i<27;i++){
			// The 27 entries from TextUtil.charater(0..26) are the letter bar's labels, and the
			// same indices decide which groups can appear.
			rightCharatersList.add(TextUtil.charater(i));
		}
	}
	private void initView() {
		tv_title=(TextView)findViewById(R.id.title_name);
		tv_title.setText(getString(R.string.tab_patient));
		right_tv=(TextView)findViewById(R.id.right_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("添加");
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PatientAddActivity.class);
				startActivity(intent);
			}
		});
		mRefreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.cardholder_listview);
		mRefreshExpandListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshExpandListView.setOnRefreshListener(new MyOnRefreshListener());
		mCardExpandListView = mRefreshExpandListView.getRefreshableView();
		mPopListView = (RightCharacterListView) findViewById(R.id.pop_list);
		mCharIndexTextView = (TextView) findViewById(R.id.character_index);
		filter_textview = (TextView) findViewById(R.id.filter_textview);
		sort_textview = (TextView) findViewById(R.id.sort_textview);
		mEmptyView =  LayoutInflater.from(getActivity()).inflate( R.layout.mycontacts_empty, null);
		mCardExpandListView.setGroupIndicator(null);
		mAdapter = new MyContactsExpandAdapter(getActivity(), cardCharaterList, groupCardList);
		mCardExpandListView.setAdapter(mAdapter);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mGroupTitleLayout = (LinearLayout) findViewById(R.id.group_title_layout);
		mGroupTitle = (TextView) mGroupTitleLayout.findViewById(R.id.group_title);
	}
	
	private void addListener() {
		mSearchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
				
			}
		});
		
		mPopListView.setOnTouchingLetterChangedListener(new RightCharacterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s, int orderNum) {
				// Keys with no patients are not in posMap, so the list stays put, but the touched
				// key still shows in the overlay.
				if (isCharaterIn(s)) {
					// Example: group A has 2 patients and group B has 3, so posMap gives A→0 and
					// B→3 (A's header, its 2 children, then B's header). List header views come
					// before these rows, so their count is added.
					int position = getPositionByCharater(s)+mCardExpandListView.getHeaderViewsCount();
					mCardExpandListView.setSelection(position);
				}
				mCharIndexTextView.setText(s);
				mCharIndexTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTouchingLetterUp(String s) {
				mCharIndexTextView.setVisibility(View.GONE);
			}
		});

		mCardExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed and the flat
				// positions in posMap stay valid.
				return true;
			}
		});
		
		mCardExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View clickView,
					int groupPosition, int childPosition, long id) {
				// Indices come straight from the shared group lists, which the adapter also
				// renders.
				PatientListInternalResponseBean friend = groupCardList.get(groupPosition).get(childPosition);
				if(friend!=null){
					Intent intent = new Intent(getActivity(),PatientDetailMainActivity.class);
					intent.putExtra("uid", friend.uid);  
					intent.putExtra("bdocuid", friend.bdocuid);
					startActivity(intent);
				}
				return false;
			}
		});

		filter_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(mList.isEmpty()){
					ToastFactory.showToast(getActivity(), "没有数据，无法筛选");
					return;
				}
				// Collects distinct non-empty disease names from the full list, in order of first
				// appearance; the selection comes back as a PatientSelectEvent.
				ArrayList<String> diseases =  new ArrayList<String>();
				for(PatientListInternalResponseBean p:mList){
					if(!TextUtils.isEmpty(p.disname)&&!diseases.contains(p.disname)) diseases.add(p.disname);
				}
				if(diseases.isEmpty()){
					ToastFactory.showToast(getActivity(), "没有数据，无法筛选");
					return;
				}
				Intent intent = new Intent(getActivity(),PatientFilterSelectActivity.class);
				intent.putStringArrayListExtra("diseases", diseases);
				startActivity(intent);
			}
		});
		sort_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSortListDialog();
			}
		});
	}
	
	
	private boolean isCharaterIn(String s) {
		return posMap.containsKey(s);
	}
	private int getPositionByCharater(String s) {
		int position = 0;
		if(posMap.containsKey(s)){
			position = posMap.get(s);
		}
		return position;
	}
	
	public void onEventMainThread(PatientListResponseBean event) {
		// Every subscriber gets every PatientListResponseBean, so only responses to requests this
		// fragment posted are handled.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				List<PatientListInternalResponseBean> list = event.data;
				// A null or empty result returns early, so the cached or previous list stays on
				// screen.
				if(list==null||list.isEmpty()){
					return;
				}
				mList.clear();
				mList.addAll(list);
				DataCacheManager.getInstance(getActivity()).insert(PatientListInternalResponseBean.class, list, true);
				// The current mode is reapplied, so a refresh while star-marked still shows only
				// marked patients.
				if(currentSortMode==MODE_MARK){
					showMarked();
				}else{
					initExpandCardData(mList);
				}
			}
			
		}
	}
	
	public void onEventMainThread(PatientSelectEvent event) {
		if (event != null &&event.list!=null){
			mFilterList.clear();
			for(PatientListInternalResponseBean p:mList){
				// A patient is kept when its disease name is one of the selected names; the list
				// is always filtered from mList, never from an earlier subset.
				if(event.list.contains(p.disname)) mFilterList.add(p);
			}
			// The disease filter takes the place of the star-mark view, so the mode goes back to
			// default.
			currentSortMode = MODE_DEFAULT;
			initExpandCardData(mFilterList);
		}
	}
	private void setEmptyView(boolean isShow) {
		if(isShow){
			mSearchLayout.setVisibility(View.GONE);
			mPopListView.setVisibility(View.GONE);
		}else{
			mSearchLayout.setVisibility(View.VISIBLE);
			mPopListView.setVisibility(View.VISIBLE);
		}
	}
	@SuppressLint("DefaultLocale") 
	private void initExpandCardData(List<PatientListInternalResponseBean> list) {
		if(list==null){
			return;
		}
		posMap.clear();		
		groupCardList.clear();
		cardCharaterList.clear();
		Map<String,List<PatientListInternalResponseBean>> map = new HashMap<String, List<PatientListInternalResponseBean>>();
		mLastGroupPosition = -1;
		switch (currentSortMode) {
		case MODE_DEFAULT:
		case MODE_MARK:
			for (PatientListInternalResponseBean friend : list) {
				String name = friend.name;
				// Patients without a name are skipped and never shown.
				if (name == null) {
					continue;
				}

				if(TextUtils.isEmpty(friend.firstpy))//服务器上如果拼音为空,客户端取中文的拼音
					friend.firstpy = TextUtil.getPingYin(name).toLowerCase();

				// An empty pinyin gives the key "#", and so does a first character that is not a
				// letter.
				String firstCharacter = friend.firstpy.length() > 0 ? friend.firstpy.substring(0, 1) : "#";
				if (Character.isLetter(firstCharacter.charAt(0))) {
					firstCharacter = firstCharacter.toUpperCase();
					if (map.containsKey(firstCharacter)) {
						List<PatientListInternalResponseBean> cardHolderList = map
								.get(firstCharacter);
						cardHolderList.add(friend);
						map.put(firstCharacter, cardHolderList);
					} else {
						List<PatientListInternalResponseBean> cardHolderList = new ArrayList<PatientListInternalResponseBean>();
						cardHolderList.add(friend);
						map.put(firstCharacter, cardHolderList);
					}
				} else {
					if (map.containsKey("#")) {
						List<PatientListInternalResponseBean> cardHolderList = map.get("#");
						cardHolderList.add(friend);
						map.put(firstCharacter, cardHolderList);
					} else {
						List<PatientListInternalResponseBean> cardHolderList = new ArrayList<PatientListInternalResponseBean>();
						cardHolderList.add(friend);
						map.put("#", cardHolderList);
					}
				}
			}
			int count =0;
			int valueSize = 0;
			// Groups are ordered by charater(0..26), and map keys not produced there are never
			// displayed.
			for(int i=0;i<27;i++){
				String charater = TextUtil.charater(i);
				if(map.containsKey(charater)){
					List<PatientListInternalResponseBean> value = map.get(charater);
					// valueSize counts the children of earlier groups and count counts their
					// headers, which together give this group's header row.
					posMap.put(charater, valueSize+count);
					cardCharaterList.add(charater);
					groupCardList.add(value);
					valueSize+=value.size();
					count++;
				}
			}
			break;
			
		}
		//默认全部展开
		for (int i=0; i<cardCharaterList.size(); i++)  
		    mCardExpandListView.expandGroup(i); 
		
		mPopListView.setLetters(rightCharatersList);
		// currentSortMode is only ever set to one of these two modes, so the bar is always made
		// visible here.
		mPopListView.setVisibility(currentSortMode==MODE_DEFAULT||currentSortMode==MODE_MARK?View.VISIBLE:View.GONE);
		mAdapter.notifyDataSetChanged();
		mCardExpandListView.setVisibility(View.VISIBLE);
	}
	
	private void showSortListDialog() {
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(getActivity());
			dialog.setItems(operateItems,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The indices follow the order of operateItems: 0 rebuilds from the full list
					// and 1 shows only star-marked patients.
					switch (which) {
					case 0://全部患者
						currentSortMode = MODE_DEFAULT;
						initExpandCardData(mList);
						break;
					case 1:
						currentSortMode = MODE_MARK;
						showMarked();
						break;
					default:
						break;
					}
				}
			});
			dialog.setTitle("排序");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the star-marked patients. They are copied from mList, so switching back to mode 0
	 * still has the full list.
	 */
	private void showMarked() {
		// Shares mFilterList with the disease filter, so choosing this mode drops any disease
		// selection.
		mFilterList.clear();
		for(PatientListInternalResponseBean p:mList){
			if(p.starflag){
				mFilterList.add(p);
			}
		}
		initExpandCardData(mFilterList);
	}

	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if (requestStatusEvent.requestParams.posterClass == getClass()) {
			// Status 0 opens the loading dialog, while statuses 1 and 2 close it and end the
			// pull-down animation.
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
	public void onEventMainThread(NoNetworkEvent event) {
		// With no network the loading dialog and refresh animation are stopped, so the list does
		// not stay stuck refreshing.
		closeLoadingDialog();
		if (mRefreshExpandListView != null) {
			mRefreshExpandListView.onRefreshComplete();
		}
	}		

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			((VisitMainActivity)getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.DOC_MY_PATIENT_URL + "?docuid="+VisitApp.getUserInfo().getUid(), PatientListResponseBean.class, PatientFragment.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}

	}
	public void onEventMainThread(AddPatientEvent event) {
		((VisitMainActivity)getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.DOC_MY_PATIENT_URL + "?docuid="+VisitApp.getUserInfo().getUid(), PatientListResponseBean.class, PatientFragment.this, null);
	}
}
