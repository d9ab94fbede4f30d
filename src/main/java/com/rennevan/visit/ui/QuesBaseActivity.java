/*
 * Shared base for questionnaire screens: it reads the "oid" extra, relabels the back control "退出",
 * and replaces back navigation with a three-choice dialog. Choice 0 asks the server to delete the
 * questionnaire, and a successful delete reply posts EndRegistrationEvent. Choice 1 posts
 * EndRegistrationEvent at once, and choice 2 closes the dialog.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.requestBean.QuesDeleteRequestBean;
import com.rennevan.visit.http.responseBean.QuesDeleteResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomListAlertDialog;

import de.greenrobot.event.EventBus;

public class QuesBaseActivity extends BaseActivity {
	private TextView return_titile;
	protected String oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// oid is protected so subclasses can use it, and it identifies the questionnaire deleted
		// by choice 0.
		oid = getIntent().getStringExtra("oid");
		return_titile = (TextView) findViewById(R.id.return_titile);
		return_titile.setText("退出");
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		showListDialog();
	}

	private void showListDialog() {
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(mContext);
			dialog.setTitle("问诊单未填写完成，是否需要保存当前内容");
			String[] items = { "放弃当前内容", "稍后继续填写", "取消" };
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into items, so reordering that array changes which action
					// each label runs.
					if (which == 0) {
						// 发送放弃问诊单
						QuesDeleteRequestBean requestBean = new QuesDeleteRequestBean();
						requestBean.oid = oid;
						mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_DELETE_URL, requestBean,
								QuesDeleteResponseBean.class, QuesBaseActivity.this, null);
					} else if (which == 1) {
						EventBus.getDefault().post(new EndRegistrationEvent());
					} else if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			// Any exception while building or showing the dialog is swallowed, and back then does
			// nothing.
			dialog.create().show();
		} catch (Exception e) {
		}

	}

	public void onEventMainThread(QuesDeleteResponseBean event) {
		// Matches on URL only, without the posterClass check used elsewhere; a failed delete shows
		// the server's statusText.
		if (event != null && event.requestParams.url.equals(APIProtocol.PT_PATIENT_DELETE_URL)) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {
				EventBus.getDefault().post(new EndRegistrationEvent());
			}
		}
	}

}
