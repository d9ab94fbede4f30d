/*
 * Collects a patient's name and phone and submits them as a new patient; a successful reply
 * notifies subscribers with AddPatientEvent and closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.bean.AddPatientModel;
import com.rennevan.visit.eventbus.AddPatientEvent;
import com.rennevan.visit.http.requestBean.AddPatientSubmitRequestBean;
import com.rennevan.visit.http.responseBean.AddPatientSubmitResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class PatientAddActivity extends BaseActivity {
    private EditText name_et, phone_et;
    TextView tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_add, "添加病人");
        title_right_tv.setText("确定");
        title_right_tv.setVisibility(View.VISIBLE);
        // The confirm listener is attached before the EditTexts are looked up; this works because
        // it reads them only on a later click.
        title_right_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AddPatientModel mPat = new AddPatientModel();
                // Both values are trimmed but otherwise sent as entered, empty ones included.
                mPat.name = name_et.getText().toString().trim();
                mPat.phone = phone_et.getText().toString().trim();

                Gson gson = new Gson();
                String jsonStr = gson.toJson(mPat);
                // The JSON is encoded from the platform-default bytes (UTF-8 on Android); DEFAULT
                // wraps long output with line breaks and ends it with a newline, and the result
                // goes into patdetail.
                jsonStr = Base64.encodeToString(jsonStr.getBytes(),
                        Base64.DEFAULT);

                AddPatientSubmitRequestBean p = new AddPatientSubmitRequestBean();
                p.patdetail = jsonStr;

                // No ConfigOption is passed, because the response handler needs nothing carried
                // back from the request.
                mHttpExecutor.executePostRequest(APIProtocol.DOC_PATIENT_ADD_URL, p,
                        AddPatientSubmitResponseBean.class, PatientAddActivity.this, null);
            }
        });
        name_et = (EditText) findViewById(R.id.name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
    }

    public void onEventMainThread(AddPatientSubmitResponseBean event) {
        // Reacts only to this activity's own successful responses; on failure the screen stays
        // open with the input intact.
        if (event != null
                && event.requestParams.posterClass == getClass()
                && event.status == 0) {
            // Posted before finish so other subscribers learn that a patient was added.
            EventBus.getDefault().post(new AddPatientEvent());

            ToastFactory.showToast(getApplicationContext(), "添加成功");
            finish();
        }
    }
}
