/*
 * Lets a stored pulse answer be viewed and edited outside the step-by-step flow, reusing the
 * question 3 layout. The oid from the launching intent drives both the fetch that pre-fills the
 * input and the save of the edited value. The next button becomes a save button, and the previous
 * button is hidden. A successful save closes the page and posts ModifyQue3Event on the default
 * EventBus so that other subscribers can react to the change.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.ModifyQue3Event;
import com.rennevan.visit.http.requestBean.Ques3SaveRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PulseGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

/**
 * 第3题：脉象
 *
 */
public class Ques3PreviewActivity extends BaseActivity {

	private EditText mb_et;
    private Button btn_next,btn_previous;
    private String oid;
    String docuid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ques3, "脉搏");
        
        initView();
        docuid = getIntent().getStringExtra("docuid");
        // oid must be read before the request below, because it is concatenated into the query
        // string; a missing extra would put the text "null" in the URL.
        oid = getIntent().getStringExtra("oid");
        
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTPULSE_GET_URL+"?oid="+oid, PulseGetResponseBean.class, this, null);
    }

    private void initView() {
    	btn_next = (Button)findViewById(R.id.btn_next);
    	// Relabelled because a successful save here finishes the page instead of moving on to
    	// question 4.
    	btn_next.setText("保存");
    	btn_previous = (Button)findViewById(R.id.btn_previous);
    	btn_previous.setVisibility(View.GONE);
    	btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mb_tv_content = mb_et.getText().toString().trim();
				int pulse = 0;
				try{
					// Validation matches the flow page: unparsable or out-of-range text shows the
					// number prompt, and values of zero or below such as "0" show the valid-number
					// prompt.
					pulse = Integer.parseInt(mb_tv_content);
				}catch(Exception e){
					ToastFactory.showToast(getApplicationContext(), "请输入数字");
					return ;
				}
				if(pulse<=0){
					ToastFactory.showToast(getApplicationContext(), "请输入合法数字");
					return ;
				}
				
					Ques3SaveRequestBean req = new Ques3SaveRequestBean();
					req.oid = oid;
					req.pulse = pulse;
					mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTPULSE_SAVE_URL , req , NewBaseResponseBean.class , Ques3PreviewActivity.this , null);
				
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
		// Filtering on posterClass keeps this page from reacting to save responses for requests
		// that other pages posted.
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				if(APIProtocol.PT_PATIENT_PTPULSE_SAVE_URL.equals(event.requestParams.url)){ 
					// The page finishes first and then broadcasts ModifyQue3Event, which is
					// constructed with no pulse value attached.
					finish();
					EventBus.getDefault().post(new ModifyQue3Event());
				}
			}
		}
	}
    public void onEventMainThread(PulseGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				if(null!=event.data){
					// Only a status-0 response with non-null data overwrites the field, so a
					// failed fetch leaves the input empty for new entry.
					mb_et.setText(event.data.pulse+"");
				}
			}
		}
	}
    
}
