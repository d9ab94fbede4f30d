/*
 * Builds a profile tab showing the current user's avatar, name and position name. It also has rows
 * that open YhzxRecordActivity, FeedbackActivity, AboutUsActivity and MipcaActivityCapture, plus a
 * title-bar button that opens SetActivity. onCreate inflates the layout, registers with EventBus,
 * finds the views and fills the profile in initView, then makes this fragment the rows' click
 * listener in addListener. onClick dispatches on the clicked view's id, and a ChangeBaseInfoEvent
 * redraws the profile from VisitApp's stored user info.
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
import com.rennevan.visit.ui.FeedbackActivity;
import com.rennevan.visit.ui.MipcaActivityCapture;
import com.rennevan.visit.ui.SetActivity;
import com.rennevan.visit.ui.TizhiRecordActivity;
import com.rennevan.visit.ui.UserBaseInfoEditListActivity;
import com.rennevan.visit.ui.YhzxRecordActivity;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

@SuppressLint("CutPasteId")
public class TTMeDocFragment extends BaseFragment implements OnClickListener{
	
	private View layout_my_item_yhzx;
	private View layout_my_item_yjfk;
	private View layout_my_item_gywm;
	private View layout_my_item_sys;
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
		setContentView(R.layout.fragment_me_doc_tt);
		// Lets ChangeBaseInfoEvent reach onEventMainThread until onDestroy unregisters.
		EventBus.getDefault().register(this);
		initView();
		// Runs after initView because it uses the view fields that initView looks up.
		addListener();
	}

	/**
	 * Redraws the avatar, name and position from the latest VisitApp user info whenever this event
	 * is posted.
	 */
	public void onEventMainThread(ChangeBaseInfoEvent e) {
		initBaseInfo();
	}

	private void initView() {
		tv_title = (TextView)findViewById(R.id.title_name);
		tv_title.setText(getString(R.string.tab_me));
		layout_me_profile = findViewById(R.id.layout_me_profile);
		layout_my_item_yhzx = findViewById(R.id.layout_my_item_yhzx);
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
		layout_me_profile.setOnClickListener(this);
		
		layout_my_item_yhzx.setOnClickListener(this);
		layout_my_item_yjfk.setOnClickListener(this);
		layout_my_item_gywm.setOnClickListener(this);
		layout_my_item_sys.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化个人信息
	 */
	private void initBaseInfo() {
        // User info is read fresh on every call and not kept in a field, so each redraw shows the
        // current values.
        final UserInfo mUserInfo = VisitApp.getUserInfo();
        
        FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		StringBuilder originBuilder=new StringBuilder();
		// The avatar URL is MAP_URL followed by the query id, s, w and h; for a realpath of abc it
		// ends in ?id=abc&s=0&w=200&h=200.
		originBuilder.append(APIProtocol.MAP_URL);
		originBuilder.append("?id="+mUserInfo.getRealpath());
		originBuilder.append("&s="+0);
		originBuilder.append("&w="+200);
		originBuilder.append("&h="+200);
		finalBitmap.display(me_iv_myhead,originBuilder.toString(),new BitmapDisplayConfig());
        
        tv_username.setText(mUserInfo.getName());
        tv_department.setText(mUserInfo.getPositionname());
        me_iv_myhead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    
    }

	@Override
	public void onClick(View v) {
		// Each handled id starts its screen through the host activity.
		switch(v.getId()){
		case R.id.layout_me_profile:
			break;
		case R.id.layout_my_item_jbxx:
			Intent i = new Intent();
			i.putExtra("showtip", true);
			i.setClass(getActivity(), UserBaseInfoEditListActivity.class);
			getActivity().startActivity(i);
			break;
		case R.id.layout_my_item_wdtt:
			Intent it3=new Intent();
			it3.setClass(getActivity(), TizhiRecordActivity.class);
			getActivity().startActivity(it3);
			break;
		case R.id.layout_my_item_yhzx:
			Intent it5 = new Intent();
			it5.setClass(getActivity(), YhzxRecordActivity.class);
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
			// Started through the activity with request code 1, so the result goes to the host
			// activity's onActivityResult and not to this fragment.
			getActivity().startActivityForResult(it8, 1);
			break;
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Unregistering stops ChangeBaseInfoEvent from reaching this fragment after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
