/*
 * Lists doctor positions and returns the one the user taps. onCreate sends a GET for the position
 * list; the response handler appends the rows to selectList, which the adapter was built with, and
 * refreshes the list. A tap posts the chosen bean on the default EventBus and closes the screen,
 * so the caller receives the choice through its own subscriber for that type.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.DocPositionSelectListAdapter;
import com.rennevan.visit.http.responseBean.DocPositionListResponseBean;
import com.rennevan.visit.http.responseBean.DocPositionListResponseBean.DocPositionListInternResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DocPositionSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private DocPositionSelectListAdapter mAdapter;
	
	private ListView mListView;
	
	/**
	 * Given to the adapter and filled by the response handler; onItemClick indexes it by row
	 * position, so rows and entries share one order.
	 */
	private ArrayList<DocPositionListInternResponseBean> selectList = new ArrayList<DocPositionListInternResponseBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectlist_activity, "选择职称");
		initView();
		mHttpExecutor.executeGetRequest(APIProtocol.DOCPOSITION_LIST,
				DocPositionListResponseBean.class, this, null);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.select_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new DocPositionSelectListAdapter(this, selectList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DocPositionListInternResponseBean bean = selectList.get(position);
		// Posts the bean object itself; every subscriber for DocPositionListInternResponseBean
		// receives it.
		EventBus.getDefault().post(bean);
		finish();
	}
	
	public void onEventMainThread(DocPositionListResponseBean bean) {
		// Ignores position lists requested by other screens.
		if (bean.requestParams.posterClass != getClass()) {
			return;
		}
		selectList.addAll(bean.data);
		mAdapter.notifyDataSetChanged();
	}
}
