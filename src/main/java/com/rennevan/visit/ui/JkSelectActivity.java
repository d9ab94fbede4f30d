/*
 * Lets the user tick any number of names passed in the jk string-list extra and, on back, posts
 * the ticked names as a JkSelectEvent. Each name is wrapped in an unchecked JkSelectBean, and taps
 * toggle a bean while mSelectList keeps the ticked beans in tap order.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.JkSelectAdapter;
import com.rennevan.visit.eventbus.JkSelectEvent;
import com.rennevan.visit.http.responseBean.JkSelectBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class JkSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listview2;
	private JkSelectAdapter mJkAdapter;
	ArrayList<String> list = new ArrayList<String>();
	private List<JkSelectBean> mJkList = new ArrayList<JkSelectBean>();
	/**
	 * Ticked beans in the order they were ticked; the posted event lists names in this order.
	 */
	private List<JkSelectBean> mSelectList = new ArrayList<JkSelectBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_patient_filter, "筛选");
		// Replaces the empty initial list with the caller's names; duplicate names become separate
		// beans.
		list = this.getIntent().getStringArrayListExtra("jk");
		for(String s:list){
			JkSelectBean p = new JkSelectBean();
			p.jkName=s;
			p.isChecked=false;
			mJkList.add(p);
		}
		initView();
		addListener();
	}

	private void initView() {
		listview2 = (ListView) findViewById(R.id.listview2);
	}

	private void addListener() {
			mJkAdapter = new JkSelectAdapter(mContext,
					mJkList);
			listview2.setAdapter(mJkAdapter);
			listview2.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg) {
		if (parent.getId() == R.id.listview2) {
			JkSelectBean mBean=mJkList.get(position);
			if(mBean.isChecked){
				mJkList.get(position).isChecked=false;
				// Removes the same bean object that was added, so ticking, unticking and ticking
				// again moves a name to the end of the order.
				mSelectList.remove(mBean);
			}else{
				mJkList.get(position).isChecked=true;
				mSelectList.add(mBean);
			}
			mJkAdapter.notifyDataSetChanged();
		} 

	}

	@Override
	public void onBackPressed() {
		// When nothing is ticked no event is posted; the screen closes either way.
		if(!mSelectList.isEmpty()){
			JkSelectEvent event = new JkSelectEvent();
			List<String> list = new ArrayList<String>();
			for(JkSelectBean p:mSelectList){
				list.add(p.jkName);
			}
			event.list = list;
			EventBus.getDefault().post(event);
		}
		super.onBackPressed();
	}

	
}
