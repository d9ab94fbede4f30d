/*
 * Shows a user's profile. It fetches user info for the uid from the intent and fills the avatar,
 * hosname, depname, disname and name views. The case row opens PatientCaseListActivity with the
 * same uid and bdocuid, and tapping the loaded avatar opens a full-screen viewer.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 个人主页
 * 
 */
public class PatientDetailActivity extends BaseActivity {

	private ImageView me_iv_myhead;
	private TextView hosnameTextView, depnameTextView, disnameTextView,
			phoneTextView, nameTextView;

	/**
	 * Uid from the intent; used for the info query, forwarded to the case list and shown in the
	 * phone row.
	 */
	String uid;
	private String bdocuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_patient_detail, "个人介绍");

		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();

		// The response arrives through onEventMainThread(UserInfoResponseBean).
		mHttpExecutor.executeGetRequest(APIProtocol.USER_INFO + "?uid=" + uid,
				UserInfoResponseBean.class, this, null);
	}

	private void initView() {
		hosnameTextView = (TextView) findViewById(R.id.info_hosname_tv);
		depnameTextView = (TextView) findViewById(R.id.depname_tv);
		disnameTextView = (TextView) findViewById(R.id.disname_tv);
		phoneTextView = (TextView) findViewById(R.id.phone_tv);
		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		nameTextView = (TextView) findViewById(R.id.tv_username);

		findViewById(R.id.case_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Forwards both ids unchanged so the case list queries the same uid and
						// bdocuid.
						Intent intent = new Intent(PatientDetailActivity.this,
								PatientCaseListActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("bdocuid", bdocuid);
						startActivity(intent);
					}
				});
	}

	public void onEventMainThread(UserInfoResponseBean event) {
		// Only responses posted for this class with status 0 fill the views; otherwise the views
		// keep their layout defaults.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			final UserInfoResponseBean.UserInfoInternBean bean = event.data;
			FinalBitmap finalBitmap = ((VisitApp) getApplication())
					.getFinalBitmap();
			// Asks for a 200 by 200 image of bean.realpath; for abc the query appended to MAP_URL
			// is ?id=abc&s=0&w=200&h=200.
			String rpath = new StringBuilder(APIProtocol.MAP_URL)
					.append("?id=").append(bean.realpath).append("&s=0&w=")
					.append(200).append("&h=").append(200).toString();
			finalBitmap.display(me_iv_myhead, rpath, new BitmapDisplayConfig());
			// The avatar click is set only after data arrives, so earlier taps do nothing; the
			// viewer gets the raw realpath, not the sized URL.
			me_iv_myhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PatientDetailActivity.this,
							ImageViewGestureUI.class);
					intent.putExtra("picUrl", bean.realpath);
					startActivity(intent);
				}
			});

			hosnameTextView.setText(bean.hosname);
			depnameTextView.setText(bean.depname);
			disnameTextView.setText(bean.disname);
			// The phone row shows the uid from the intent, not a field of the response.
			phoneTextView.setText(uid);
			nameTextView.setText(bean.name);
		}
	}
}
