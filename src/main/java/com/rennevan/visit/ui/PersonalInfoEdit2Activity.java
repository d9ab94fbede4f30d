/*
 * Edits one text value passed in through the title, content and hint extras. Pressing 完成 in the
 * title bar rejects empty input. For the shake-point title it posts an add request when shakeid is
 * -1 and an update otherwise, and only the server's success reply broadcasts a
 * ChangeEditContentEvent and finishes. Any other title broadcasts the event at once and finishes.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;
import com.rennevan.visit.http.requestBean.AddShakePointRequestBean;
import com.rennevan.visit.http.requestBean.UpdateShakePointRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

public class PersonalInfoEdit2Activity extends BaseActivity  implements View.OnClickListener{
	private EditText contentET;
	private String title;
	private String content;
	private String hint;
	private int shakeid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		hint=getIntent().getStringExtra("hint");
		// -1 marks a new shake point; any other id names an existing entry to update.
		shakeid=getIntent().getIntExtra("shakeid", -1);
		setContentView(R.layout.personal_info_edit2_layout, title);
		contentET = (EditText) findViewById(R.id.content);
		contentET.setHint(hint);
		contentET.setText(content);
		
		// Puts the cursor after the existing text; skipped when no content extra was given, since
		// length() needs a non-null string.
		if(content!=null)
		contentET.setSelection(content.length());
		
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title_right_tv){
			content = contentET.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The shake-point branch is chosen by comparing the screen title with the
				// edit_shakepoint string resource.
				if(title.equals(getString(R.string.edit_shakepoint))){
					if(shakeid==-1){
						shakePointAdd();
					}else{
						//更新
						shakePointUpdate();
					}
				}else{
					ChangeEditContentEvent event = new ChangeEditContentEvent();
					event.title = title;
					event.content = content;
					EventBus.getDefault().post(event);
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void shakePointAdd(){
		AddShakePointRequestBean requestBean=new AddShakePointRequestBean();
		requestBean.uid=VisitApp.getInstance().getUserInfo().getUid();
		requestBean.shakecontent=content;
		mHttpExecutor.executePostRequest(APIProtocol.SHAKEPOINT_ADD, requestBean, NewBaseResponseBean.class, this,null);
	}
	
	private void shakePointUpdate(){
		UpdateShakePointRequestBean requestBean=new UpdateShakePointRequestBean();
		requestBean.uid=VisitApp.getInstance().getUserInfo().getUid();
		requestBean.shakeid=shakeid;
		requestBean.shakecontent=content;
		mHttpExecutor.executePostRequest(APIProtocol.SHAKEPOINT_UPDATE, requestBean, NewBaseResponseBean.class, this,null);
	}
	
	/**
	 * Handles the reply to either add or update. The toast wording follows shakeid; on failure the
	 * server's statusText is shown and the screen stays open for another try.
	 */
	public void onEventMainThread(NewBaseResponseBean event){
		if(event==null||event.requestParams.posterClass!=getClass())
			return;
		
		if(event.status==0){
			String toastContent = shakeid==-1?"添加亮点成功":"更新亮点成功";
			Toast.makeText(mContext, toastContent, Toast.LENGTH_LONG).show();
			ChangeEditContentEvent tmpEvent= new ChangeEditContentEvent();
			tmpEvent.title = title;
			tmpEvent.content = content;
			EventBus.getDefault().post(tmpEvent);
			finish();
		}else{
			Toast.makeText(mContext, event.statusText, Toast.LENGTH_LONG).show();	
		}
	}
	
}
