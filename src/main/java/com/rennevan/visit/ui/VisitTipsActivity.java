/*
 * Shows the template explanation text for one follow-up and lets the user dismiss it. onCreate
 * reads visit_id, wires the confirm button and requests the tip content; the response handler then
 * fills tv_content with the summary.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.requestBean.VisitTipsCloseRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.VisitTipsContentResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

public class VisitTipsActivity extends BaseActivity {
    private int visit_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!=null) {
            // visit_id stays 0 when no extra is given, and it is sent as fmid in both requests.
            visit_id=getIntent().getIntExtra("visit_id", 0);
        }
        setContentView(R.layout.layout_visit_tips, "模版说明");
        tv1 = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VisitTipsCloseRequestBean visitTipsCloseRequestBean=new VisitTipsCloseRequestBean();
                visitTipsCloseRequestBean.fmid=visit_id;
                // The close request is fired and the screen finishes right away, without waiting
                // for its NewBaseResponseBean reply.
                mHttpExecutor.executePostRequest(APIProtocol.FLLOW_ME_CLOSE_TIP_URL,visitTipsCloseRequestBean,NewBaseResponseBean.class,VisitTipsActivity.this,null);
                finish();
            }
        });
        mHttpExecutor.executeGetRequest(APIProtocol.FLLOW_ME_GET_TIP_URL + "?fmid="+visit_id, VisitTipsContentResponseBean.class, this, null);
    }
    TextView tv1;
    public void onEventMainThread(final VisitTipsContentResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            // Only a successful reply posted by this class with data is used, and an empty summary
            // leaves the layout's own text in place.
            if (event.data!=null&&event.status == 0) {
                if (!TextUtils.isEmpty(event.data.summary)) {
                    tv1.setText(event.data.summary);
                }
            }
        }
    }
}
