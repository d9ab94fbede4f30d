/*
 * Shows a summary of one record's feature fields, fetched from the server by the mdetailid passed
 * in the launching intent, with each row labelled as filled or not filled. onCreate wires the rows
 * and then starts a GET request. The result comes back through EventBus to
 * onEventMainThread(TzDetailResponseBean), which stores the data in mBean and finish and updates
 * the labels. Tapping a row opens TzbxEditActivity for that field, and an EditTzbxEvent triggers a
 * reload. For doctors, a delete action in the title bar asks for confirmation, posts a delete
 * request, and on success closes the screen and broadcasts DeleteTzbxEvent.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DeleteTzbxEvent;
import com.rennevan.visit.eventbus.EditTzbxEvent;
import com.rennevan.visit.eventbus.ModifyQueBlEvent;
import com.rennevan.visit.http.requestBean.CaseDeleteRequestBean;
import com.rennevan.visit.http.responseBean.BlDetailResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.TzDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

import de.greenrobot.event.EventBus;

public class TzbxPreviewActivity extends BaseActivity {
	private TextView yf_photo_tv;
	private TextView case_photo_tv;
	private TextView file_photo_tv;
	private TextView she_photo_tv;
	private TextView qkzj_tv;
	private TextView tizhi_tv;
	private TextView bszz_tv;
	private TextView fzsj_tv;
	private TextView fzbw_tv;
	private TextView ttqd_tv;
	private TextView rjzl_tv;
	private TextView yjxgx_tv;
	private TextView yyfm_tv;
	private TextView qtfm_tv;
	private LinearLayout yf_photo_ll;
	private LinearLayout case_photo_ll;
	private LinearLayout file_photo_ll;
	private LinearLayout she_photo_ll;
	private LinearLayout qkzj_ll;
	private LinearLayout tizhi_ll;
	private LinearLayout bszz_ll;
	private LinearLayout fzsj_ll;
	private LinearLayout fzbw_ll;
	private LinearLayout ttqd_ll;
	private LinearLayout rjzl_ll;
	private LinearLayout yjxgx_ll;
	private LinearLayout yyfm_ll;
	private LinearLayout qtfm_ll;
	/**
	 * Record id read from the intent, or 0 if the extra is missing. It is sent with every request
	 * and passed to the editor.
	 */
	private int mdetailid;
	/**
	 * Latest detail from the server. It stays null until the first successful response, so the row
	 * click handlers fall back to empty content.
	 */
	private TzDetailResponseBean.TzDetailInternalResponseBean mBean;
	private boolean isInvite;
	/**
	 * Copied from bean.finish on each successful load and forwarded to the editor. It is 0 until
	 * data arrives.
	 */
	private int finish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tzbx_preview, "特征总览");
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		initViews();
		// The activity is passed as the poster so the response handler can ignore replies to
		// requests made by other classes.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_TZ_DETAIL_URL+"?mdetailid="+mdetailid, TzDetailResponseBean.class, this, null);
	}
	private void initViews() {
		fzsj_tv = (TextView)findViewById(R.id.fzsj_tv);
		fzsj_ll = (LinearLayout)findViewById(R.id.fzsj_ll);
		// Each row listener builds the same intent and differs only in kind and content. For
		// example, this one sends kind "FZSJ" and the current mBean.fzsj.
		fzsj_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("kind", "FZSJ");
				intent.putExtra("finish", finish);
				// The null check covers a tap that happens before the detail has loaded. The
				// editor then receives an empty string.
				intent.putExtra("content", mBean==null?"":mBean.fzsj);
				startActivity(intent);
			}
		});
		fzbw_tv = (TextView)findViewById(R.id.fzbw_tv);
		fzbw_ll = (LinearLayout)findViewById(R.id.fzbw_ll);
		fzbw_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("kind", "FZBW");
				intent.putExtra("finish", finish);
				intent.putExtra("content", mBean==null?"":mBean.fzbw);
				startActivity(intent);
			}
		});
		ttqd_tv = (TextView)findViewById(R.id.ttqd_tv);
		ttqd_ll = (LinearLayout)findViewById(R.id.ttqd_ll);
		ttqd_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("kind", "TTQD");
				intent.putExtra("finish", finish);
				intent.putExtra("content", mBean==null?"":mBean.ttqd);
				startActivity(intent);
			}
		});
		bszz_tv = (TextView)findViewById(R.id.bszz_tv);
		bszz_ll = (LinearLayout)findViewById(R.id.bszz_ll);
		bszz_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("kind", "BSZZ");
				intent.putExtra("finish", finish);
				intent.putExtra("content", mBean==null?"":mBean.bszz);
				startActivity(intent);
			}
		});
		yjxgx_tv = (TextView)findViewById(R.id.yjxgx_tv);
		yjxgx_ll = (LinearLayout)findViewById(R.id.yjxgx_ll);
		yjxgx_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				// The kind sent is "YJXG" and the content comes from the field yjxg, although the
				// views here are named yjxgx.
				intent.putExtra("kind", "YJXG");
				intent.putExtra("finish", finish);
				intent.putExtra("content", mBean==null?"":mBean.yjxg);
				startActivity(intent);
			}
		});
		yyfm_tv = (TextView)findViewById(R.id.yyfm_tv);
		yyfm_ll = (LinearLayout)findViewById(R.id.yyfm_ll);
		yyfm_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("kind", "YYFM");
				intent.putExtra("finish", finish);
				intent.putExtra("content", mBean==null?"":mBean.yyfm);
				startActivity(intent);
			}
		});
		qtfm_tv = (TextView)findViewById(R.id.qtfm_tv);
		qtfm_ll = (LinearLayout)findViewById(R.id.qtfm_ll);
		qtfm_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TzbxPreviewActivity.this, TzbxEditActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("kind", "QTFM");
				intent.putExtra("finish", finish);
				intent.putExtra("content", mBean==null?"":mBean.qtfm);
				startActivity(intent);
			}
		});
		
		// only doctors may delete a feature record
		title_right_tv.setVisibility("doc".equals(VisitApp.getUserInfo().getType())?View.VISIBLE:View.GONE);
		title_right_tv.setText("删除");
		// The listener is attached even when the view is hidden, so it only fires for users of
		// type "doc".
		title_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	public void onEventMainThread(EditTzbxEvent event){
		// Fetches the same record again so the labels reflect edits. The response goes through the
		// TzDetailResponseBean handler below.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_TZ_DETAIL_URL+"?mdetailid="+mdetailid, TzDetailResponseBean.class, this, null);
	}
	public void onEventMainThread(TzDetailResponseBean responseBean){
		// Responses arrive on a shared bus, so a reply whose poster class is not this activity is
		// dropped.
		if(responseBean==null || responseBean.requestParams.posterClass!=getClass()){
			return;
		}
		// Only status 0 with non-null data updates the screen. Any other reply leaves the previous
		// labels and mBean unchanged.
		if(responseBean.status == 0){
			if(responseBean.data!=null){
				TzDetailResponseBean.TzDetailInternalResponseBean bean = responseBean.data;
				mBean = bean;
				// The finish button is made visible only when finish is 1. A later reload with
				// another value does not hide it again.
				if(bean.finish==1){
					findViewById(R.id.finish_bt).setVisibility(View.VISIBLE);
				}
				finish = bean.finish;
				// Each label is the field name plus a suffix chosen by TextUtils.isEmpty. For
				// example, a null or "" bszz gives "伴随症状未填写", and any text gives "伴随症状已填写".
				bszz_tv.setText("伴随症状"+(TextUtils.isEmpty(bean.bszz)?"未填写":"已填写"));
				fzsj_tv.setText("发作时间"+(TextUtils.isEmpty(bean.fzsj)?"未填写":"已填写"));
				fzbw_tv.setText("发作部位"+(TextUtils.isEmpty(bean.fzbw)?"未填写":"已填写"));
				ttqd_tv.setText("疼痛强度"+(TextUtils.isEmpty(bean.ttqd)?"未填写":"已填写"));
				yjxgx_tv.setText("月经相关性"+(TextUtils.isEmpty(bean.yjxg)?"未填写":"已填写"));
				yyfm_tv.setText("诱因方面"+(TextUtils.isEmpty(bean.yyfm)?"未填写":"已填写"));
				qtfm_tv.setText("其它方面"+(TextUtils.isEmpty(bean.qtfm)?"未填写":"已填写"));
			}
		}
	}
	public void onEventMainThread(ModifyQueBlEvent event){
		// Requests the detail from a different endpoint, typed as BlDetailResponseBean, using the
		// same mdetailid.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_BL_DETAIL_URL+"?mdetailid="+mdetailid, BlDetailResponseBean.class, this, null);
	}
	/**
	 * Held in a field so the button listeners can dismiss the dialog they belong to.
	 */
	private CustomDialog1 dialog;
	private void showDialog() {
		// Any exception while building or showing the dialog is printed and swallowed, so no
		// dialog appears and nothing is deleted.
		try {
			dialog = new CustomDialog1(mContext);
			dialog.setMessage("删除特征后，特征列表中将不会再出现，请慎重操作。");
			// The negative button carries the delete action, and the positive button only cancels.
			dialog.setNegativeButton("删除特征", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					CaseDeleteRequestBean requestBean = new CaseDeleteRequestBean();
					requestBean.mdetailid = mdetailid;
					// The reply arrives as a NewBaseResponseBean and is handled by the last method
					// of this class.
					mHttpExecutor.executePostRequest(APIProtocol.TEAM_DOC_DELETE_TZ_DETAIL_URL, requestBean, NewBaseResponseBean.class, TzbxPreviewActivity.this, null);
				}
			});
			dialog.setPositiveButton("取消",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onEventMainThread(NewBaseResponseBean responseBean){
		if(responseBean==null || responseBean.requestParams.posterClass!=getClass()){
			return;
		}
		if(responseBean.status == 0){
			// NewBaseResponseBean is a general reply type, so the request URL is checked to react
			// only to the delete call.
			if(APIProtocol.TEAM_DOC_DELETE_TZ_DETAIL_URL.equals(responseBean.requestParams.url)){
				ToastFactory.showToast(getApplicationContext(), "删除成功");
				// The activity is finished and then DeleteTzbxEvent is posted, letting other
				// subscribers react to the removal.
				finish();
				EventBus.getDefault().post(new DeleteTzbxEvent());
			}
		}
	}
}
