/*
 * Shows a checklist of report reasons fetched from the server and submits the user's choice for
 * the item given by the detailid extra. Each checked box adds its reason id to a shared
 * ReportBean. The title bar's submit button completes that bean with the typed free text and the
 * item id. Submission serializes the bean to JSON with Gson, Base64-encodes it and posts it with
 * the current user's uid. A successful submit shows a toast and closes the screen, while a failure
 * shows the server's status text.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.ReportBean;
import com.rennevan.visit.http.requestBean.ReportRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.ReportResponseBean;
import com.rennevan.visit.http.responseBean.ReportResponseBean.ReportItemBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements OnClickListener {
    
    private EditText et_other_reason;
    /**
     * Collects the state to submit: checkbox listeners change selectreason over the screen's life,
     * and onClick fills the remaining fields just before sending.
     */
    private ReportBean mReportBean = new ReportBean();
    private LinearLayout layout_report;
    List<ReportItemBean> mReport = new ArrayList<ReportResponseBean.ReportItemBean>();
    private int detailid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report, getString(R.string.report));
        mContext = this;
        // A missing extra yields 0.
        detailid = getIntent().getIntExtra("detailid", 0);
        findViews();
        addListener();
        doGetReportKindList();
    }
    
    private void findViews() {
        title_right_tv.setText("提交");
        layout_report = (LinearLayout) findViewById(R.id.layout_report);
        et_other_reason = (EditText) findViewById(R.id.et_other_reason);
    }
    
    private void addListener() {
        title_right_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                mReportBean.manualreason = et_other_reason.getText().toString().trim();
                mReportBean.relationid = detailid;
                doReport();
                break;

            default:
                break;
        }
    }
    
    private void refreshView() {
        // Clearing first lets a repeated list reply rebuild the rows instead of adding duplicates
        // below the old ones.
        layout_report.removeAllViews();
        int count = mReport.size();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_item, null, false);
            TextView tv_report = (TextView) view.findViewById(R.id.tv_report);
            CheckBox cb_report = (CheckBox) view.findViewById(R.id.cb_report);
            tv_report.setText(mReport.get(i).descs);
            // The tag carries the reason item, so the listener reads the id from whichever button
            // changed.
            cb_report.setTag(mReport.get(i));
            cb_report.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int id = ((ReportItemBean)buttonView.getTag()).id;
                    if (isChecked) {
                        mReportBean.selectreason.add(id);
                    } else {
                        // Integer.valueOf makes this remove the matching id value; passing the int
                        // would remove by index instead, so id 5 would drop the sixth element.
                        mReportBean.selectreason.remove(Integer.valueOf(id));
                    }
                }
            });
            layout_report.addView(view);
        }
    }
    
    private void doReport() {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mReportBean);
        ReportRequestBean requestBean = new ReportRequestBean();
        // Base64.DEFAULT inserts line breaks into longer output and ends it with a newline.
        requestBean.report = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
        requestBean.uid = VisitApp.getUserInfo().getUid();
        mHttpExecutor.executePostRequest(APIProtocol.DO_SUBMIT_REPORT_KIND, requestBean, NewBaseResponseBean.class, this, null);
    }
    
    private void doGetReportKindList() {
        mHttpExecutor.executeGetRequest(APIProtocol.GET_REPORT_KIND_LIST, ReportResponseBean.class, this, null);
    }
    
    public void onEventMainThread(ReportResponseBean event) {
        // Replies to requests posted by other screens are skipped by comparing the poster class.
        if (event == null || event.requestParams.posterClass != this.getClass()) {
            return;
        }
        if(event.status != 0){
            ToastFactory.showToast(this, event.statusText);
        } else {
            // Replaces, rather than appends to, the reason list before the rows are rebuilt.
            mReport.clear();
            mReport.addAll(event.data);
            refreshView();
        }
    }
    
    public void onEventMainThread(NewBaseResponseBean event) {
        if (event == null || event.requestParams.posterClass != this.getClass()) {
            return;
        }
        // NewBaseResponseBean is a generic reply type, so the request URL is checked to act only
        // on the report submission.
        if(!event.requestParams.url.equals(APIProtocol.DO_SUBMIT_REPORT_KIND)){
            return;
        }
        if(event.status != 0){
            ToastFactory.showToast(this, event.statusText);
        } else {
            ToastFactory.showToast(this, "举报成功");
            finish();
        }
    }

}
