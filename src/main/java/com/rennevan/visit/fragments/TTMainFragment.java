/*
 * Shows the user's records as an always-expanded pull-to-refresh list, with four count labels and
 * two rows that each start a multi-step flow. Every request goes through mHttpExecutor with this
 * fragment as poster. Its reply comes back as an EventBus event to one of the onEventMainThread
 * overloads, which ignores replies whose posterClass is a different class. The list and the counts
 * are fetched together on create, on pull-down and on RefreshJitoutongEvent. One row chains a
 * user-info check into TizhiEditActivity or an "incomplete info" dialog; the other chains an
 * unfinished-note check and a template creation into JitoutongListActivity.
 */
package com.rennevan.visit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rennevan.visit.adapters.TTMainListExpandAdapter;
import com.rennevan.visit.eventbus.RefreshJitoutongEvent;
import com.rennevan.visit.http.NewBaseRequestBean;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.NumberMarkResponseBean;
import com.rennevan.visit.http.responseBean.TTMainListResponseBean;
import com.rennevan.visit.http.responseBean.TTMainListResponseBean.TTMainListInternalResponseBean;
import com.rennevan.visit.http.responseBean.TTMainListResponseBean.TTMainListInternalResponseBean1;
import com.rennevan.visit.http.responseBean.TemplateCreateResponseBean;
import com.rennevan.visit.http.responseBean.UndoneCheckResponseBean;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean.UserBaseInfoInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.JitoutongListActivity;
import com.rennevan.visit.ui.TizhiEditActivity;
import com.rennevan.visit.ui.UserBaseInfoEditListActivity;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的体质
 * 
 * 
 */
public class TTMainFragment extends NewBaseFragment {

	/**
	 * Built in initView over cardHolderList and notified after each list reply refills that list.
	 */
	private TTMainListExpandAdapter mAdapter;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mCardExpandListView;
	private TextView tznumber_tv;
	private TextView mnumber_tv;
	private TextView dnumber_tv;
	private TextView wnumber_tv;
	/**
	 * Shared by reference with mAdapter, so replies must refill this same instance rather than
	 * assign a new list.
	 */
	private List<TTMainListInternalResponseBean> cardHolderList = new ArrayList();
	private View ptz_ll;
	private View jtt_ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tt_main_fragment);
		// Registering before the first requests are sent lets their reply events reach the
		// handlers below.
		EventBus.getDefault().register(this);
		initView();
		
		// The list and the counters are requested independently, so either reply may arrive first,
		// and each reply updates only its own views.
		mHttpExecutor.executeGetRequest(APIProtocol.RECORD_LIST_TT_URL, TTMainListResponseBean.class, TTMainFragment.this, null);
		mHttpExecutor.executeGetRequest(APIProtocol.RECORD_TT_TJ_URL, NumberMarkResponseBean.class, TTMainFragment.this, null);
	}

	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		// 过滤不是自己的请求
		if (requestStatusEvent.requestParams.posterClass == this.getClass()) {
			switch (requestStatusEvent.requestStatus) {
			// Only statuses 1 and 2 stop the pull-to-refresh indicator; the null check covers an
			// event delivered before initView has assigned the view.
			case 1:
			case 2:
				if (mRefreshExpandListView != null)
					mRefreshExpandListView.onRefreshComplete();
				break;
			}
		}
	}
	/**
	 * Sends the same two requests as onCreate and a pull-down, so the list and counters reload
	 * whenever this event is posted.
	 */
	public void onEventMainThread(RefreshJitoutongEvent e) {
		mHttpExecutor.executeGetRequest(APIProtocol.RECORD_LIST_TT_URL, TTMainListResponseBean.class, TTMainFragment.this, null);
		mHttpExecutor.executeGetRequest(APIProtocol.RECORD_TT_TJ_URL, NumberMarkResponseBean.class, TTMainFragment.this, null);
	}
	
	public void onEventMainThread(NumberMarkResponseBean data) {
		if (data == null || data.requestParams.posterClass != getClass()) {
			return;
		}
		if (data.status == 0) {
			if(data.data == null){
				return;
			}
			// Appending "" turns each value into a String so setText shows it as text; an int
			// passed to setText(int) would be looked up as a string resource id instead.
			tznumber_tv.setText(data.data.tznumber+"");
			mnumber_tv.setText(data.data.mnumber+"");
			dnumber_tv.setText(data.data.dnumber+"");
			wnumber_tv.setText(data.data.wnumber+"");
		}
	}
	public void onEventMainThread(UndoneCheckResponseBean data) {
		if (data == null || data.requestParams.posterClass != getClass()) {
			return;
		}
		if (data.status == 0) {
			// A positive count means unfinished notes remain, so the user gets a toast and no
			// template is created; zero or less sends the create request, whose reply goes to the
			// TemplateCreateResponseBean overload.
			if(data.data > 0){
				ToastFactory.showToast(getActivity(),"还有未完成笔记，请填写完成");
			}else{
				mHttpExecutor.executePostRequest(APIProtocol.ANSWER_TEMPLATE_CREATE_URL, 
						new NewBaseRequestBean(), TemplateCreateResponseBean.class,
						this, null);
			}
			
		}
	}
	public void onEventMainThread(final TemplateCreateResponseBean data) {
		if (data == null || data.requestParams.posterClass != getClass()) {
			return;
		}
		if (data.status == 0) {
			// The newly created record always opens editable, with its id taken from the reply's
			// data.
			Intent it = new Intent(getActivity(), JitoutongListActivity.class);
			it.putExtra("canedit", true);
			it.putExtra("tid", data.data);
			startActivity(it);
		}
	}

	public void onEventMainThread(TTMainListResponseBean data) {
		if (data == null || data.requestParams.posterClass != getClass()) {
			return;
		}
		if (data.status == 0) {
			List<TTMainListInternalResponseBean> datas = data.data;
			// A null or empty reply returns before the clear, so the list already on screen stays.
			if (datas == null || datas.isEmpty())
				return;
			cardHolderList.clear();
			cardHolderList.addAll(datas);
			// Every group is expanded after a refill; for example, five groups expand indexes 0 to
			// 4. Because group clicks are consumed in initView, the groups stay open.
			for (int i = 0; i < cardHolderList.size(); i++) {
				mCardExpandListView.expandGroup(i);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mRefreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.cardholder_listview);
		// PULL_FROM_START enables only the pull-down gesture, so onPullDownToRefresh is the
		// refresh callback that fires.
		mRefreshExpandListView.setMode(Mode.PULL_FROM_START);
		mRefreshExpandListView.setOnRefreshListener(new MyOnRefreshListener());

		mCardExpandListView = mRefreshExpandListView.getRefreshableView();
		mCardExpandListView.setGroupIndicator(null);
		mAdapter = new TTMainListExpandAdapter(getActivity(), cardHolderList);
		mCardExpandListView.setAdapter(mAdapter);
		
		mCardExpandListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				
				// Returning true consumes the tap, so the list never collapses or re-expands a
				// group on its own.
				return true;
			}
		});
		mCardExpandListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				TTMainListInternalResponseBean1 r = cardHolderList.get(groupPosition).data.get(childPosition);
				if(r != null){
					Intent it=new Intent(getActivity(), JitoutongListActivity.class);
					// A record whose status is 2 opens read-only; any other status allows editing.
					it.putExtra("canedit", r.status != 2);
					it.putExtra("tid", r.tid);
					startActivity(it);
				}
				return false;
			}
		});
		tznumber_tv = (TextView) findViewById(R.id.tznumber);
		mnumber_tv = (TextView) findViewById(R.id.mnumber);
		dnumber_tv = (TextView) findViewById(R.id.dnumber);
		wnumber_tv = (TextView) findViewById(R.id.wnumber);
		ptz_ll = findViewById(R.id.ptz_ll);
		jtt_ll = findViewById(R.id.jtt_ll);
		
		//评体质
		ptz_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取用户信息
				mHttpExecutor.executeGetRequest(APIProtocol.USER_BASE_INFO_DETAIL_URL, 
						UserBaseInfoResponseBean.class, TTMainFragment.this, null);
			}
		});
		//记津头
		jtt_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks how many notes are still unfinished before a new one may be created; see
				// the UndoneCheckResponseBean handler.
				mHttpExecutor.executeGetRequest(APIProtocol.ANSWER_TEMPLATE_UNDONE_URL, 
						UndoneCheckResponseBean.class, TTMainFragment.this, null);
			}
		});
	}
	
	public void onEventMainThread(UserBaseInfoResponseBean data) {
		if (data == null || data.requestParams.posterClass != getClass()) {
			return;
		}
		if (data.status == 0) {
			// A null or empty info list, or any entry with null or empty details, shows the dialog
			// instead of the evaluation screen. For example, with three entries where the second
			// has no details, the loop stops at the second entry and TizhiEditActivity is not
			// started.
			if (data.data == null || data.data.isEmpty()) {
				showInCompleteDialog();
				return;
			} else {
				for (Iterator iterator = data.data.iterator(); iterator
						.hasNext();) {
					UserBaseInfoInternalResponseBean u = (UserBaseInfoInternalResponseBean) iterator
							.next();
					if (u.details == null || u.details.isEmpty()) {
						showInCompleteDialog();
						return;
					} 
				}
				Intent it = new Intent(getActivity(), TizhiEditActivity.class);
				startActivity(it);
			}
		}
	}
	private void showInCompleteDialog() {
		try {
			final CustomDialog1 dialog = new CustomDialog1(getActivity());
			dialog.setTitle("温馨提示");
			String msg = "您的用户信息还未填写完整，填写完整之后可以开启体质评测。";
			dialog.setMessage(msg);
			// "决定不测" only closes the dialog; nothing else changes.
			dialog.setPositiveButton("决定不测", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("完善信息", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent i = new Intent();
					// showtip is false here, while the profile tab's base-info row passes true.
					i.putExtra("showtip", false);
					i.setClass(getActivity(), UserBaseInfoEditListActivity.class);
					getActivity().startActivity(i);
				}
			});
			dialog.show();
		} catch (Exception e) {
			// Any exception while building or showing the dialog is printed and swallowed, so the
			// reply handler that called it still returns normally.
			e.printStackTrace();
		}
	}
	/**
	 * 下拉刷新监听器
	 * 
	 */
	class MyOnRefreshListener implements OnRefreshListener2<ExpandableListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			// Same request pair as onCreate; the RequestStatusEvent handler ends the pull
			// indicator when a request reports status 1 or 2.
			mHttpExecutor.executeGetRequest(APIProtocol.RECORD_LIST_TT_URL, TTMainListResponseBean.class, TTMainFragment.this, null);
			mHttpExecutor.executeGetRequest(APIProtocol.RECORD_TT_TJ_URL, NumberMarkResponseBean.class, TTMainFragment.this, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

		}
	}

	@Override
	public void onDestroy() {
		// Unregistering stops events from reaching this fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
