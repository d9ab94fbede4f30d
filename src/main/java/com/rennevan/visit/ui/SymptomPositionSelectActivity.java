/*
 * Lets the user pick symptom details grouped under body positions, using one list of positions and
 * one list of details. On start it requests the position list. When that arrives, the first
 * position is checked and its details are requested. Tapping a position requests its details and
 * makes it the only checked one, while tapping a detail toggles it in or out of mSelectList, which
 * keeps its contents while the user switches positions. On back, any chosen details are posted on
 * the EventBus together with the intent's flag. Responses are accepted only when
 * requestParams.posterClass is this class.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.PositionDetailSelectAdapter;
import com.rennevan.visit.adapters.PositionSelectAdapter;
import com.rennevan.visit.eventbus.SymptomSelectEvent;
import com.rennevan.visit.http.responseBean.SymptomDetailResponseBean;
import com.rennevan.visit.http.responseBean.SymptomDetailResponseBean.SymptomDetailInternResponseBean;
import com.rennevan.visit.http.responseBean.SymptomPositionListResponseBean;
import com.rennevan.visit.http.responseBean.SymptomPositionListResponseBean.SymptomPositionListInternResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 症状列表的页面
 * 
 */
public class SymptomPositionSelectActivity extends BaseActivity implements OnItemClickListener {

	private ListView listview1;
	private ListView listview2;
	
	private PositionSelectAdapter mPositionSelectAdapter;
	private PositionDetailSelectAdapter mPositionDetailSelectAdapter;
	
	/**
	 * Backs listview1; responses append to it and nothing clears it.
	 */
	private List<SymptomPositionListInternResponseBean> mPositionList = new ArrayList<SymptomPositionListInternResponseBean>();
	/**
	 * Backs listview2 and is cleared and refilled on every detail response.
	 */
	private List<SymptomDetailInternResponseBean> mPositionDetailList = new ArrayList<SymptomDetailInternResponseBean>();
	/**
	 * Chosen details across all positions; the same bean instances are put back into
	 * mPositionDetailList so their isChecked state and remove() stay in step.
	 */
	private List<SymptomDetailInternResponseBean> mSelectList = new ArrayList<SymptomDetailInternResponseBean>();
	/**
	 * Read from the "flag" extra (default 0) and passed back unchanged in the SymptomSelectEvent.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_symptom_position_select_list, "选择症状位置");
		flag = getIntent().getIntExtra("flag", 0);
		// initView must run before addListener, which binds adapters to the views it finds; the
		// request runs last so the adapters exist when its response arrives.
		initView();
		addListener();
		doGetSymptomKindList();
	}

	private void initView() {
		listview1 = (ListView)findViewById(R.id.listview1);
		listview2 = (ListView)findViewById(R.id.listview2);
	}

	private void addListener() {
		mPositionSelectAdapter = new PositionSelectAdapter(mContext, mPositionList);
		listview1.setAdapter(mPositionSelectAdapter);
		mPositionDetailSelectAdapter = new PositionDetailSelectAdapter(mContext, mPositionDetailList);
		listview2.setAdapter(mPositionDetailSelectAdapter);
		
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// One listener serves both lists, so the id of the list that was tapped picks the branch.
		switch (parent.getId()) {
		case R.id.listview1:
			SymptomPositionListInternResponseBean bean = mPositionList.get(position);
			// Details are requested even when the tapped position is already checked, which
			// reloads its list.
			doGetSymptomDetailList(bean.id);
			// Single selection: the tapped position becomes checked and every other one is
			// cleared; an already-checked position changes nothing.
			if (!bean.isChecked) {
				mPositionList.get(position).isChecked = true;
				int length = mPositionList.size();
				for (int i = 0; i < length; i++) {
					if (i != position) {
						mPositionList.get(i).isChecked = false;
					}
				}
			}
			mPositionSelectAdapter.notifyDataSetChanged();
			break;
		case R.id.listview2:
			// Toggle: tapping an unchecked detail checks it and adds it to mSelectList, and a
			// second tap unchecks and removes it.
			SymptomDetailInternResponseBean mBean = mPositionDetailList.get(position);
			if (mBean.isChecked) {
				mPositionDetailList.get(position).isChecked = false;
				mSelectList.remove(mBean);
			} else {
				mPositionDetailList.get(position).isChecked = true;
				mSelectList.add(mBean);
			}
			mPositionDetailSelectAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 获取症状部位种类列表
	 */
	private void doGetSymptomKindList() {
		mHttpExecutor.executeGetRequest(APIProtocol.SYMPTOM_POSITION_LIST,
				SymptomPositionListResponseBean.class, this, null);
	}
	/**
	 * The id goes into the kindid query parameter, e.g. id 3 gives SYMPTOM_DETAIL_LIST?kindid=3.
	 */
	private void doGetSymptomDetailList(int id) {
		mHttpExecutor.executeGetRequest(APIProtocol.SYMPTOM_DETAIL_LIST+"?kindid="+id,
				SymptomDetailResponseBean.class, this, null);
	}
	
	public void onEventMainThread(SymptomDetailResponseBean response) {
		if (response != null
				&& response.requestParams.posterClass == getClass()) {
			if (response.status == 0) {
				// An empty list leaves the previous position's details on screen.
				if (!response.data.isEmpty()) {
					mPositionDetailList.clear();
					mPositionDetailList.addAll(response.data);
					// A detail chosen before keeps its chosen bean, so it shows checked and a tap
					// removes that bean from mSelectList.
					for (SymptomDetailInternResponseBean selected : mSelectList) {
						for (int i = 0; i < mPositionDetailList.size(); i++) {
							if (mPositionDetailList.get(i).id == selected.id) {
								mPositionDetailList.set(i, selected);
							}
						}
					}
					mPositionDetailSelectAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void onEventMainThread(SymptomPositionListResponseBean response) {
		if (response != null
				&& response.requestParams.posterClass == getClass()) {
			if (response.status == 0) {
				if (!response.data.isEmpty()) {
					// Appended rather than replaced, so the list grows with each position
					// response.
					mPositionList.addAll(response.data);
					// 默认选择第一个
					if (mPositionList.size() > 0) {
						// Mirrors a tap on the first row: mark it checked and load its details.
						mPositionList.get(0).isChecked = true;
						doGetSymptomDetailList(mPositionList.get(0).id);
					}
					mPositionSelectAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Posts only when at least one detail was chosen, and hands over mSelectList itself.
		if (!mSelectList.isEmpty()) {
			SymptomSelectEvent event = new SymptomSelectEvent();
			event.flag = flag;
			event.list = mSelectList;
			EventBus.getDefault().post(event);
		}
		super.onBackPressed();
	}

}
