/*
 * Shows a doctor's profile page. onCreate reads the doctor's uid and name from the intent and
 * sends a GET for the profile. The matching onEventMainThread handler fills the views and wires
 * click actions according to the service flags in the reply. Each handler takes one response type
 * and acts only when requestParams.posterClass is this class, so replies to requests posted by
 * other screens are ignored. Clicks send further requests whose replies return through the other
 * handlers: chat start, free consultation order, registration check and the share toggle.
 * initViews must run before any handler, since the handlers write to the views it looks up.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.requestBean.P2pStartRequestBean;
import com.rennevan.visit.http.requestBean.PatientShareRequestBean;
import com.rennevan.visit.http.responseBean.DoctorPayResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.NewDocInfoResponseBean;
import com.rennevan.visit.http.responseBean.P2pStartResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationCheckResponseBean;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.LabelsView;

public class NewDocInfoActivity extends BaseActivity{
	/**
	 * The doctor's uid and name from the launching intent. uid serves as the doctor id in the
	 * profile, chat, order and registration flows.
	 */
	String uid,docname;
	private TextView introduce_tv,service_desc_tv;
	private RelativeLayout layout_ysgg,layout_brgx,layout_xxmz;
	private View layout_linn1;
	private TextView  doc_name_tv, doc_title_tv, doc_summary_tv;
	private ImageView  head_iv;
	private TextView tv_twzx,tv_dhgt,tv_grgx,tv_xxmz;
	private CheckBox cb_grgx;
	/**
	 * Set to true only while the failure branch of the share reply resets cb_grgx, so that the
	 * checked-change listener skips sending another request.
	 */
	private boolean reverting_grgx;
	private TextView service_summary_tv,service_summary1_tv;
	private LabelsView scly_tv;
	private LinearLayout lc_layout;
	private TextView btn_title,btn_summary;
	private LinearLayout btn_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("uid");
		docname = getIntent().getStringExtra("docname");
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.layout_new_doctor_info, docname);
		initViews();
		// The reply arrives as a NewDocInfoResponseBean event and is handled below.
		mHttpExecutor.executeGetRequest(APIProtocol.FAMOUS_SIGNAL_URL+"?docuid="+uid, NewDocInfoResponseBean.class, this,null);
	}

	/**
	 * Reply to the chat-start POST sent from the layout_xxmz click. With status 0 and a non-empty
	 * sid, it builds a ConversationBean for this doctor, using uid for both uid and uuid, and
	 * opens the private chat screen.
	 */
	public void onEventMainThread(P2pStartResponseBean responseBean){
		if(responseBean != null && responseBean.requestParams.posterClass== getClass()){
			if(responseBean.status == 0 && responseBean.data != null) {
				P2pStartResponseBean.P2pStartInternalResponseBean data = responseBean.data;
				if(data != null && !TextUtils.isEmpty(data.sid)){
					ConversationBean c = new ConversationBean();
					c.name = docname;
					c.sid = data.sid;
					c.uid = uid;
					c.uuid = uid;
					Intent intent = new Intent(this,PrivateMessageChatUI.class);
					intent.putExtra("conversation",c);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Fills the profile from the GET sent in onCreate. Nothing changes when status is non-zero or
	 * data is null. The consultation and chat click listeners are attached only when their flags
	 * are set, so with a flag off those rows do nothing when tapped.
	 */
	public void onEventMainThread(final NewDocInfoResponseBean responseBean){
		if(responseBean != null && responseBean.requestParams.posterClass== getClass()){
			if(responseBean.status == 0) {
				final NewDocInfoResponseBean.NewDocInfoInternalResponseBean bean= responseBean.data;
					if(bean != null){
						StringBuilder sb = new StringBuilder();
						// The avatar URL is MAP_URL with realpath as the id query parameter.
						sb.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath);
						VisitApp.getInstance().getFinalBitmap().display(head_iv, sb.toString());
						doc_name_tv.setText(docname);
						doc_title_tv.setText(bean.docposition);
						// A hosname X with hoslevel Y is shown as X(Y).
						doc_summary_tv.setText(bean.hosname+"("+bean.hoslevel+")");
						service_summary_tv.setText(bean.zxdetail);
						service_summary1_tv.setText(bean.wznumber+"问诊  "+bean.jznumber+"就诊");
						// zxflag makes the layout_twzx row open PayTestActivity1 with the
						// consultation sid and the doctor uid.
						if (bean.zxflag){
							tv_twzx.setText("已开通");
							tv_twzx.setTextColor(Color.RED);
							findViewById(R.id.layout_twzx).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(NewDocInfoActivity.this, PayTestActivity1.class);
									intent.putExtra("sid",bean.zxsid);
									intent.putExtra("docuid",bean.docuid);
									startActivity(intent);
								}
							});
						}else{
							tv_twzx.setText("尚未开通");
						}
						if (bean.tfflag){
							tv_xxmz.setText("开启实时聊天");
							tv_xxmz.setTextColor(Color.RED);
							findViewById(R.id.layout_xxmz).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									P2pStartRequestBean p = new P2pStartRequestBean();
									p.cuid = uid;
									p.sid = "";
									// Sent with an empty sid and this doctor's uid as cuid. The
									// reply lands in the P2pStartResponseBean handler.
									mHttpExecutor.executePostRequest(APIProtocol.MQTT_P2P_START_URL, p, P2pStartResponseBean.class, NewDocInfoActivity.this, null);
								}
							});
						}else{
							tv_xxmz.setText("服务暂未开通");
						}
						// dhflag only changes the label; no listener is attached for it.
						if (bean.dhflag){
							tv_dhgt.setText("已开通");
							tv_dhgt.setTextColor(Color.RED);
						}else{
							tv_dhgt.setText("尚未开通");
						}

						// The labels are filled only when adapts has entries, so an empty or null
						// list leaves scly_tv untouched.
						if(bean.adapts != null && !bean.adapts.isEmpty()){
//								.点击打开二维码界面（仅限本人）
							scly_tv.setContent(bean.adapts, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each label view carries its adapts entry as its tag. The QR
									// screen opens only when the entry's uid equals the signed-in
									// user's uid; taps by anyone else do nothing.
									final NewDocInfoResponseBean.NewDocInfoInternalResponseBean1 bean1 = (NewDocInfoResponseBean.NewDocInfoInternalResponseBean1)v.getTag();
									if(bean1.uid.equals(VisitApp.getUserInfo().getUid())) {
										Intent intent4 = new Intent(NewDocInfoActivity.this, QRCodeShowActivity1.class);
										intent4.putExtra("diskey", bean1.diskey);
										intent4.putExtra("disname", bean1.disname);
										intent4.putExtra("realpath",bean.realpath);
										intent4.putExtra("hosname",bean.hosname);
										intent4.putExtra("docname",bean.docname);
										intent4.putExtra("docuid",bean.docuid);
										intent4.putExtra("depname",bean.depname);
										startActivity(intent4);
									}
								}
							},true);
						}
						layout_ysgg.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// An empty or null announcement shows a toast instead of opening
								// the detail screen.
								if (TextUtils.isEmpty(bean.annoucement)) {
									ToastFactory.showToast(getApplicationContext(), "暂无公告");
								} else {
									Intent intent = new Intent(NewDocInfoActivity.this, AnnouncementDetailActivity.class);
									intent.putExtra("annoucement", bean.annoucement);
									startActivity(intent);
								}
							}
						});
						introduce_tv.setText(bean.introduce);
						if (bean.zxflag){
							btn_summary.setText("图文咨询服务已开");
							btn_layout.setBackgroundResource(R.drawable.topbar_bg);
						btn_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// When zxfreeflag is set, the bottom button skips payment and
								// requests an order with this doctor as seller and the current
								// user's uuid as buyer; the DoctorPayResponseBean handler then
								// opens the questionnaire. Otherwise it opens the payment screen,
								// the same as the layout_twzx row.
								if (bean.zxfreeflag){
									mHttpExecutor.executeGetRequest(APIProtocol.ALIPAY_ORDER_PT+"?seller="+ uid + "&buyer=" + VisitApp.getUserInfo().getUuid(), DoctorPayResponseBean.class, NewDocInfoActivity.this,null);
								}else {
									Intent intent = new Intent(NewDocInfoActivity.this, PayTestActivity1.class);
									intent.putExtra("sid",bean.zxsid);
									intent.putExtra("docuid",bean.docuid);
									startActivity(intent);
								}
							}
						});
						}else{
							btn_summary.setText("图文咨询服务暂时未开");
							// With consultation off, btn_layout gets no click listener.
							btn_layout.setBackgroundResource(R.color.set_text_color);
						}
						// Only a doctor viewing their own profile gets the editable checkbox;
						// everyone else sees a read-only label. setChecked runs before the
						// listener is attached, so setting the initial state sends no request.
						if (bean.docuid.equals(VisitApp.getUserInfo().getUid())) {
							cb_grgx.setVisibility(View.VISIBLE);
							cb_grgx.setChecked(bean.shareflag);
							cb_grgx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (reverting_grgx) {
										return;
									}
									PatientShareRequestBean p = new PatientShareRequestBean();
									p.tkey = bean.tkey;
									// The new checked state picks the share or unshare URL. The
									// reply handler tells the two apart by requestParams.url.
									String s = cb_grgx.isChecked() ? APIProtocol.TEAM_PAT_SHARE_URL : APIProtocol.TEAM_PAT_UNSHARE_URL;
									mHttpExecutor.executePostRequest(s, p, NewBaseResponseBean.class, NewDocInfoActivity.this, null);
								}
							});
						} else {
							tv_grgx.setVisibility(View.VISIBLE);
							tv_grgx.setText(bean.shareflag ?"已开启":"未开启");
						}
					}
			}

		}

	}

	/**
	 * Reply to the registration check sent from title_right_tv. A ghflag of 1 opens
	 * RegistrationTimeSelectListActivity for this doctor's uid. Otherwise data.type picks the
	 * action: nosginfo opens the personal info editor, while sginfoauditing and ghing show descs
	 * as a toast when it is non-empty. Any other type does nothing.
	 */
	public void onEventMainThread(RegistrationCheckResponseBean responseBean){
		if(responseBean != null && responseBean.requestParams.posterClass== getClass()) {
			if (responseBean.status == 0) {
				if(responseBean.data.ghflag == 1) {
					Intent intent = new Intent(NewDocInfoActivity.this, RegistrationTimeSelectListActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
				}else{
					if ("nosginfo".equals(responseBean.data.type)){
						Intent intent = new Intent(NewDocInfoActivity.this,RegistrationPersonInfoEditAcitivity.class);
						startActivity(intent);
					}
					if ("sginfoauditing".equals(responseBean.data.type)){
						if (!TextUtils.isEmpty(responseBean.data.descs)){
							ToastFactory.showToast(getApplicationContext(),responseBean.data.descs);
						}
					}
					if ("ghing".equals(responseBean.data.type)){
						if (!TextUtils.isEmpty(responseBean.data.descs)){
							ToastFactory.showToast(getApplicationContext(),responseBean.data.descs);
						}
					}
				}
			}
		}
	}


	/**
	 * Reply to the share or unshare POST. On failure, the box is put back to its state before the
	 * tap: a failed unshare restores checked and a failed share restores unchecked. reverting_grgx
	 * is raised during this so the listener sends no new request.
	 */
	public void onEventMainThread(NewBaseResponseBean responseBean){
		if(responseBean != null && responseBean.requestParams.posterClass ==getClass()){
			if(responseBean.status == 0){
				if (APIProtocol.TEAM_PAT_UNSHARE_URL.equals(responseBean.requestParams.url)){
					// The box already shows this state after the tap, and setChecked with an
					// unchanged value does not call the listener.
					cb_grgx.setChecked(false);
					ToastFactory.showToast(getApplicationContext(),"已取消病人共享");
				}
				if (APIProtocol.TEAM_PAT_SHARE_URL.equals(responseBean.requestParams.url)){
					cb_grgx.setChecked(true);
					ToastFactory.showToast(getApplicationContext(),"共享病人成功");
				}
			} else if (APIProtocol.TEAM_PAT_SHARE_URL.equals(responseBean.requestParams.url)
					|| APIProtocol.TEAM_PAT_UNSHARE_URL.equals(responseBean.requestParams.url)) {
				reverting_grgx = true;
				cb_grgx.setChecked(APIProtocol.TEAM_PAT_UNSHARE_URL.equals(responseBean.requestParams.url));
				reverting_grgx = false;
			}
		}
	}
	/**
	 * Looks up the views and sets their visibility by user type. Both share widgets start GONE
	 * until the profile handler reveals one of them.
	 */
	private void initViews(){
		doc_name_tv = (TextView) findViewById(R.id.doc_name_tv);
		doc_title_tv = (TextView) findViewById(R.id.doc_title_tv);
		doc_summary_tv = (TextView) findViewById(R.id.doc_summary_tv);
		doc_name_tv = (TextView) findViewById(R.id.doc_name_tv);
		head_iv = (ImageView)findViewById(R.id.head_iv);
		service_summary_tv = (TextView)findViewById(R.id.service_summary_tv);
		service_summary1_tv = (TextView)findViewById(R.id.service_summary1_tv);
		tv_twzx = (TextView)findViewById(R.id.tv_twzx);
		tv_xxmz = (TextView)findViewById(R.id.tv_xxmz);
		tv_dhgt = (TextView)findViewById(R.id.tv_dhgt);
		layout_ysgg = (RelativeLayout)findViewById(R.id.layout_ysgg);
		layout_brgx = (RelativeLayout)findViewById(R.id.layout_brgx);
		layout_xxmz = (RelativeLayout)findViewById(R.id.layout_xxmz);
		layout_linn1 = findViewById(R.id.layout_linn1);
		tv_grgx = (TextView)findViewById(R.id.tv_grgx);
		cb_grgx = (CheckBox)findViewById(R.id.cb_grgx);
		cb_grgx.setVisibility(View.GONE);
		tv_grgx.setVisibility(View.GONE);
		introduce_tv = (TextView)findViewById(R.id.introduce_tv);
		scly_tv = (LabelsView)findViewById(R.id.scly_tv);
		// The right title button is hidden. Its click sends the registration check for the
		// signed-in user's uid, and the reply goes to the RegistrationCheckResponseBean handler.
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setText("调方");
		title_right_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GH_USER_CHECK+"?uid="+VisitApp.getUserInfo().getUid(), RegistrationCheckResponseBean.class, NewDocInfoActivity.this,null);				
			}
		});
		btn_title = (TextView)findViewById(R.id.btn_title);
		btn_summary = (TextView)findViewById(R.id.btn_summary);
		btn_layout = (LinearLayout)findViewById(R.id.btn_layout);
		lc_layout = (LinearLayout)findViewById(R.id.lc_layout);
		lc_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext,ProcessActivity.class));
			}
		});
		View bottom_layout = findViewById(R.id.bottom_layout);
		// Users of type pat see the announcement, chat and layout_linn1 rows but not layout_brgx.
		// Every other type sees layout_brgx and also loses bottom_layout.
		if("pat".equals(VisitApp.getUserInfo().getType())){
			layout_brgx.setVisibility(View.GONE);
			layout_ysgg.setVisibility(View.VISIBLE);
			layout_xxmz.setVisibility(View.VISIBLE);
			layout_linn1.setVisibility(View.VISIBLE);
		}else{
			layout_brgx.setVisibility(View.VISIBLE);
			layout_ysgg.setVisibility(View.GONE);
			layout_xxmz.setVisibility(View.GONE);
			layout_linn1.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reply to the free consultation order request. On status 0, data is passed as oid to
	 * Ques1Activity together with the doctor uid.
	 */
	public void onEventMainThread(DoctorPayResponseBean responseBean){
		if (responseBean != null && responseBean.requestParams.posterClass== getClass()){
			if (responseBean.status == 0 ){
				Intent intent = new Intent(this, Ques1Activity.class);
				intent.putExtra("oid",responseBean.data);
				intent.putExtra("docuid",uid);
				startActivity(intent);
			}
		}
	}
}
