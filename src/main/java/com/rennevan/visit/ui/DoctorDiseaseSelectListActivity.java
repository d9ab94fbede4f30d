/*
 * Lets the user pick several diseases from a list loaded for the hospital and department keys
 * passed in the Intent. Tapping a row toggles its isChecked flag and adds or removes it in
 * mSelectList. Pressing back posts that selection in a DocSelectDiseaseEvent on the default
 * EventBus before the screen closes.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.DiseaseSelectListAdapter;
import com.rennevan.visit.eventbus.DocSelectDiseaseEvent;
import com.rennevan.visit.http.responseBean.DiseaseListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DoctorDiseaseSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;

    private DiseaseSelectListAdapter mAdapter;

    /**
     * Adapter-backed rows; each bean carries its own isChecked flag, which onItemClick toggles.
     */
    private ArrayList<DiseaseListResponseBean.DiseaseItemResponseBean> list = new ArrayList<DiseaseListResponseBean.DiseaseItemResponseBean>();

    private List<DiseaseListResponseBean.DiseaseItemResponseBean> mSelectList = new ArrayList<DiseaseListResponseBean.DiseaseItemResponseBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_selectlist_activity, "擅长领域－可多选");
        initView();

        String dKey = getIntent().getStringExtra("dKey");
        String hKey = getIntent().getStringExtra("hKey");

        // Without both keys no request is made and the list stays empty; otherwise the URL is
        // GET_DISEASE_LIST?hoskey=H&depkey=D.
        if (!TextUtils.isEmpty(dKey) && !TextUtils.isEmpty(hKey)) {
            StringBuilder sb = new StringBuilder();
            sb.append(APIProtocol.GET_DISEASE_LIST);
            sb.append("?hoskey=").append(hKey).append("&depkey=").append(dKey);
            mHttpExecutor.executeGetRequest(sb.toString(), DiseaseListResponseBean.class, this, null);
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.select_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new DiseaseSelectListAdapter(this, list);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        DiseaseListResponseBean.DiseaseItemResponseBean mBean = list.get(position);
        if (mBean.isChecked) {
            list.get(position).isChecked = false;
            // Removes the same bean object that was added when the row was checked.
            mSelectList.remove(mBean);
        } else {
            list.get(position).isChecked = true;
            mSelectList.add(mBean);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(DiseaseListResponseBean bean) {
        if (bean.requestParams.posterClass == getClass()) {
            // Appends to the existing rows rather than replacing them, and no status check is made
            // before using data.
            list.addAll(bean.data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        DocSelectDiseaseEvent event = new DocSelectDiseaseEvent();
        // The selection list itself is posted, in the order rows were checked.
        event.data = mSelectList;
        EventBus.getDefault().post(event);
        super.onBackPressed();
    }
}
