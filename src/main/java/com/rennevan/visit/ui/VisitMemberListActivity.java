/*
 * Shows the members of one follow-up, identified by the fdid extra, in a grid. The type extra
 * chooses which server list is loaded: all, finished or unfinished. onCreate reads the extras,
 * initView binds the adapter, picks the URL and wires the per-type button, and postRequest then
 * fires a GET whose parsed reply refills mData in onEventMainThread. For finished members a tap
 * opens the answer detail and the title button offers statistics. For unfinished ones the tip
 * button sends a reminder by notice or SMS, unless the timeup extra says the follow-up has ended.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rennevan.visit.adapters.VisitMemberListAdapter;
import com.rennevan.visit.http.requestBean.DocVisitNotiRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.VisitMemberListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;
import com.rennevan.visit.widget.CustomListAlertDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class VisitMemberListActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView listview;
	private VisitMemberListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place, so the adapter
	 * always holds the same list object.
	 */
	private List<VisitMemberListResponseBean.VisitMemberListInternalResponseBean> mData = new ArrayList<VisitMemberListResponseBean.VisitMemberListInternalResponseBean>();

	private String url;
	//type 3 未完成
	private int fdid, type;
	/**
	 * When true, the unfinished-mode tip button refuses to send reminders.
	 */
	private boolean timeup;
	
	private Button tip_btn;
	
	/**
	 * Values expected in the type extra; each one selects a list URL in initView and the
	 * item-click behaviour.
	 */
	public static final int STATUS_TOTAL = 1;
	public static final int STATUS_FINISH = 2;
	public static final int STATUS_UNFINISH = 3;
	private static final int PAGE_SIZE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit_member,"明细");
		fdid=getIntent().getIntExtra("fdid", 0);
		type=getIntent().getIntExtra("type", 0);
		timeup=getIntent().getBooleanExtra("timeup", false);
		initView();
		postRequest();
	}

	private void initView() {
		listview = (GridView) findViewById(R.id.gridview);
		tip_btn=(Button) findViewById(R.id.tip_btn);

		mAdapter = new VisitMemberListAdapter(VisitMemberListActivity.this,
				mData);
		mAdapter.setType(type);
		listview.setAdapter(mAdapter);
		// Each case sets the list URL and exposes at most one extra control: the title button for
		// finished members, the tip button for unfinished ones.
		switch (type) {
		case STATUS_TOTAL:
			 url=APIProtocol.DOC_FM_TOTAL_PATLIST_URL;
			break;
		case STATUS_FINISH:
			 url=APIProtocol.DOC_FM_FINISH_PATLIST_URL;
			 searchBt.setVisibility(View.VISIBLE);
			 searchBt.setBackgroundResource(R.drawable.icon_more);
			 searchBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showDialog();
				}
			});
			 break;
		case STATUS_UNFINISH:
			 url=APIProtocol.DOC_FM_UNDO_PATLIST_URL;
			 tip_btn.setVisibility(View.VISIBLE);
			 tip_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Once the follow-up has ended, reminders are refused with a toast instead of
					// opening the action menu.
					if(timeup){
						ToastFactory.showToast(getApplicationContext(), "此随访已经结束");
					}else{
						showListDialog();	
					}
				}
			});
			break;
		}
	}

	/**
	 * Required by View.OnClickListener and does nothing; the per-type buttons use their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
	}

	private void postRequest() {
		// For fdid 12 the request goes to url + "?fdid=12"; the reply is parsed into
		// VisitMemberListResponseBean and handled by the matching onEventMainThread.
		mHttpExecutor.executeGetRequest(url+"?fdid="+fdid,
				VisitMemberListResponseBean.class, this, null);
	}
	
	public void onEventMainThread(final VisitMemberListResponseBean event) {
		// Replies of this bean type may come from other screens, so only those posted by this
		// class are handled; a non-zero status is ignored without any message.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// An empty or missing list keeps the previous rows and only shows a toast, and the
				// item listener is not installed.
				if (event.data != null && !event.data.isEmpty()) {
					mData.clear();
					mData.addAll(event.data);
					mAdapter.notifyDataSetChanged();
					// The listener reads from event.data, which holds the same rows just copied
					// into mData, so position maps directly to the tapped member.
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (type) {
							case STATUS_TOTAL:
								
								break;
							// Only finished members open anything: the answer detail for that
							// member's fmid.
							case STATUS_FINISH:
								Intent intent=new Intent(VisitMemberListActivity.this, VisitAnswerDetailActivity.class);
								intent.putExtra("fmid", event.data.get(position).fmid);
								startActivity(intent);
								break;
							case STATUS_UNFINISH:
								
								break;
							}
						}
					});
				} else {
					ToastFactory.showToast(this, "暂无内容");
				}
			}
		}
	}
	
	private void showListDialog(){
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(
					mContext);
			dialog.setTitle("选择操作");
			// The item index decides the action: 0 sends an in-app notice, 1 sends an SMS, 2 just
			// closes; both sends post the same body carrying only fdid.
			final String[] items={"发送通知提醒","发送短信提醒","取消"};
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						dialog.dismiss();
						DocVisitNotiRequestBean r=new DocVisitNotiRequestBean();
						r.fdid=fdid;
						mHttpExecutor.executePostRequest(APIProtocol.DOC_FM_NOTICE_SEND_URL, r, NewBaseResponseBean.class, VisitMemberListActivity.this, null);
					}else if(which==1){
						dialog.dismiss();	
						DocVisitNotiRequestBean r=new DocVisitNotiRequestBean();
						r.fdid=fdid;
						mHttpExecutor.executePostRequest(APIProtocol.DOC_FM_DX_SEND_URL, r, NewBaseResponseBean.class, VisitMemberListActivity.this, null);
					}else if(which==2){
						dialog.dismiss();
					}
				}
			});
			dialog.create().show();
		} catch (Exception e) {
		}

	}
	
	/**
	 * Both reminder endpoints reply with this bean; the request URL stored with the event tells
	 * them apart, and either one shows the same success toast, while failures show nothing.
	 */
	public void onEventMainThread(final NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (APIProtocol.DOC_FM_NOTICE_SEND_URL.equals(event.requestParams.url)) {
					ToastFactory.showToast(getApplicationContext(), "发送成功");
				};	
				if (APIProtocol.DOC_FM_DX_SEND_URL.equals(event.requestParams.url)) {
					ToastFactory.showToast(getApplicationContext(), "发送成功");
				}
			}
		}
	}
	
	 /**
	  * Explains the per-question statistics; the button set as negative is the one that opens
	  * VisitAnswerStatActivity for this fdid.
	  */
	 private void showDialog(){
		 	try {
		 		final CustomDialog1 dialog = new CustomDialog1(mContext);
				dialog.setMessage("此数据真实直观的反映了此次随访中每个问题下用户的随访情况。");
				dialog.setNegativeButton("立即查看",
						new android.view.View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent=new Intent(VisitMemberListActivity.this, VisitAnswerStatActivity.class);
								intent.putExtra("fdid", fdid);
								startActivity(intent);
							}
						});
				dialog.setPositiveButton("取消", new android.view.View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
	 }

	/**
	 * Both pull directions reload the whole list with the same request; no page is tracked.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

	}
}
