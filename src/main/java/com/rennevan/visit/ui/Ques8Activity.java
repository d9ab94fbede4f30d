/*
 * Final questionnaire step: shows the user's mobile number, and on confirm posts the oid and that
 * number to the send URL. A successful reply posts EndRegistrationEvent, shows a toast and
 * finishes. A failed reply to the same URL only shows a failure toast.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.requestBean.QuesSendRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

/**
 * 确认提交
 */
public class Ques8Activity extends BaseActivity {

	private TextView tv_phone;
	private Button btn_next, btn_previous;
	private TextView return_titile;
	String docuid;
	private String oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques8, "确认发送");
		docuid = getIntent().getStringExtra("docuid");
		oid = getIntent().getStringExtra("oid");
		initView();
	}

	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_previous = (Button) findViewById(R.id.btn_previous);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuesSendRequestBean requestBean = new QuesSendRequestBean();
				requestBean.oid = oid;
				// The number sent is read from the current user info, the same value shown in
				// tv_phone.
				requestBean.msgphone = VisitApp.getUserInfo().getMobile();

				mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_SEND_DOC_URL, requestBean,
						NewBaseResponseBean.class, Ques8Activity.this, null);
			}
		});
		btn_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(VisitApp.getUserInfo().getMobile());
	}

	/**
	 * 发送请求结果
	 * 
	 * @param event
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		// The posterClass check keeps this screen from reacting to replies requested by other
		// activities.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (APIProtocol.PT_PATIENT_SEND_DOC_URL
						.equals(event.requestParams.url)) {
					EventBus.getDefault().post(new EndRegistrationEvent());
					ToastFactory.showToast(getApplicationContext(), "发送成功");
					finish();
				}
			} else if (APIProtocol.PT_PATIENT_SEND_DOC_URL
					.equals(event.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "发送失败");
			}
		}
	}
}
