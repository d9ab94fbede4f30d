/*
 * Lets the user pick a hospital from a list fetched from the server and hands the pick back over
 * EventBus. onCreate binds the adapter to selectList before sending the request. The response
 * handler appends the returned items and refreshes the adapter, and a tap posts the chosen item
 * and closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.HospitalSelectListAdapter;
import com.rennevan.visit.http.responseBean.HospitalListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HospitalSelectListActivity extends BaseActivity implements OnItemClickListener {

	private ArrayList<HospitalListResponseBean.HospitalItemResponseBean> selectList = new ArrayList<HospitalListResponseBean.HospitalItemResponseBean>();
	private ListView mListView;
	private HospitalSelectListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectlist_activity, "选择医院");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.GET_HOSPOITAL_LIST, HospitalListResponseBean.class, this, null);
	}

	/** 初始化列表 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.select_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new HospitalSelectListAdapter(this, selectList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes selectList directly because the adapter shows that same list.
		HospitalListResponseBean.HospitalItemResponseBean bean = selectList.get(arg2);
		EventBus.getDefault().post(bean);
		finish();
	}

	/** 填充医院列表 */
	public void onEventMainThread(HospitalListResponseBean bean) {
		// Only replies to this class's own request are taken. Data is appended, so each accepted
		// reply adds to what is already listed.
		if (bean.requestParams.posterClass == getClass()) {
			selectList.addAll(bean.data);
			mAdapter.notifyDataSetChanged();
		}
	}

}
