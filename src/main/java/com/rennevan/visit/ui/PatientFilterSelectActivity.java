/*
 * Lets the user pick disease names from a list passed in the "diseases" extra and returns the
 * picks to other screens through the default EventBus. Each name is wrapped in a PatientSelectBean
 * with its checked flag cleared. Row taps flip that flag and add the bean to, or remove it from,
 * mSelectList, so the selection keeps tap order. On back, the selected names are posted as a
 * PatientSelectEvent before the activity finishes. No event is posted when nothing is selected.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.PatientFilterSelectAdapter;
import com.rennevan.visit.eventbus.PatientSelectEvent;
import com.rennevan.visit.http.responseBean.PatientSelectBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 病理诊断选择
 *
 */
public class PatientFilterSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listview2;
    private PatientFilterSelectAdapter mDiseaseAdapter;
    ArrayList<String> list = new ArrayList<String>();
    private List<PatientSelectBean> mDiseaseList = new ArrayList<>();

    private List<PatientSelectBean> mSelectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_filter, "筛选");
        list = getIntent().getStringArrayListExtra("diseases");
        // Names are wrapped in their original order, so a row position maps directly to the same
        // index in mDiseaseList.
        for (String s : list) {
            PatientSelectBean p = new PatientSelectBean();
            p.disease = s;
            p.isChecked = false;
            mDiseaseList.add(p);
        }
        initView();
        addListener();
    }

    private void initView() {
        listview2 = (ListView) findViewById(R.id.listview2);
    }

    private void addListener() {
        // The adapter is given mDiseaseList itself, so flag changes made in onItemClick appear
        // once notifyDataSetChanged is called.
        mDiseaseAdapter = new PatientFilterSelectAdapter(mContext, mDiseaseList);
        listview2.setAdapter(mDiseaseAdapter);
        listview2.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.listview2) {
            PatientSelectBean mBean = mDiseaseList.get(position);
            // Unchecking removes the bean and rechecking appends it again. For example, tapping A,
            // B, A, C leaves the selection as [B, C].
            if (mBean.isChecked) {
                mDiseaseList.get(position).isChecked = false;
                mSelectList.remove(mBean);
            } else {
                mDiseaseList.get(position).isChecked = true;
                mSelectList.add(mBean);
            }
            mDiseaseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (!mSelectList.isEmpty()) {
            PatientSelectEvent event = new PatientSelectEvent();
            // Only the disease strings are sent, in the order they were last selected.
            List<String> list = new ArrayList<>();
            for (PatientSelectBean p : mSelectList) {
                list.add(p.disease);
            }
            event.list = list;
            EventBus.getDefault().post(event);
        }
        // The event is posted before super.onBackPressed() so it goes out before the activity
        // finishes.
        super.onBackPressed();
    }
}
