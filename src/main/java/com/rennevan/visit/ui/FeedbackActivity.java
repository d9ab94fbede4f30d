/*
 * Collects free-text feedback and posts it, together with the app version, when the title bar's
 * right-hand text is tapped. The reply comes back through onEventMainThread, which acts only on
 * responses posted for this activity: it shows the server's error text, or shows a success toast
 * and closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.requestBean.FeedBackRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;

/**
 * 问题反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText tv_feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_feedback, getString(R.string.my_feedback));
		// mContext serves as the context for the empty-input toast in doAddUserFeedback.
		mContext = this;
		findViews();
		addListener();
	}
	
	private void findViews() {
		// The title bar's right-hand text becomes the submit button; onClick routes its id to
		// doAddUserFeedback.
		title_right_tv.setText("提交");
		tv_feedback = (EditText) findViewById(R.id.tv_feedback);
	}
	
	private void addListener() {
		title_right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right_tv:
				this.doAddUserFeedback();
				break;
		}
	}
	
	private void doAddUserFeedback() {
		// Trimming makes input made only of whitespace count as empty, so no request is sent for
		// it.
		String descs = tv_feedback.getText().toString().trim();
		if (TextUtil.isEmpty(descs)) {
			Toast.makeText(mContext, "内容不能为空！", Toast.LENGTH_LONG).show();
		} else {
			FeedBackRequestBean requestBean = new FeedBackRequestBean();
			requestBean.descs = descs;
			requestBean.version = VisitApp.getInstance().mVersion;
			mHttpExecutor.executePostRequest(APIProtocol.DO_ADD_USER_FEEDBACK, requestBean, NewBaseResponseBean.class, this, null);
		}
	}	
	
	public void onEventMainThread(NewBaseResponseBean event) {
		// Other screens may issue requests that return the same response type, so only replies
		// whose poster class is this activity are handled.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(FeedbackActivity.this, event.statusText);
			} else {
				ToastFactory.showToast(FeedbackActivity.this, "反馈成功！");
				FeedbackActivity.this.finish();
			}
		}
	}
}
