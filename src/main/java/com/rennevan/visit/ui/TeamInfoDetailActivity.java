/*
 * Shows one team's details, looked up by the "tkey" extra and titled with the "teamname" extra.
 * onCreate requests the team detail, and the response fills in the description, name, team number,
 * avatar image and invite text, and stores realpath. Both the QR-code row and the invite dialog's
 * face-to-face button open QRCodeShowActivity with teamname, tkey and realpath, and both do so
 * only when teamName is non-empty. The member button just closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.NotiRegistrationSymptomInfoResponseBean.NotiRegistrationSymptomInternResponseBean;
import com.rennevan.visit.http.responseBean.TeamInfoDetailResponseBean;
import com.rennevan.visit.http.responseBean.TeamInfoDetailResponseBean.TeamInfoDetailInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CustomDialog1;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class TeamInfoDetailActivity extends BaseActivity {
	private TextView docNameTextView, statusTextView, timeTextView, descTextView, info_desc_tv;
	private ImageView me_iv_myhead;
	private TextView locationTextView,symptomDescTextView,symptomUnimDescTextView;
	private NotiRegistrationSymptomInternResponseBean mData;
	private int mcaseid;
	private TextView depnameTextView;// 科室
	private TextView hosnameTextView;// 医院名
	private boolean mark;
	private TextView id_invite_tv;
	private RelativeLayout id_invite_layout, id_qrcode_layout, id_tag_layout;
	private String teamName,tKey;
	/**
	 * Set from the detail response; until that arrives it is null and is passed on as null.
	 */
	private String realpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamName = getIntent().getStringExtra("teamname");
		tKey = getIntent().getStringExtra("tkey");
		setContentView(R.layout.layout_team_info_detaill, teamName);
		initView();
		// tKey is concatenated as is, so a missing extra sends "tkey=null".
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_SIGNAL_DETAIL_URL + "?tkey=" + tKey,
				TeamInfoDetailResponseBean.class, this, null);
	}

	private void initView() {
		info_desc_tv = (TextView) findViewById(R.id.info_desc_tv);
		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		docNameTextView = (TextView) findViewById(R.id.tv_username);
		statusTextView = (TextView) findViewById(R.id.tv_status);

		id_invite_tv = (TextView) findViewById(R.id.id_invite_tv);

		id_qrcode_layout = (RelativeLayout) findViewById(R.id.id_qrcode_layout);
		id_qrcode_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamInfoDetailActivity.this,
						QRCodeShowActivity.class);
				// The guard checks teamName only; with no name the tap does nothing.
				if (!TextUtils.isEmpty(teamName)) {
					intent.putExtra("teamname", teamName);
					intent.putExtra("tkey", tKey);
					intent.putExtra("realpath", realpath);
					startActivity(intent);
				}
			}
		});

		id_invite_layout = (RelativeLayout) findViewById(R.id.id_invite_layout);
		id_invite_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		findViewById(R.id.member_bt).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void onEventMainThread(TeamInfoDetailResponseBean response) {
		if (response != null
				&& response.requestParams.posterClass == getClass()) {
			if (response.status == 0) {
				// No data leaves the views as the layout defines them.
				if (response.data == null) {
					return;
				}
				TeamInfoDetailInternalResponseBean choseData = response.data;
				info_desc_tv.setText(choseData.tdes);
				docNameTextView.setText(choseData.tname);
				statusTextView.setText("团队号：" + choseData.tkey);
				realpath = response.data.realpath;
				FinalBitmap finalBitmap = VisitApp.getInstance()
						.getFinalBitmap();
				StringBuilder builder = new StringBuilder();
				// Builds, for example, MAP_URL?id=<realpath>&s=0&w=200&h=200.
				builder.append(APIProtocol.MAP_URL)
						.append("?")
						.append("id=" + response.data.realpath)
						.append("&s=0")
						.append("&w=" + 200)
						.append("&h=" + 200);
				// The URL goes to the app-wide FinalBitmap instance with a default display config.
				finalBitmap.display(me_iv_myhead, builder.toString(),
						new BitmapDisplayConfig());
				// iflag chooses between two fixed texts: members can be invited or they cannot.
				id_invite_tv
						.setText(response.data.iflag ? "可以邀请成员加入" : "不能邀请成员加入");
			}
		}
	}

	/**
	 * The negative button starts the same face-to-face QR flow as the QR-code row, and the
	 * positive button only cancels. Any exception while building or showing the dialog is printed
	 * and swallowed, so then nothing appears.
	 */
	private void showDialog() {
		try {
			final CustomDialog1 dialog = new CustomDialog1(mContext);
			dialog.setMessage("你可以邀请其他成员一起加入你们团队。");
			dialog.setNegativeButton("面对面邀请", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(TeamInfoDetailActivity.this,
							QRCodeShowActivity.class);
					if (!TextUtils.isEmpty(teamName)) {
						intent.putExtra("teamname", teamName);
						intent.putExtra("tkey", tKey);
						intent.putExtra("realpath", realpath);
						startActivity(intent);
					}

				}
			});
			dialog.setPositiveButton("取消", new OnClickListener() {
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

}
