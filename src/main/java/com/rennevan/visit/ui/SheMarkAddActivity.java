/*
 * Builds a pair of selections, skind and tkind, on a bean passed in as the "data" extra, and posts
 * that bean back when both are chosen. Each row opens the select list with FLAG_SHE or FLAG_TAI.
 * The chosen item comes back as a SheMarkInternalResponseBean1 event whose localType picks the
 * slot it fills, after which the labels and the combined name and summary line are redrawn.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.SheMarkInternalResponseBean1;
import com.rennevan.visit.http.responseBean.SheMarkResponseBean;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

@SuppressLint("CutPasteId")
public class SheMarkAddActivity extends BaseActivity implements OnClickListener{
	
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	SheMarkInternalResponseBean1 sheBean;
	SheMarkInternalResponseBean1 taiBean;
	SheMarkResponseBean.SheMarkInternalResponseBean bean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_she_mark_add,"舌苔类型");
		
		bean = (SheMarkResponseBean.SheMarkInternalResponseBean) getIntent().getSerializableExtra("data");
		// The "data" extra must be present; missing kinds are replaced with empty beans so later
		// reads of name and uuid have an object to read.
		if(bean.skind==null){
			bean.skind = new SheMarkInternalResponseBean1();
		}
		if(bean.tkind==null){
			bean.tkind = new SheMarkInternalResponseBean1();
		}
		
		initView();
	}

	
	private void initView() {
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		tv4 = (TextView) findViewById(R.id.tv_4);
		tv5 = (TextView) findViewById(R.id.tv_5);
		
		// Each label shows the chosen name, or a prompt when no name is set.
		tv2.setText((bean==null||bean.skind==null||TextUtil.isEmpty(bean.skind.name))?"点击选择舌类型":bean.skind.name);
		tv4.setText((bean==null||bean.tkind==null||TextUtil.isEmpty(bean.tkind.name))?"点击选择苔类型":bean.tkind.name);
		
		// The combined name and summary line is shown at start only when skind already has a name.
		if(bean!=null&&bean.skind!=null&&bean.skind.name!=null){
			tv5.setVisibility(View.VISIBLE);
			tv5.setText(bean.skind.name+""+bean.tkind.name+"\n"+bean.skind.summary+""+bean.tkind.summary);
		}
		
		findViewById(R.id.layout_1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SheMarkAddActivity.this,SheItemSelectListActivity.class);
				intent.putExtra("flag", SheItemSelectListActivity.FLAG_SHE);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.layout_2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SheMarkAddActivity.this,SheItemSelectListActivity.class);
				intent.putExtra("flag", SheItemSelectListActivity.FLAG_TAI);
				startActivity(intent);
			}
		});
		
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("确定");
		title_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both uuids must be set, checked skind first; only then is the bean posted and
				// the screen closed.
				if(TextUtils.isEmpty(bean.skind.uuid)){
					ToastFactory.showToast(getApplicationContext(), "请选择舌标签");
				}else if(TextUtils.isEmpty(bean.tkind.uuid)){
					ToastFactory.showToast(getApplicationContext(), "请选择苔标签");
				}else{
					// Posts the same bean object that came in through the intent, now holding the
					// chosen kinds.
					EventBus.getDefault().post(bean);
					finish();
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * localType, set by the select list, picks the slot; any other value leaves the bean
	 * unchanged, but the text is still redrawn.
	 */
	public void onEventMainThread(SheMarkInternalResponseBean1 event) {
		
		switch (event.localType) {
		case SheItemSelectListActivity.FLAG_SHE:
			bean.skind = event;
			break;
			
		case SheItemSelectListActivity.FLAG_TAI:
			bean.tkind = event;
			break;
			
		default:
			break;
		}
		tv2.setText((bean==null||bean.skind==null||TextUtil.isEmpty(bean.skind.name))?"点击选择舌类型":bean.skind.name);
		tv4.setText((bean==null||bean.tkind==null||TextUtil.isEmpty(bean.tkind.name))?"点击选择苔类型":bean.tkind.name);
		tv5.setVisibility(View.VISIBLE);
		// Null parts become empty strings; for example, with skind name "A" and no tkind name and
		// no summaries, the text is "A\n".
		tv5.setText((bean.skind.name==null?"":bean.skind.name)+(bean.tkind.name==null?"":bean.tkind.name)+"\n"+(bean.skind.summary==null?"":bean.skind.summary)+(bean.tkind.summary==null?"":bean.tkind.summary));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
