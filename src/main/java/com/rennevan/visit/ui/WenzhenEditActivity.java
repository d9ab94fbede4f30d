/*
 * Lets the user enter detail text for the record identified by the oid extra and save it. Tapping
 * the title bar's right-hand button checks and posts the text. The success reply broadcasts
 * SaveJieduEvent and closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.SaveJieduEvent;
import com.rennevan.visit.http.requestBean.WenzhenContentAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RjContentResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

// 添加节度
public class WenzhenEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText contentET;
	private String title, content,oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oid=getIntent().getStringExtra("oid");
		setContentView(R.layout.layout_zl, "添加明细");

		contentET = (EditText) findViewById(R.id.content);
		// content is only assigned in onClick, so on creation it is null and the null check keeps
		// setSelection from running.
		contentET.setText(content);
		if (content!=null) {
			contentET.setSelection(content.length());
		}
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			content = contentET.getText().toString();
			// Empty input is rejected with a toast and no request is sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				WenzhenContentAddRequestBean requestBean=new WenzhenContentAddRequestBean();
				requestBean.content=content;
				requestBean.oid=oid;
				mHttpExecutor.executePostRequest(APIProtocol.PT_DOC_JDWZD_SAVE_URL, requestBean, NewBaseResponseBean.class, this, null);
			}
		}
	}

	/**
	 * Replaces the editor text with fetched content when a successful reply posted by this class
	 * arrives.
	 */
	public void onEventMainThread(final RjContentResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.data != null && event.status == 0) {
				contentET.setText(event.data.content);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops events from reaching the destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(final NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			if (APIProtocol.PT_DOC_JDWZD_SAVE_URL.equals(event.requestParams.url)) {
				// Other subscribers are told a detail was saved before the toast is shown and the
				// screen finishes.
				EventBus.getDefault().post(new  SaveJieduEvent());
				ToastFactory.showToast(getApplicationContext(), "添加成功");
				finish();
			}
		}
	}
}
