/*
 * Shows a doctor's invitation read from a scanned code and lets the signed-in user accept it.
 * onCreate takes a ScanResultInfoDocAddBean from the "result" intent extra, fills the text views
 * and loads the doctor's avatar. The button posts the disease key, the patient uid and the doctor
 * uid to the join URL as Base64-encoded JSON. The reply comes back through onEventMainThread,
 * which acts only when this class posted it for that same URL, and closes the screen on status 0.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.ScanDocAddModel;
import com.rennevan.visit.http.requestBean.ScanDocAddSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.ScanResultInfoDocAddBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CircleImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ScanResultDoctorAddActivity extends BaseActivity {

	private TextView tv0;
	TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;

	private Button invite_bt;

	private CircleImageView iv_headview;

	ScanResultInfoDocAddBean result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scan_result_doc_add, "扫描结果");

		tv0 = (TextView) findViewById(R.id.tv_0);
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		tv4 = (TextView) findViewById(R.id.tv_4);

		invite_bt = (Button) findViewById(R.id.invite_bt);
		// The listener reads result, which is assigned further down in onCreate; this works
		// because a click can only arrive after onCreate has returned.
		invite_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ScanDocAddModel model = new ScanDocAddModel();
				model.diskey = result.diskey;
				model.patuid = VisitApp.getUserInfo().getUid();
				model.docuid = result.docuid;
				
				Gson gson = new Gson();
				String jsonStr = gson.toJson(model);
				// Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, and
				// that wrapped string is what goes into the details field.
				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
				ScanDocAddSubmitRequestBean p = new ScanDocAddSubmitRequestBean();
				p.details = jsonStr;
				mHttpExecutor.executePostRequest(
						APIProtocol.TEAM_PAT_SCAN_DISADD_URL, p,
						NewBaseResponseBean.class,
						ScanResultDoctorAddActivity.this, null);
			}
		});

		iv_headview = (CircleImageView) findViewById(R.id.iv_headview);

		// A missing extra leaves result null, and the URL and text lines below then throw a
		// NullPointerException, so the launching screen must supply it.
		result = (ScanResultInfoDocAddBean) getIntent().getSerializableExtra(
				"result");

		StringBuilder sb = new StringBuilder();
		// The avatar URL requests item drealpath with s=0 at 200 by 200, for example
		// MAP_URL?id=<drealpath>&s=0&w=200&h=200.
		sb.append(APIProtocol.MAP_URL).append("?id=").append(result.drealpath)
				.append("&s=0&w=").append(200).append("&h=").append(200);

		VisitApp.getInstance()
				.getFinalBitmap()
				.display(iv_headview, sb.toString(),
						new BitmapDisplayConfig());

		tv1.setText(result.docname + " 邀请你加入");
		tv0.setText(result.hosname + "-" + result.depname);
		tv2.setText(result.disname + "专病门诊");
		// The patient rows show the signed-in user's own uid and name, which are the same values
		// sent as patuid.
		tv3.setText(VisitApp.getUserInfo().getUid());
		tv4.setText(VisitApp.getUserInfo().getName());
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		// Both the poster class and the URL must match before the reply is used, because other
		// screens also receive NewBaseResponseBean events.
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.requestParams.url
						.equals(APIProtocol.TEAM_PAT_SCAN_DISADD_URL)) {
			if (event.status == 0) {
				// 提交成功
				ToastFactory.showToast(getApplicationContext(), "加入成功");
				finish();
			}
		}
	}

}
