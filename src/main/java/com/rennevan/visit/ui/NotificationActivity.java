/*
 * Shows the signed-in user's notifications in a pull-to-refresh list that loads 30 at a time.
 * Paging state lives in mStart: doGetNoticeAllList sends it as the offset, and onEventMainThread
 * advances it after each successful page. Pulling down resets it to 0, and the next successful
 * response then clears the list. Tapping a row marks that notice as read on the server, then opens
 * a screen chosen by its noticetype.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.ListNotificationAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.NotificationBean;
import com.rennevan.visit.http.requestBean.UnreadUpdateRequestBean;
import com.rennevan.visit.http.responseBean.LoginResponseBean;
import com.rennevan.visit.http.responseBean.NotificationListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中心
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ListView mListview;
    private ListNotificationAdapter mAdapter;
    /**
     * Offset for the next page request: 0 means the first page, and each successful page adds
     * PAGE_SIZE.
     */
    private int mStart = 0;
    private final int PAGE_SIZE = 30;
    /**
     * Backing list shared with mAdapter: responses change it in place, then notify the adapter.
     */
    public List<NotificationBean> mData= new ArrayList<NotificationBean>();
    /**
     * noticetype codes matched in onItemClick to pick the target screen; the two TP_ codes lead to
     * the same screen.
     */
    private final String GH_UF = "gh_uf";
    private final String GH_MC = "gh_mc";
    private final String SF = "sf";
    private final String TP_PR = "tp_pr";
    private final String TP_CM = "tp_cm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_notification, getString(R.string.title_notification));

        mContext = this;
        initView();
        addListener();
        doGetNoticeAllList();
    }
    
    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notifications_pull_listview);
        // BOTH enables pull-down (reload from the start) and pull-up (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListview = mPullToRefreshListView.getRefreshableView();
        
        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new ListNotificationAdapter(mContext, mData);
        mListview.setAdapter(mAdapter);
        
    }

    
    private void addListener() {
        mListview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * 点击某条通知
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // 列表头部占一个位置
        NotificationBean mNotificationBean = mData.get(position-1);
        
        // Sent for every tapped row, before and regardless of the type check below, so types that
        // match no branch are only marked read.
        doGetNoticeUnreadUpdate(mNotificationBean.id);
        
        if (GH_UF.equals(mNotificationBean.noticetype)) {// 建档提醒
            Intent noticIntent = new Intent();
            noticIntent.setClass(mContext, NoficationRegistrationInfoAcitivity.class);
            startActivity(noticIntent);
        } else if (GH_MC.equals(mNotificationBean.noticetype)) {// 问诊提醒返回 跳问诊详情页
            Intent noticIntent = new Intent();
            noticIntent.setClass(mContext, NotiRegistrationSymptomDetailActivity.class);
            // relationid is passed under a different extra key for each target screen, so each key
            // must match what that screen reads.
            noticIntent.putExtra("mcaseid", mNotificationBean.relationid); 
            startActivity(noticIntent);
            
        } else if (SF.equals(mNotificationBean.noticetype)) {// 随访提醒返回 
            Intent noticIntent = new Intent();
            noticIntent.setClass(mContext, VisitDetailActivity.class);
            noticIntent.putExtra("visit_id", mNotificationBean.relationid); 
            startActivity(noticIntent);
            
        } else if (TP_PR.equals(mNotificationBean.noticetype) || TP_CM.equals(mNotificationBean.noticetype)) {// 转到探讨详情页
            Intent noticIntent = new Intent();
            noticIntent.setClass(mContext, CommentDetailActivity.class);
            noticIntent.putExtra("detailid", mNotificationBean.relationid);  //传递探讨详情id
            startActivity(noticIntent);
        }
    }
    
    
    
    // 接口请求
 	private void doGetNoticeAllList() {

 		StringBuilder sb = new StringBuilder();
 		sb.append(APIProtocol.GET_NOTICE_ALL_LIST);
 		sb.append("?uid=").append(VisitApp.getUserInfo().getUid());
 		// Example: after two successful pages mStart is 60, so this asks for start=60&size=30.
 		sb.append("&start=").append(mStart);
 		sb.append("&size=").append(PAGE_SIZE);
 		mHttpExecutor.executeGetRequest(sb.toString(),
 				NotificationListResponseBean.class, this, null);
 	}
	private void doGetNoticeUnreadUpdate(int id) {
		UnreadUpdateRequestBean mUnreadUpdateRequestBean = new UnreadUpdateRequestBean();
		mUnreadUpdateRequestBean.uid = VisitApp.getUserInfo().getUid();
		mUnreadUpdateRequestBean.noticeid = id;
		mHttpExecutor.executePostRequest(APIProtocol.DO_GET_NOTICE_UNREAD_UPDATE,
				mUnreadUpdateRequestBean, LoginResponseBean.class, this, null);

	}
	
	
	public void onEventMainThread(NotificationListResponseBean event) {

		// Only responses posted by this screen's class are handled, so list responses requested
		// elsewhere are ignored.
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			// A non-zero status leaves both mData and mStart unchanged, so the same page is
			// requested again on the next pull.
			if (event.status == 0) {
				// A zero offset marks a fresh load, so old rows are dropped instead of being
				// appended to.
				if(0==mStart){
					mData.clear();
				}
				mData.addAll(event.data);
				mAdapter.notifyDataSetChanged();
			    // Advances by the full page size even if fewer rows came back. For example, 12
			    // rows still move the offset from 0 to 30.
			    mStart += PAGE_SIZE;
			} 
		}
	
	}

	/*------------------listView加载更多------------------*/
    /** 打开刷新Listener */
    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Resetting the offset before the request makes the response handler clear the list.
            mStart = 0;
            doGetNoticeAllList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Keeps the current offset, so the response is appended below the existing rows.
            doGetNoticeAllList();
        }
    }
    
}
