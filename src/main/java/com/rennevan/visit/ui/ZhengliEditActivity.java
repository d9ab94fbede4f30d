/*
 * Shows and edits the text of a diary entry identified by the tid extra. It fetches the current
 * content from RJ_GET_URL and fills the editor when the reply arrives. A tap on the title-bar "完成"
 * posts the edited text with the user's uid and tid to RJ_ADD_URL, and the screen closes once that
 * post succeeds.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.requestBean.RjContentAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RjContentResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class ZhengliEditActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText contentET; 
	private String content;
	private String title;
	/**
	 * Is -1 when the launching intent has no tid; it is sent unchanged in both the fetch and the
	 * save.
	 */
	private int tid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		tid = intent.getIntExtra("tid", -1);
		this.setContentView(R.layout.layout_zl, "整理");
		contentET = (EditText)findViewById(R.id.content);
		contentET.setText(content);
		if(content != null) contentET.setSelection(content.length());
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		// The fetch is sent after the editor exists because its reply writes into contentET.
		mHttpExecutor.executeGetRequest(APIProtocol.RJ_GET_URL + "?tid=" + tid, RjContentResponseBean.class, this, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			content = contentET.getText().toString();
			// Blank input is rejected with a toast and nothing is sent.
			if(TextUtils.isEmpty(content)){
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				RjContentAddRequestBean requestBean = new RjContentAddRequestBean();
				requestBean.uid = VisitApp.getInstance().getUserInfo().getUid();
				requestBean.detail = content;
				requestBean.tid = tid;
				mHttpExecutor.executePostRequest(APIProtocol.RJ_ADD_URL, requestBean, NewBaseResponseBean.class, this, null);
			}
			break;
		}
	}
	
	
	public void onEventMainThread(RjContentResponseBean event) {
		// Only a successful reply to this class's own fetch fills the editor; a null data field
		// leaves the text as it is.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			if(event.data != null){
				contentET.setText(event.data.content);
			}
		}
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(NewBaseResponseBean baseResponseBean) {
		if (baseResponseBean == null || baseResponseBean.requestParams.posterClass != getClass())
			return;
		if (baseResponseBean.status == 0) {
			// Only the reply to the save request closes the screen; a failed save keeps the editor
			// open.
			if (APIProtocol.RJ_ADD_URL.equals(baseResponseBean.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "整理日记成功" );
				finish();
			}
		}
	}

}
