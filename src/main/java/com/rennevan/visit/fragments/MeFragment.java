/*
 * Builds the "Me" tab, whose menu rows, labels and dividers depend on whether the logged-in user's
 * type is "doc" or "pat", and sends each row tap to its own activity. onCreate binds the views,
 * attaches click handlers, requests the user's profile, then sends a second request chosen by user
 * type. Responses and app events arrive through EventBus onEventMainThread handlers, so the
 * fragment registers in onCreate and unregisters in onDestroy. The profile response fills the
 * header, stores the team name and key that the team row reads on click, and sets isVerify, which
 * gates the layout_my_item15 row.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DismissWarnEvent;
import com.rennevan.visit.eventbus.VerifyEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.TeamInviteListResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.http.responseBean.VisitNewCheckListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.BlListActivity;
import com.rennevan.visit.ui.CouponInviteActivity;
import com.rennevan.visit.ui.CouponsListActivity;
import com.rennevan.visit.ui.CurrentServiceListActivity;
import com.rennevan.visit.ui.DocInfoActivity;
import com.rennevan.visit.ui.EssaysListActivity;
import com.rennevan.visit.ui.ImageViewGestureUI;
import com.rennevan.visit.ui.MipcaActivityCapture;
import com.rennevan.visit.ui.MyServiceActivity;
import com.rennevan.visit.ui.MySubActivity;
import com.rennevan.visit.ui.MyVisitActivity;
import com.rennevan.visit.ui.PatInfoActivity;
import com.rennevan.visit.ui.RegistrationRecordActivity;
import com.rennevan.visit.ui.SetActivity;
import com.rennevan.visit.ui.TeamMemberActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.WebViewActivity;
import com.rennevan.visit.ui.YfRecommendActivity;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * One onClick switch serves as the click listener for every fixed menu row; only the avatar and
 * team row get their own listeners, installed once the profile arrives.
 */
@SuppressLint("CutPasteId")
public class MeFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_verify;
	View layout_me_profile, layout_me_set, layout_my_item0, layout_my_item1,
			layout_my_item2, layout_my_item3, layout_my_item4;
	private View layout_my_item5;
	private View layout_my_item7;
	private View layout_my_item8;
	private View layout_my_item9;
	private View layout_my_item10;
	private View layout_my_item11;
	private View layout_my_item12;
	private View layout_my_item14;
	private View layout_my_item15;
	private View line2, line3, line0, line1, line4;
	private View line5;
	private View line7;
	private View line8;
	private View line9;
	private View line10;
	private View line11;
	private View line12;
	private View line15;
	ImageView me_iv_myhead;
	private TextView tv_username;
	private TextView tv_department;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	private TextView tv_item4;
	private TextView tv_item5;
	private TextView tv_item12;
	private TextView tv_visit_tip;
	/**
	 * Not part of this layout: it is the host activity's mMeCountText badge, hidden when a doc
	 * opens the profile, when a patient opens the visit list, or when the team row is tapped.
	 */
	TextView warnTv;
	private View teamTipTv;
	/**
	 * Filled from the profile response; both stay null until it succeeds, and the team row's
	 * handler reads them at click time.
	 */
	private String tKey;
	private String teamName;
	public static final int REQUEST_CODE_QRCODE = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before initView and the teamTipTv lookup, which both search this
		// layout.
		setContentView(R.layout.fragment_me);
		// Registering before any request is sent ensures the handlers below are subscribed when
		// the responses are posted.
		EventBus.getDefault().register(this);
		initView();

		addListener();

		getUserInfo();
		// The cast assumes the fragment is hosted by VisitMainActivity; any other host throws
		// ClassCastException here.
		warnTv = ((VisitMainActivity) getActivity()).mMeCountText;
		ConfigOption c = new ConfigOption();
		// Error tips are turned off only for this badge request; the profile request passes a null
		// config.
		c.showErrorTip = false;
		// Doc users fetch pending team invites; any other type, not only "pat", fetches the new
		// follow-up check list.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			VisitApp.getInstance().httpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_INVITE_DETAIL_URL, TeamInviteListResponseBean.class, this, c);
		}else {
			VisitApp.getInstance().httpExecutor.executeGetRequest(APIProtocol.FLLOW_ME_CHECK_NEW_URL, VisitNewCheckListResponseBean.class, this, c);
		}
		// Used by the invite-list handler and by DismissWarnEvent.
		teamTipTv = findViewById(R.id.tv_team_tip);
	}
	
	public void onEventMainThread(VisitNewCheckListResponseBean event) {
		// The tip is shown only for a response this class posted, with status 0 and non-empty
		// data; it is never hidden here, only when the visit row is tapped.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0 && event.data != null && !event.data.isEmpty()) {
			tv_visit_tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds every view, then shows or hides rows by user type; a type other than "doc" or "pat"
	 * leaves the layout's default visibility.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setText(getString(R.string.tab_me));
		tv_verify = (TextView) findViewById(R.id.tv_verify);

		layout_me_profile = findViewById(R.id.layout_me_profile);
		layout_my_item0 = findViewById(R.id.layout_my_item0);

		layout_my_item1 = findViewById(R.id.layout_my_item1);
		layout_my_item2 = findViewById(R.id.layout_my_item2);
		layout_my_item3 = findViewById(R.id.layout_my_item3);
		layout_my_item4 = findViewById(R.id.layout_my_item4);
		layout_my_item5 = findViewById(R.id.layout_my_item5);
		layout_my_item7 = findViewById(R.id.layout_my_item7);
		layout_my_item8 = findViewById(R.id.layout_my_item8);
		layout_my_item9 = findViewById(R.id.layout_my_item9);
		layout_my_item10 = findViewById(R.id.layout_my_item10);
		layout_my_item11 = findViewById(R.id.layout_my_item11);
		layout_my_item12 = findViewById(R.id.layout_my_item12);
		layout_my_item14 = findViewById(R.id.layout_my_item14);
		layout_my_item15 = findViewById(R.id.layout_my_item15);

		line10 = findViewById(R.id.line10);
		line0 = findViewById(R.id.line0);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line7 = findViewById(R.id.line7);
		line8 = findViewById(R.id.line8);
		line9 = findViewById(R.id.line9);
		line11 = findViewById(R.id.line11);
		line12 = findViewById(R.id.line12);
		line15 = findViewById(R.id.line15);

		layout_me_set = findViewById(R.id.layout_me_set);

		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_department = (TextView) findViewById(R.id.tv_department);

		tv_item1 = (TextView) findViewById(R.id.tv_item1);
		tv_item2 = (TextView) findViewById(R.id.tv_item2);
		tv_item3 = (TextView) findViewById(R.id.tv_item3);
		tv_item4 = (TextView) findViewById(R.id.tv_item4);
		tv_item5 = (TextView) findViewById(R.id.tv_item5);
		tv_item12 = (TextView) findViewById(R.id.tv_item12);
		tv_visit_tip = (TextView) findViewById(R.id.tv_visit_tip);

		// 根据登录用户的type 显示不同组件
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			// Doc layout: hides rows 2 and 8 with their dividers and shows rows 9, 10, 11, 12 and
			// 15 with theirs.
			tv_item1.setText(getString(R.string.my_sub));

			layout_my_item2.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);

			layout_my_item8.setVisibility(View.GONE);
			line8.setVisibility(View.GONE);

			layout_my_item9.setVisibility(View.VISIBLE);
			line9.setVisibility(View.VISIBLE);
			tv_item2.setText(getString(R.string.my_dtbk));

			layout_my_item10.setVisibility(View.VISIBLE);
			line10.setVisibility(View.VISIBLE);

			layout_my_item11.setVisibility(View.VISIBLE);
			line11.setVisibility(View.VISIBLE);
			
			layout_my_item12.setVisibility(View.VISIBLE);
			line12.setVisibility(View.VISIBLE);
			
			tv_item5.setText("跟师随笔");
			
			tv_item4.setText(getString(R.string.my_service1));
			
			layout_my_item15.setVisibility(View.VISIBLE);
			line15.setVisibility(View.VISIBLE);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			// Patient layout: shows rows 0, 2, 3, 8 and 9, but only dividers line2 and line3; rows
			// 10, 11, 12 and 15 keep their layout defaults.
			layout_my_item0.setVisibility(View.VISIBLE);

			layout_my_item2.setVisibility(View.VISIBLE);

			layout_my_item3.setVisibility(View.VISIBLE);

			layout_my_item8.setVisibility(View.VISIBLE);

			layout_my_item9.setVisibility(View.VISIBLE);

			// 设置我的订阅
			tv_item1.setText(getString(R.string.my_sub));
			tv_item2.setText(getString(R.string.my_register));
			line2.setVisibility(View.VISIBLE);
			tv_item3.setText(getString(R.string.my_visit));
			line3.setVisibility(View.VISIBLE);
			tv_item4.setText(getString(R.string.my_service));
			tv_item5.setText("医路日记");
			tv_item4.setText(getString(R.string.my_service));
		}

	}

	private void addListener() {
		// Row 12 is not wired here; its listener is set in the profile handler, so tapping it
		// before the first successful profile response does nothing.
		layout_me_profile.setOnClickListener(this);
		layout_my_item0.setOnClickListener(this);

		layout_my_item1.setOnClickListener(this);
		layout_my_item2.setOnClickListener(this);
		layout_my_item3.setOnClickListener(this);
		layout_my_item4.setOnClickListener(this);
		layout_my_item5.setOnClickListener(this);
		layout_my_item7.setOnClickListener(this);
		layout_my_item8.setOnClickListener(this);
		layout_my_item9.setOnClickListener(this);
		layout_my_item10.setOnClickListener(this);
		layout_my_item11.setOnClickListener(this);
		layout_my_item14.setOnClickListener(this);
		layout_my_item15.setOnClickListener(this);

		layout_me_set.setOnClickListener(this);

		tv_item2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall through with no action.
		switch (v.getId()) {

		case R.id.layout_me_profile:
			Intent it = new Intent();
			// Only doc users clear the host badge when opening their profile.
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				warnTv.setVisibility(View.GONE);
				it.setClass(getActivity(), DocInfoActivity.class);
			} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
				it.setClass(getActivity(), PatInfoActivity.class);
			}
			startActivity(it);
			break;

		case R.id.layout_my_item1:
			// Java scopes a variable declared in one case to the whole switch but not its
			// initialisation, so each later case must assign it again.
			it = new Intent();
			it.setClass(getActivity(), MySubActivity.class);
			startActivity(it);
			break;

		case R.id.layout_my_item2:
			// Rows 2 and 3 act only for patients; a doc's tap is ignored.
			if ("pat".equals(VisitApp.getUserInfo().getType())) {
				Intent intent = new Intent(getActivity(),
						RegistrationRecordActivity.class);
				getActivity().startActivity(intent);
			}
			break;

		case R.id.layout_my_item3:

			if ("pat".equals(VisitApp.getUserInfo().getType())) {
				Intent intent2 = new Intent(getActivity(), MyVisitActivity.class);
				getActivity().startActivity(intent2);
				// Opening the visit list clears both the local tip and the host badge.
				tv_visit_tip.setVisibility(View.GONE);
				warnTv.setVisibility(View.GONE);
			}
			break;

		case R.id.layout_my_item4:
			it = new Intent();
			it.setClass(getActivity(), CurrentServiceListActivity.class);
			startActivity(it);
			break;

		case R.id.layout_my_item5:
			it = new Intent();
			it.setClass(getActivity(), EssaysListActivity.class);
			startActivity(it);
			break;

		case R.id.layout_me_set:
			it = new Intent();
			it.setClass(getActivity(), SetActivity.class);
			startActivity(it);
			break;

		case R.id.layout_my_item7:

			Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
			intent2.putExtra("url", "http://www.tcm-portal.example/goknowledge.html");
			getActivity().startActivity(intent2);
			break;

		case R.id.layout_my_item8:

			Intent intent3 = new Intent(getActivity(), CouponsListActivity.class);
			getActivity().startActivity(intent3);
			break;

		case R.id.layout_my_item9:

			Intent intent4 = new Intent(getActivity(), CouponInviteActivity.class);
			getActivity().startActivity(intent4);
			break;

		case R.id.layout_my_item0:

			Intent intent5 = new Intent(getActivity(), BlListActivity.class);
			getActivity().startActivity(intent5);
			break;

		case R.id.layout_my_item10:

			Intent intent6 = new Intent(getActivity(), WebViewActivity.class);
			intent6.putExtra("url", "http://www.tcm-portal.example/goinherit.html");
			getActivity().startActivity(intent6);
			break;
		case R.id.layout_my_item11:
            Intent intent7 = new Intent(getActivity(), YfRecommendActivity.class);
            getActivity().startActivity(intent7);
			break;
		case R.id.layout_my_item14:
			Intent intent8 = new Intent();
			intent8.setClass(getActivity(), MipcaActivityCapture.class);
			// Because the host activity starts the scanner, its onActivityResult receives the
			// result with request code 1, not this fragment.
			intent8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivityForResult(intent8, 1);
			break;
		case R.id.layout_my_item15:
			// isVerify is false until a profile response reports verify 1, and nothing here resets
			// it to false.
			if (isVerify) {
				Intent intent9 = new Intent();
				intent9.setClass(getActivity(), MyServiceActivity.class);
				getActivity().startActivity(intent9);
			}else {
				ToastFactory.showToast(getActivity(), "请先认证，开启更多线上功能");
			}
			break;
	
		}

	}
	
	public void onEventMainThread(DismissWarnEvent event) {
		// Hidden unconditionally: unlike the response handlers, this event is not filtered by
		// poster class.
		teamTipTv.setVisibility(View.GONE);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The uid is appended to the URL as plain text; the response comes back through
		// onEventMainThread(UserInfoResponseBean).
		VisitApp.getInstance().httpExecutor.executeGetRequest(APIProtocol.USER_INFO + "?uid=" + VisitApp.getUserInfo().getUid(), UserInfoResponseBean.class,
				MeFragment.this, null);
	}

	private boolean isVerify;
	
	/**
	 * A verification change refetches the profile so the header and verification label refresh.
	 */
	public void onEventMainThread(VerifyEvent event) {
		getUserInfo();
	}
	
	// 我的信息
	public void onEventMainThread(final UserInfoResponseBean event) {
		// Only responses posted by this class are handled; a non-zero status is ignored silently
		// and leaves the header unchanged.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				final UserInfoResponseBean.UserInfoInternBean bean = event.data;

				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				StringBuilder sb = new StringBuilder();
				sb.append(APIProtocol.MAP_URL);
				// For realpath "abc" the address is MAP_URL + "?id=abc&s=0&w=200&h=200".
				sb.append("?").append("id=").append(bean.realpath).append("&s=0")
				.append("&w=").append(200).append("&h=")
				.append(200);
				finalBitmap.display(me_iv_myhead,sb.toString(), new BitmapDisplayConfig());
				tv_username.setText(bean.name);
				tv_department.setText(bean.depname);
				teamName = bean.teamname;
				tKey = bean.teamkey;
				// Each successful response installs a new listener that replaces the previous one
				// and captures this response's realpath.
				me_iv_myhead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), ImageViewGestureUI.class);
						intent.putExtra("picUrl", bean.realpath);
						getActivity().startActivity(intent);
					}
				});
				layout_my_item12.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), TeamMemberActivity.class);
						// With no team key the user gets a toast instead of the member screen; the
						// badge below is hidden in either case.
						if (!TextUtils.isEmpty(tKey)) {
							intent.putExtra("teamname", teamName);
							intent.putExtra("tkey", tKey);
							getActivity().startActivity(intent);
						}else {
							ToastFactory.showToast(getActivity(), "还未加入到任何团队");
						}
						warnTv.setVisibility(View.GONE);
					}
				});
				tv_item12.setText("我的团队");
				// Codes 0, 2 and 3 relabel tv_verify; code 1 only sets isVerify and leaves the
				// label as the layout defines it; other codes change nothing.
				switch (bean.verify) {
				case 0:
					tv_verify.setText("去认证");
					tv_verify.setTextColor(Color.RED);
					break;
				case 1:
					isVerify = true;
					break;
				case 2:
					tv_verify.setText("认证中");
					// An opaque ARGB colour literal used only for the pending state.
					tv_verify.setTextColor(0xfffe6e49);
					break;
				case 3:
					tv_verify.setText("认证未通过");
					tv_verify.setTextColor(Color.RED);
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering stops further events from reaching this fragment's views after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(TeamInviteListResponseBean event) {
		// A status-0 response shows the team tip for a non-empty invite list and hides it for an
		// empty or null one; other statuses leave it as it is.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data != null && !event.data.isEmpty()) {
					teamTipTv.setVisibility(View.VISIBLE);
				}else {
					teamTipTv.setVisibility(View.GONE);
				}
			}
		}
	}
}
