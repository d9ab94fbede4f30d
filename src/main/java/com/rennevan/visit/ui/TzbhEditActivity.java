/*
 * Loads the text of one change-record detail, chosen by the "mdetailid" extra, into an editor and
 * saves it back. A GET reply fills the EditText. The "完成" title button rejects empty text and
 * otherwise posts the content with mdetailid. A success reply for that post URL shows a toast and
 * finishes.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.http.requestBean.TzbhContentAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RjContentResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class TzbhEditActivity extends BaseActivity implements View.OnClickListener {

	private String title;
	/**
	 * Holds the text taken from the editor when the user confirms.
	 */
	private String content;
	private EditText contentET;
	private int mdetailid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to -1 when the extra is missing; that value is still used in both requests.
		mdetailid = getIntent().getIntExtra("mdetailid", -1);
		setContentView(R.layout.layout_zl, "添加明细");
		contentET = (EditText) findViewById(R.id.content);
		contentET.setText(content);
		if (content != null)
			contentET.setSelection(content.length());
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		// The reply fills contentET through onEventMainThread(RjContentResponseBean), overwriting
		// anything typed before it arrives.
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_CH_DETAIL_URL
				+ "?mdetailid=" + mdetailid, RjContentResponseBean.class, this, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			content = contentET.getText().toString();
			// TextUtils.isEmpty rejects only a null or zero-length string; text made only of
			// spaces is still posted.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				TzbhContentAddRequestBean requestBean = new TzbhContentAddRequestBean();
				requestBean.content = content;
				requestBean.mdetailid = mdetailid;
				mHttpExecutor.executePostRequest(
						APIProtocol.TEAM_DOC_ADD_CH_DETAIL_URL, requestBean,
						NewBaseResponseBean.class, this, null);
			}
			break;
		}
	}

	public void onEventMainThread(RjContentResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		// A reply without data leaves the editor as it is.
		if (event.data == null)
			return;
		contentET.setText(event.data.content);
	}

	@Override
	protected void onDestroy() {

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		// Only the save reply closes the screen; other NewBaseResponseBean replies from this class
		// are ignored.
		if (APIProtocol.TEAM_DOC_ADD_CH_DETAIL_URL
				.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "添加变化成功");
			finish();
		}

	}
}
