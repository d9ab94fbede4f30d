/*
 * Lets the user write text for the item given by the "mdetailid" and "kind" extras and posts it to
 * TEAM_DOC_ADD_TZ_DETAIL_URL. onCreate fills the field from the "content" extra and hides the
 * title button when "finish" is 1. onClick rejects empty text and sends content, mdetailid and
 * kind. onEventMainThread, on a matching status-0 reply, shows a toast, posts EditTzbxEvent and
 * closes.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.EditTzbxEvent;
import com.rennevan.visit.http.requestBean.TzbxContentAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class TzbxEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText contentET;
	private String title;
	private String content;
	private int finish;
	private String kind;
	private int mdetailid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// -1 when absent; only the value 1 hides the send button, though the text field stays
		// editable.
		finish=getIntent().getIntExtra("finish", -1);
		// -1 when absent, and this value is sent unchanged in the request.
		mdetailid=getIntent().getIntExtra("mdetailid", -1);
		content = getIntent().getStringExtra("content");
		// A missing extra becomes "", so setSelection below gets length 0 and the later null check
		// always passes.
		if(content==null){
			content="";
		}
		kind=getIntent().getStringExtra("kind");
		setContentView(R.layout.layout_zl, "添加明细");

		contentET = (EditText) findViewById(R.id.content);

		contentET.setText(content);
		if (content != null) {
			// Places the cursor after the existing text.
			contentET.setSelection(content.length());
		}

		title_right_tv.setText("完成");
		title_right_tv.setVisibility(finish==1?View.GONE:View.VISIBLE);
		title_right_tv.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right_tv) {
			content = contentET.getText().toString();
			// TextUtils.isEmpty rejects only null or zero length, so text of spaces alone is still
			// sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {

				TzbxContentAddRequestBean requestBean=new TzbxContentAddRequestBean();
				requestBean.content=content;
				requestBean.mdetailid=mdetailid;
				requestBean.kind=kind;
				
				mHttpExecutor.executePostRequest(APIProtocol.TEAM_DOC_ADD_TZ_DETAIL_URL, requestBean, NewBaseResponseBean.class, this, null);
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * The poster class, status 0 and URL checks keep out replies meant for other screens or
	 * requests.
	 */
	public void onEventMainThread(NewBaseResponseBean event){
		if (event != null) {
			if (event.requestParams.posterClass == getClass()
					&& event.status == 0
					&& APIProtocol.TEAM_DOC_ADD_TZ_DETAIL_URL
							.equals(event.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "添加特征成功");
				EventBus.getDefault().post(
						new EditTzbxEvent());
				finish();
			}
		}
	}
}
