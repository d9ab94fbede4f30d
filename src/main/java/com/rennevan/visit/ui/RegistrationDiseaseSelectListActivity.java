/*
 * Lists the diseases fetched for the doctor given by the docuid extra, and sends the user on to
 * the registration info screen with the chosen disease's diskey. The docuid, reg_time_id and oid
 * extras are passed through unchanged, and an EndRegistrationEvent closes this screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.RegistrationDiseaseSelectListAdapter;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.responseBean.RegistrationDiseaseSelectResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;

/**
 * 选择疾病名称
 */
public class RegistrationDiseaseSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private RegistrationDiseaseSelectListAdapter mAdapter;
    /**
     * The same list object is given to the adapter, so the response handler only appends to it and
     * notifies the adapter.
     */
    private ArrayList<RegistrationDiseaseSelectResponseBean.RegistrationDiseaseSelectInternResponseBean> selectList = new ArrayList<RegistrationDiseaseSelectResponseBean.RegistrationDiseaseSelectInternResponseBean>();
    private ListView mListView;
    String docuid;
    int reg_time_id;
    String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectlist_activity, "选择疾病名称");
        initView();
        docuid = getIntent().getStringExtra("docuid");
        // Defaults to 0 when the extra is missing, and is forwarded as it is.
        reg_time_id = getIntent().getIntExtra("reg_time_id", 0);
        oid = getIntent().getStringExtra("oid");
        // With an empty or missing docuid no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(docuid)) {
            mHttpExecutor.executeGetRequest(APIProtocol.DOC_ADAPT_DIS_URL + "?docuid=" + docuid, RegistrationDiseaseSelectResponseBean.class, this, null);
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.select_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new RegistrationDiseaseSelectListAdapter(this, selectList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The click position indexes selectList directly, because the adapter shows that same list
        // in order.
        RegistrationDiseaseSelectResponseBean.RegistrationDiseaseSelectInternResponseBean bean = selectList.get(arg2);
        Intent intent = new Intent(this, RegistrationInfoEditActivity.class);
        intent.putExtra("docuid", docuid);
        intent.putExtra("diskey", bean.diskey);
        intent.putExtra("reg_time_id", reg_time_id);
        intent.putExtra("oid", oid);
        startActivity(intent);
    }

    public void onEventMainThread(RegistrationDiseaseSelectResponseBean bean) {
        if (bean.requestParams.posterClass == this.getClass()) {
            // Appends the returned diseases without checking the status; a repeated response would
            // add duplicate rows.
            selectList.addAll(bean.data);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Closes this screen when registration ends, whichever screen sent the event.
     */
    public void onEventMainThread(EndRegistrationEvent bean) {
        finish();
    }
}
