/*
 * Builds the profile tab for the current user: avatar, name and sign text, rows that open info,
 * record, feedback, about and scanner screens, and a title-bar button for SetActivity. onCreate
 * inflates the layout, registers with EventBus, finds the views and fills the profile in initView,
 * then makes this fragment the click listener in addListener. onClick dispatches by view id. The
 * profile header picks its detail screen from the user's type, doc or pat. A ChangeBaseInfoEvent
 * rebuilds both the profile and the avatar's click target from VisitApp's current user info.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.ChangeBaseInfoEvent;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.AboutUsActivity;
import com.rennevan.visit.ui.DocInfoActivity;
import com.rennevan.visit.ui.FeedbackActivity;
import com.rennevan.visit.ui.ImageViewGestureUI;
import com.rennevan.visit.ui.MipcaActivityCapture;
import com.rennevan.visit.ui.PatInfoActivity;
import com.rennevan.visit.ui.SetActivity;
import com.rennevan.visit.ui.TizhiRecordActivity;
import com.rennevan.visit.ui.UserBaseInfoEditListActivity;
import com.rennevan.visit.ui.WenzhenRecordActivity;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

@SuppressLint("CutPasteId")
public class TTMeFragment extends BaseFragment implements OnClickListener{
	
	private View layout_my_item_jbxx;
	private View layout_my_item_wdtt;
	private View layout_my_item_yjfk;
	private View layout_my_item_gywm;
	private View layout_my_item_sys;
	private View layout_my_item_wddz;
	private View layout_my_item_wdwz;
	View layout_me_profile;
	
	private TextView tv_title;
	ImageView me_iv_myhead;
	private TextView tv_username;
	private TextView tv_department;
    private TextView right_tv;

	public static final int REQUEST_CODE_QRCODE = 200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_tt);
		// Lets ChangeBaseInfoEvent reach onEventMainThread until onDestroy unregisters.
		EventBus.getDefault().register(this);
		initView();
		// Runs after initView because it uses the view fields that initView looks up.
		addListener();
	}

	public void onEventMainThread(ChangeBaseInfoEvent e) {
		// Calling initBaseInfo again also replaces the avatar listener, so the viewer opens the
		// updated picture path.
		initBaseInfo();
	}

	private void initView() {
		tv_title = (TextView)findViewById(R.id.title_name);
		tv_title.setText(getString(R.string.tab_me));
		layout_me_profile = findViewById(R.id.layout_me_profile);
		layout_my_item_jbxx = findViewById(R.id.layout_my_item_jbxx);
		layout_my_item_wdtt = findViewById(R.id.layout_my_item_wdtt);
		layout_my_item_wddz = findViewById(R.id.layout_my_item_wddz);
		layout_my_item_wdwz = findViewById(R.id.layout_my_item_wdwz);
		layout_my_item_yjfk = findViewById(R.id.layout_my_item_yjfk);
		layout_my_item_gywm = findViewById(R.id.layout_my_item_gywm);
		layout_my_item_sys = findViewById(R.id.layout_my_item_sys);
		
		me_iv_myhead = (ImageView)findViewById(R.id.me_iv_myhead);
		tv_username=(TextView)findViewById(R.id.tv_username);
		tv_department=(TextView)findViewById(R.id.tv_department);
		
		// Needs me_iv_myhead, tv_username and tv_department, so it is called only after those are
		// found.
		initBaseInfo();
		right_tv=(TextView)findViewById(R.id.right_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("设置");
		right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SetActivity.class);
				startActivity(i);
			}
		});
	}
	
	private void addListener() {
		// All eight views registered here route to onClick below.
		layout_me_profile.setOnClickListener(this);
		layout_my_item_jbxx.setOnClickListener(this);
		layout_my_item_wdtt.setOnClickListener(this);
		layout_my_item_wddz.setOnClickListener(this);
		layout_my_item_wdwz.setOnClickListener(this);
		layout_my_item_yjfk.setOnClickListener(this);
		layout_my_item_gywm.setOnClickListener(this);
		layout_my_item_sys.setOnClickListener(this);
	}
	
	/**
	 * 初始化个人信息
	 */
	private void initBaseInfo() {
        // The avatar listener captures this snapshot, so its picture path stays fixed until the
        // next initBaseInfo call.
        final UserInfo mUserInfo = VisitApp.getUserInfo();

        FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		StringBuilder originBuilder=new StringBuilder();
		// The sized URL is MAP_URL followed by id, s, w and h; for a realpath of abc it ends in
		// ?id=abc&s=0&w=200&h=200.
		originBuilder.append(APIProtocol.MAP_URL);
		originBuilder.append("?id="+mUserInfo.getRealpath());
		originBuilder.append("&s="+0);
		originBuilder.append("&w="+200);
		originBuilder.append("&h="+200);
		finalBitmap.display(me_iv_myhead,originBuilder.toString(),new BitmapDisplayConfig());
        
        tv_username.setText(mUserInfo.getName());
        // The second line shows the sign text here, where TTMeDocFragment shows the position name.
        tv_department.setText(mUserInfo.getSign());
        me_iv_myhead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), ImageViewGestureUI.class);
				// The gesture viewer receives the raw realpath, not the 200 by 200 URL built
				// above.
				it.putExtra("picUrl", mUserInfo.getRealpath());
				getActivity().startActivity(it);
			}
		});
    
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_me_profile:
			Intent it=new Intent();
			// The type is read from VisitApp on each click: doc opens DocInfoActivity and pat
			// opens PatInfoActivity.
			if("doc".equals(VisitApp.getUserInfo().getType())){
				it.setClass(getActivity(), DocInfoActivity.class);
			}else if("pat".equals(VisitApp.getUserInfo().getType())){
				it.setClass(getActivity(), PatInfoActivity.class);
			}
			startActivity(it);
			break;
		case R.id.layout_my_item_jbxx:
			Intent i = new Intent();
			// showtip is true here, while TTMainFragment's incomplete-info dialog opens the same
			// screen with false.
			i.putExtra("showtip", true);
			i.setClass(getActivity(), UserBaseInfoEditListActivity.class);
			getActivity().startActivity(i);
			break;
		case R.id.layout_my_item_wdtt:
			Intent it3=new Intent();
			it3.setClass(getActivity(), TizhiRecordActivity.class);
			getActivity().startActivity(it3);
			break;
		case R.id.layout_my_item_wddz:
			break;
		case R.id.layout_my_item_wdwz:
			Intent it5 = new Intent();
			it5.setClass(getActivity(), WenzhenRecordActivity.class);
			getActivity().startActivity(it5);
			break;
		case R.id.layout_my_item_yjfk:
			Intent it6 =new Intent();
			it6.setClass(getActivity(), FeedbackActivity.class);
			getActivity().startActivity(it6);
			break;
		case R.id.layout_my_item_gywm:
			Intent it7 = new Intent();
			it7.setClass(getActivity(), AboutUsActivity.class);
			getActivity().startActivity(it7);
			break;
		case R.id.layout_my_item_sys:
			Intent it8 = new Intent();
			it8.setClass(getActivity(), MipcaActivityCapture.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
			// MipcaActivityCapture in the task instead of stacking a second copy.
			it8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Started through the activity with request code 1, so the scan result goes to the
			// host activity's onActivityResult rather than to this fragment.
			getActivity().startActivityForResult(it8, 1);
			break;
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Unregistering stops events from reaching this fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
