/*
 * Edits the saved symptom description of an existing consultation from a preview. The layout is
 * the same as step two, but the previous button is hidden and next is relabelled "save". It
 * extends BaseActivity, not the step base class, so it reads oid from its own Intent. On opening,
 * the saved text is fetched into the box. A successful save closes the screen and posts
 * ModifyQue2Event so other screens can refresh.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.ModifyQue2Event;
import com.rennevan.visit.http.requestBean.Ques2SaveRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

/**
 * 问诊页--描述症状(预览页面)
 *
 */
public class Ques2PreviewActivity extends BaseActivity {
	private Button btn_next,btn_previous;
	private EditText content_et;
	String docuid;
	/**
	 * oid comes only from the Intent extra. If the extra is absent, every request below uses the
	 * text "null" as the id.
	 */
	private String oid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques2, "症状描述");
		initView();
		docuid = getIntent().getStringExtra("docuid");
		oid = getIntent().getStringExtra("oid");
		//获得已保存的信息
		String url = APIProtocol.PT_PATIENT_PTZHUSU_GET_URL+"?oid="+oid;
		mHttpExecutor.executeGetRequest(url, ZhusuGetResponseBean.class, this, null);
	}
	private void initView(){
		btn_next = (Button)findViewById(R.id.btn_next);
		// The step layout is reused, so next becomes the save action and the previous button is
		// hidden.
		btn_next.setText("保存");
		btn_previous = (Button)findViewById(R.id.btn_previous);
		btn_previous.setVisibility(View.GONE);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input is treated as empty and is not sent.
				String content = content_et.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					ToastFactory.showToast(getApplicationContext(), "输入内容不能为空");
				}else{
					Ques2SaveRequestBean request = new Ques2SaveRequestBean();
					request.oid = oid;
					request.zhusu = content;
					mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTZHUSU_SAVE_URL, request, NewBaseResponseBean.class, Ques2PreviewActivity.this, null);
				}
			}
		});
		btn_previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right_tv.setVisibility(View.VISIBLE);
		// The step counter text is set the same way as in the step flow.
		title_right_tv.setText("2/7");
		content_et = (EditText)findViewById(R.id.content_et);
	}
	public void onEventMainThread(NewBaseResponseBean event) {
		// Only successful replies to this screen's own requests are acted on. A failed save keeps
		// the screen open.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			if(APIProtocol.PT_PATIENT_PTZHUSU_SAVE_URL.equals(event.requestParams.url)){
				// Posts ModifyQue2Event after finishing so subscribers learn that the description
				// changed.
				finish();
				EventBus.getDefault().post(new ModifyQue2Event());
			}
		}

	}
	public void onEventMainThread(ZhusuGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// A missing data object leaves the box untouched.
			if(event.data != null){
				content_et.setText(event.data.zhusu);
			}
		}

	}

}
