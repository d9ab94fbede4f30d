/*
 * Step two of the consultation form: the patient types a description of symptoms. On opening, it
 * fetches any description already saved for the consultation id oid (inherited from the base
 * class) and fills the text box. Next saves the trimmed text, and only a successful save response
 * opens step three, passing oid and docuid along. Previous simply closes this step and returns to
 * step one.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.requestBean.Ques2SaveRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

/**
 * 问诊页--描述症状
 *
 */
public class Ques2Activity extends QuesBaseActivity {
	private Button btn_next,btn_previous;
	private EditText content_et;
	/**
	 * docuid is not used on this screen. It is only forwarded to the next step.
	 */
	String docuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques2, "症状描述");
		initView();
		docuid = getIntent().getStringExtra("docuid");
		//获得已保存的信息
		String url = APIProtocol.PT_PATIENT_PTZHUSU_GET_URL+"?oid="+oid;
		// The reply may replace text the user has already begun typing, because it fills the box
		// whenever it arrives.
		mHttpExecutor.executeGetRequest(url, ZhusuGetResponseBean.class, Ques2Activity.this, null);
	}
	private void initView(){
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_previous = (Button)findViewById(R.id.btn_previous);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means text made only of spaces counts as empty and is not sent.
				String content = content_et.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					ToastFactory.showToast(getApplicationContext(), "输入内容不能为空");
				}else{
					Ques2SaveRequestBean request = new Ques2SaveRequestBean();
					request.oid = oid;
					request.zhusu = content;
					mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTZHUSU_SAVE_URL, request, NewBaseResponseBean.class, Ques2Activity.this, null);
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
		title_right_tv.setText("2/7");
		// content_et is assigned after the listeners are set. This is still safe because it is
		// only read inside the click and response callbacks, which run after initView returns.
		content_et = (EditText)findViewById(R.id.content_et);
	}
	public void onEventMainThread(NewBaseResponseBean event) {
		// Only successful responses to requests posted by this class are handled. Failures leave
		// the user on this step with no message.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// Matching the save URL keeps other NewBaseResponseBean replies from advancing the
			// form.
			if(APIProtocol.PT_PATIENT_PTZHUSU_SAVE_URL.equals(event.requestParams.url)){
				//下一步
				Intent nextIntent = new Intent(this,Ques3Activity.class);
				nextIntent.putExtra("oid", oid);
				nextIntent.putExtra("docuid", docuid);
				startActivity(nextIntent);
			}
		}

	}
	public void onEventMainThread(ZhusuGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// With no saved data the box is left as it is.
			if(event.data != null){
				content_et.setText(event.data.zhusu);
			}
		}

	}
	/**
	 * Closes this step when the whole form is ended.
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		finish();
	}

}
