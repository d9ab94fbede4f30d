/*
 * Shows a team invitation read from a scanned code and lets the user ask to join. onCreate takes a
 * ScanResultInfoTeamAddBean from the "result" extra and shows the inviting doctor's name and
 * avatar, the team name, and the adocuid and adocname values. The button posts idocuid, ldocuid
 * and the team key to the join URL as Base64-encoded JSON. onEventMainThread reacts only to
 * replies posted by this class for that URL. On status 0 it reports that the request awaits review
 * and does not close the screen.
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
import com.rennevan.visit.bean.TeamInviteModel;
import com.rennevan.visit.http.requestBean.ScanTeamInviteSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.ScanResultInfoTeamAddBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CircleImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ScanResultTeamInviteActivity extends BaseActivity {

	TextView tv1;

	private TextView tv2;

	private TextView tv3;

	private TextView tv4;

	private Button invite_bt;

	private CircleImageView iv_headview;

	ScanResultInfoTeamAddBean result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scan_result_team_invite, "扫描结果");

		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		tv4 = (TextView) findViewById(R.id.tv_4);

		invite_bt = (Button) findViewById(R.id.invite_bt);
		invite_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TeamInviteModel model = new TeamInviteModel();
				model.idocuid = result.idocuid;
				model.ldocuid = result.ldocuid;
				// The bean's teamkey is sent under the model field name tkey.
				model.tkey = result.teamkey;

				Gson gson = new Gson();
				String jsonStr = gson.toJson(model);
				// The JSON is encoded with Base64.DEFAULT, which inserts line breaks, and is sent
				// as the joins field.
				jsonStr = Base64.encodeToString(jsonStr.getBytes(),
						Base64.DEFAULT);
				ScanTeamInviteSubmitRequestBean p = new ScanTeamInviteSubmitRequestBean();
				p.joins = jsonStr;
				mHttpExecutor.executePostRequest(
						APIProtocol.TEAM_INVITE_JOIN_URL, p,
						NewBaseResponseBean.class,
						ScanResultTeamInviteActivity.this, null);
			}
		});
		
		iv_headview = (CircleImageView) findViewById(R.id.iv_headview);

		// result is assigned after the click listener is attached; the listener reads it only on a
		// click, and by then onCreate has finished.
		result = (ScanResultInfoTeamAddBean) getIntent().getSerializableExtra(
				"result");

		StringBuilder sb = new StringBuilder();
		// The avatar URL uses the inviter's irealpath, for example
		// MAP_URL?id=<irealpath>&s=0&w=200&h=200.
		sb.append(APIProtocol.MAP_URL).append("?id=").append(result.irealpath)
				.append("&s=0&w=").append(200).append("&h=").append(200);

		VisitApp.getInstance()
				.getFinalBitmap()
				.display(iv_headview, sb.toString(),
						new BitmapDisplayConfig());

		tv1.setText(result.idocname + " 邀请你加入");
		tv2.setText(result.teamname);
		tv3.setText(result.adocuid);
		tv4.setText(result.adocname);

	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.requestParams.url
						.equals(APIProtocol.TEAM_INVITE_JOIN_URL)) {
			// On success this screen stays open and the button stays enabled, unlike the doctor
			// invite screen, which finishes.
			if (event.status == 0) {
				// 提交成功，需要审核
				ToastFactory.showToast(getApplicationContext(), "提交成功，请等待审核");
			}
		}
	}

}
