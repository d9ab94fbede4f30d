/*
 * Shows a patient-management screen for the patient and doctor ids passed in the "uid" and
 * "bdocuid" extras, using fragment tabs whose tab strip is hidden and which are switched by a
 * radio group instead. onCreate reads the extras and the application's HTTP executor, then builds
 * the views, tabs and listener in that order. setupTabView relies on mRadios from initViews, and
 * the radio listener is attached last. The title bar's add button is shown only to users of type
 * "doc" and opens CaseAddActivity with the same two ids. The public getUid and getBdocuid expose
 * those ids to other classes.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.fragments.BlglFragment;
import com.rennevan.visit.fragments.RjzlFragment;
import com.rennevan.visit.fragments.TzglFragment;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.widget.FragmentTabHostEx;

public class PatientDetailMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String TAB_BLGL = "blgl";

    public static final String TAB_TZGL = "tzgl";

    public static final String TAB_RJZL = "rjzl";

    public static final String TAB_YLTF = "yltf";

    public static final String TAB_TWWZ = "twwz";


    private RadioButton radio_blgl, radio_yltf, radio_twwz, radio_rjzl, radio_tzgl;
    private RadioGroup mRadioGroup;


    public RadioButton[] mRadios;
    public int mMessageIndex;

    public HttpExecutor mHttpExecutor;
    private int mIndex;
    public FragmentTabHostEx mTabHost;

    private String uid, bdocuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        bdocuid = getIntent().getStringExtra("bdocuid");
        VisitApp visitApp = (VisitApp) getApplicationContext();
        mHttpExecutor = visitApp.httpExecutor;
        setContentView(R.layout.layout_patient_main_detail, "病人管理");

        initViews();
        setupTabView();
        addListener();
    }


    public void onEventMainThread(NewBaseResponseBean event) {
        if (event != null && event.requestParams.posterClass != getClass()) {

        }
    }

    public String getUid() {
        return uid;
    }

    public String getBdocuid() {
        return bdocuid;
    }

    private void initViews() {
        mTabHost = (FragmentTabHostEx) findViewById(R.id.tabhost);
        mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        radio_blgl = (RadioButton) findViewById(R.id.radio_blgl);
        radio_yltf = (RadioButton) findViewById(R.id.radio_yltf);
        radio_twwz = (RadioButton) findViewById(R.id.radio_twwz);
        radio_rjzl = (RadioButton) findViewById(R.id.radio_rjzl);
        radio_tzgl = (RadioButton) findViewById(R.id.radio_tzgl);
        // The array order matches the order in which setupTabView adds tabs (0 blgl, 1 tzgl, 2
        // rjzl), so mRadios[i] is the button for tab i.
        mRadios = new RadioButton[]{radio_blgl, radio_tzgl, radio_rjzl};

        // Comparing from the literal means a null user type takes the hidden branch instead of
        // throwing.
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            title_right_tv.setVisibility(View.VISIBLE);
        } else {
            title_right_tv.setVisibility(View.GONE);
        }
        title_right_tv.setText("添加");
        // The click opens the case-add screen for the same patient and doctor, passing the two ids
        // under the keys this activity itself read.
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientDetailMainActivity.this, CaseAddActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("bdocuid", bdocuid);
                startActivity(intent);
            }
        });
    }

    private void setupTabView() {
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The built-in tab strip is hidden because tabs are switched only from the radio group in
        // onCheckedChanged.
        mTabHost.getTabWidget().setVisibility(View.GONE);
        TabHost.TabSpec tabSpec;

        // Each tab's tag and indicator use the TAB_ constants that onCheckedChanged passes to
        // setCurrentTabByTag, so the two places must stay in step.
        tabSpec = mTabHost.newTabSpec(TAB_BLGL).setIndicator(TAB_BLGL);
        mTabHost.addTab(tabSpec, BlglFragment.class, null);

        tabSpec = mTabHost.newTabSpec(TAB_TZGL).setIndicator(TAB_TZGL);
        mTabHost.addTab(tabSpec, TzglFragment.class, null);

        tabSpec = mTabHost.newTabSpec(TAB_RJZL).setIndicator(TAB_RJZL);
        mTabHost.addTab(tabSpec, RjzlFragment.class, null);

        // mIndex is never assigned here and so stays 0, which opens the blgl tab and checks
        // radio_blgl. This runs before addListener, so the initial check does not trigger
        // onCheckedChanged.
        mTabHost.setCurrentTab(mIndex);
        mRadios[mIndex].setChecked(true);
    }

    private void addListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_blgl) {
            // The add button is reshown only for "doc" users when returning to this tab. For other
            // users it stays as initViews or an earlier branch left it.
            if ("doc".equals(VisitApp.getUserInfo().getType())) {
                title_right_tv.setVisibility(View.VISIBLE);
            };
            mTabHost.setCurrentTabByTag(TAB_BLGL);
        } else if (checkedId == R.id.radio_yltf) {
            // Every tab other than blgl hides the add button, so it is visible only while the blgl
            // tab is current.
            title_right_tv.setVisibility(View.GONE);
            mTabHost.setCurrentTabByTag(TAB_YLTF);
        } else if (checkedId == R.id.radio_twwz) {
            title_right_tv.setVisibility(View.GONE);
            mTabHost.setCurrentTabByTag(TAB_TWWZ);
        } else if (checkedId == R.id.radio_rjzl) {
            title_right_tv.setVisibility(View.GONE);
            mTabHost.setCurrentTabByTag(TAB_RJZL);
        }else if (checkedId == R.id.radio_tzgl) {
            title_right_tv.setVisibility(View.GONE);
            mTabHost.setCurrentTabByTag(TAB_TZGL);
        }
    }
}
