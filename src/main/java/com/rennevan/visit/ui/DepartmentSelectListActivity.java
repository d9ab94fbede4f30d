/*
 * Lets the user pick a department of the hospital whose key arrives as the hKey extra, and hands
 * the choice back over the default EventBus. onCreate requests the department list, the reply
 * fills selectList, which the adapter shares, and a tap posts the chosen item and closes the
 * screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.DepartmentSelectListAdapter;
import com.rennevan.visit.http.responseBean.DepartmentListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DepartmentSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private DepartmentSelectListAdapter mAdapter;
	
	private ArrayList<DepartmentListResponseBean.DepartmentItemResponseBean> selectList = new ArrayList<DepartmentListResponseBean.DepartmentItemResponseBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectlist_activity, "选择科室");
		initView();
		String hKey = getIntent().getStringExtra("hKey");
		// With no hospital key no request is sent, and the list stays empty.
		if (TextUtils.isEmpty(hKey)) return;
		mHttpExecutor.executeGetRequest(APIProtocol.GET_DEPARTMENT_LIST + "?hoskey=" + hKey, 
				DepartmentListResponseBean.class, this, null);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.select_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new DepartmentSelectListAdapter(this, selectList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DepartmentListResponseBean.DepartmentItemResponseBean bean = selectList.get(position);
		// The selected item itself is the result. Any subscriber to this bean type on the default
		// bus receives it before this screen finishes.
		EventBus.getDefault().post(bean);
		finish();
	}
	
	public void onEventMainThread(DepartmentListResponseBean bean) {
		if (bean.requestParams.posterClass == getClass()) {
			// Items are appended without clearing, so each matching reply adds to what is already
			// listed.
			selectList.addAll(bean.data);
			mAdapter.notifyDataSetChanged();
		}
	}

}
