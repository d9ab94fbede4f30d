/*
 * Collects the patient's pulse as step 3 of 7 in a questionnaire flow. On creation it fetches any
 * stored pulse for the inherited oid and pre-fills the input. The next button checks the entry and
 * posts it to the save endpoint. Responses come back as event-bus callbacks, and each one is
 * filtered to requests this class posted; a successful save opens Ques4Activity with oid and
 * docuid carried forward, and an EndRegistrationEvent closes the page.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.requestBean.Ques3SaveRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PulseGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

/**
 * 第3题：脉象
 *
 */
public class Ques3Activity extends QuesBaseActivity {

	private EditText mb_et;
    private Button btn_next,btn_previous;
    
    /**
     * Read from the launching intent only so it can be handed on to Ques4Activity after a
     * successful save.
     */
    String docuid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ques3, "脉搏");
        
        initView();
        docuid = getIntent().getStringExtra("docuid");
        
        // initView must run before this request so that mb_et is already bound when the pulse
        // response tries to fill it.
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTPULSE_GET_URL+"?oid="+oid, PulseGetResponseBean.class, this, null);
    }

    private void initView() {
    	btn_next = (Button)findViewById(R.id.btn_next);
    	btn_previous = (Button)findViewById(R.id.btn_previous);
    	btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mb_tv_content = mb_et.getText().toString().trim();
				int pulse = 0;
				// An empty field, non-numeric text such as "abc", or a value beyond int range such
				// as "3000000000" throws here, shows the number prompt and sends nothing.
				try{
					pulse = Integer.parseInt(mb_tv_content);
				}catch(Exception e){
					ToastFactory.showToast(getApplicationContext(), "请输入数字");
					return ;
				}
				// Parsed values of zero or below, such as "0" or "-5", are rejected, while "72"
				// passes and is posted with the current oid.
				if(pulse<=0){
					ToastFactory.showToast(getApplicationContext(), "请输入合法数字");
					return ;
				}
				
					Ques3SaveRequestBean req = new Ques3SaveRequestBean();
					req.oid = oid;
					req.pulse = pulse;
					mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTPULSE_SAVE_URL , req , NewBaseResponseBean.class , Ques3Activity.this , null);
				
			}
		});
    	btn_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	title_right_tv.setVisibility(View.VISIBLE);
    	title_right_tv.setText("3/7");
    	
    	mb_et = (EditText)findViewById(R.id.mb_et);
    }
    
    public void onEventMainThread(NewBaseResponseBean event) {
		// Response events reach every subscriber of that type, so only responses to requests
		// posted by this class are handled.
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				// Only a successful reply to the save request moves on to question 4; any other
				// NewBaseResponseBean reply is ignored.
				if(APIProtocol.PT_PATIENT_PTPULSE_SAVE_URL.equals(event.requestParams.url)){ 
					Intent intent = new Intent(Ques3Activity.this, Ques4Activity.class);
					intent.putExtra("oid", oid);
					intent.putExtra("docuid", docuid);
					startActivity(intent);
				}
			}
		}
	}
    public void onEventMainThread(PulseGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				if(null!=event.data){
					// Concatenating an empty string turns the numeric pulse into text for the
					// field, so a stored 72 shows as "72".
					mb_et.setText(event.data.pulse+"");
				}
			}
		}
	}
    
    /**
	 * 收到结束事件时关闭页面
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		finish();
	}
}
