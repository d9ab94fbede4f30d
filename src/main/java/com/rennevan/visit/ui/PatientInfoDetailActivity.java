/*
 * Shows one patient's profile and offers messaging and phone buttons for that patient. onCreate
 * sends a GET to the user-detail URL with the "uid" extra as patuid. The matching
 * onEventMainThread handler fills the views and stores name, uuid and mobile. The message button
 * posts a P2P start request, and its response handler opens PrivateMessageChatUI with a
 * ConversationBean built from the stored fields. Both buttons do nothing until the detail response
 * has set name or mobile.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.requestBean.P2pStartRequestBean;
import com.rennevan.visit.http.responseBean.NotiRegistrationSymptomInfoResponseBean;
import com.rennevan.visit.http.responseBean.P2pStartResponseBean;
import com.rennevan.visit.http.responseBean.PatientDetailResponseBean;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.widget.LabelsView;

import java.util.ArrayList;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class PatientInfoDetailActivity extends BaseActivity {
    private String uid, bdocuid;
    private String uuid;
    public String name;
    private RelativeLayout id_tag_layout;
    private ImageView me_iv_myhead;
    private TextView contact_tv, sign_tv, info_borntime_tv;
    private TextView nameTextView, sexTextView;
    private TextView timeTextView, depnameTextView, hosnameTextView, locationTextView, descTextView, symptomDescTextView, symptomUnimDescTextView;

    private LabelsView tags_tv;
    public ArrayList<String> illAddList = new ArrayList<String>();
    private int mcaseid;
    private NotiRegistrationSymptomInfoResponseBean.NotiRegistrationSymptomInternResponseBean mData;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_info_detaill, "病人明细");
        uid = getIntent().getStringExtra("uid");
        bdocuid = getIntent().getStringExtra("bdocuid");
        initView();
        // The request is sent after initView so that the views the response handler writes to have
        // already been looked up.
        mHttpExecutor.executeGetRequest(APIProtocol.USER_DETAIL_URL + "?patuid=" + uid, PatientDetailResponseBean.class, this, null);
    }

    private void initView() {
        info_borntime_tv = (TextView) findViewById(R.id.info_borntime_tv);
        contact_tv = (TextView) findViewById(R.id.contact_tv);
        sign_tv = (TextView) findViewById(R.id.sign_tv);
        me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
        nameTextView = (TextView) findViewById(R.id.tv_username);
        sexTextView = (TextView) findViewById(R.id.tv_status);
        findViewById(R.id.btn_message).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // name is only set by the detail response, so this gate ensures uuid has also been
                // filled before a conversation can be built from it.
                if (name == null) return;
                P2pStartRequestBean r = new P2pStartRequestBean();
                r.cuid = uid;
                r.sid = "";
                mHttpExecutor.executePostRequest(APIProtocol.MQTT_P2P_START_URL, r, P2pStartResponseBean.class, PatientInfoDetailActivity.this, null);
            }
        });
        findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mobile stays null until the detail response arrives, so early taps are ignored.
                if (mobile == null) return;
                // ACTION_DIAL opens the dialer with the number filled in, so the user must still
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + mobile));
                mContext.startActivity(intent);
            }
        });


    }

    public void onEventMainThread(P2pStartResponseBean event) {
        // The response is accepted only if this class posted the request, the status is 0 and data
        // is present. Responses for other screens are ignored.
        if (event != null && event.requestParams.posterClass == getClass() && event.status == 0 && event.data != null) {
            P2pStartResponseBean.P2pStartInternalResponseBean data = event.data;
            // Without a session id from the server, no chat screen is opened.
            if (data == null || TextUtils.isEmpty(data.sid)) return;

            ConversationBean c = new ConversationBean();
            c.name = name;
            c.sid = data.sid;
            c.uid = uid;
            c.uuid = uuid;
            Intent intent = new Intent(this, PrivateMessageChatUI.class);
            intent.putExtra("conversation", c);
            startActivity(intent);
        }
    }

    public void onEventMainThread(PatientDetailResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass() && event.status == 0 && event.data != null) {
            PatientDetailResponseBean.PatientDetailInternalResponseBean data = event.data;
            uuid = data.uuid;
            name = data.name;
            // A borntime of 0 shows the placeholder text. Any other value is formatted by
            // DateUtil.getDate.
            info_borntime_tv.setText(data.borntime == 0 ? "病人未设置" : DateUtil.getDate(data.borntime));
            contact_tv.setText(data.mobile);
            mobile = data.mobile;
            sign_tv.setText(data.sign);
            nameTextView.setText(data.name);
            // The avatar URL is built from realpath at a 200 by 200 size. For example, a realpath
            // of abc gives MAP_URL?id=abc&s=0&w=200&h=200.
            VisitApp.getInstance().getFinalBitmap().display(me_iv_myhead, APIProtocol.MAP_URL + "?id=" + event.data.realpath + "&s=0&w=" + 200 + "&h=" + 200, new BitmapDisplayConfig());
            // Only "M" and "F" change the sex label. Any other value leaves the text the layout
            // already shows.
            if ("M".equals(event.data.sex))
                sexTextView.setText("男");
            if ("F".equals(event.data.sex))
                sexTextView.setText("女");
        }
    }
}
