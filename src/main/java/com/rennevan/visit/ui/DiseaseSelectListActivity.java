/*
 * Lets the user pick a disease within a hospital and department given as the hKey and dKey extras,
 * and hands the choice back over the default EventBus. onCreate requests the disease list, the
 * reply handler appends it to selectList, which the adapter shares, and a tap posts the chosen
 * item and closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.DiseaseSelectListAdapter;
import com.rennevan.visit.http.responseBean.DiseaseListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiseaseSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private DiseaseSelectListAdapter mAdapter;
	
	private ArrayList<DiseaseListResponseBean.DiseaseItemResponseBean> selectList = new ArrayList<DiseaseListResponseBean.DiseaseItemResponseBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectlist_activity, "选择疾病名称");
		initView();
		String dKey = getIntent().getStringExtra("dKey");
		String hKey = getIntent().getStringExtra("hKey");
		// Both keys are needed for the query. If either is null or empty no request is sent, and
		// the list stays empty.
		if (TextUtils.isEmpty(dKey) || TextUtils.isEmpty(hKey)) return;
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.GET_DISEASE_LIST);
		sb.append("?hoskey=").append(hKey).append("&depkey=").append(dKey);
		mHttpExecutor.executeGetRequest(sb.toString(), 
				DiseaseListResponseBean.class, this, null);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.select_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new DiseaseSelectListAdapter(this, selectList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiseaseListResponseBean.DiseaseItemResponseBean bean = selectList.get(position);
		EventBus.getDefault().post(bean);
		finish();
	}
	
	public void onEventMainThread(DiseaseListResponseBean bean) {
		if (bean.requestParams.posterClass == getClass()) {
			// Replies to requests posted by other screens are skipped. Matching ones are appended
			// without clearing what is already shown.
			selectList.addAll(bean.data);
			mAdapter.notifyDataSetChanged();
		}
	}

}
