/*
 * Shows a pick list fetched from one of two URLs chosen by the flag extra, and returns the chosen
 * item through the event bus. The list's reply arrives as a SheSelectListResponseBean event, which
 * replaces the adapter's backing list in place. The footer opens the add screen with the same
 * flag, and a later SheTypeAddEvent makes the screen fetch the list again for that event's flag.
 * Tapping an item stamps it with the current flag, posts it and closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.SheItemSelectListAdapter;
import com.rennevan.visit.eventbus.SheTypeAddEvent;
import com.rennevan.visit.http.responseBean.SheMarkInternalResponseBean1;
import com.rennevan.visit.http.responseBean.SheSelectListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SheItemSelectListActivity extends BaseActivity implements OnItemClickListener{
	
	private ListView mListView;
	private TextView she_footer_tv;
	private SheItemSelectListAdapter mAdapter;
	private ArrayList<SheMarkInternalResponseBean1>  selectList = new ArrayList<SheMarkInternalResponseBean1>();
	
	/**
	 * Flag values; the current one is also copied into localType on the posted item, so the
	 * receiver knows which slot it fills.
	 */
	public static final int FLAG_SHE = 1;
	
	public static final int FLAG_TAI = 2;
	
	private int currentFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectlist_she,"舌苔类型");
		
		initView();
		
		// With a missing or unknown flag the URL stays an empty string, and the request is still
		// sent with it.
		currentFlag = getIntent().getIntExtra("flag", -1);
		
		String url = "";
		
		switch (currentFlag) {
		case FLAG_SHE:
			//请求舌象列表
			url = APIProtocol.SHE_KIND_URL;
			break;
		case FLAG_TAI:
			//请求舌苔列表
			url = APIProtocol.TAI_KIND_URL;
			break;
		default:
			break;
			
		}
		mHttpExecutor.executeGetRequest(url, SheSelectListResponseBean.class, this, null);
		
	}

	private void initView() {
		
		mListView = (ListView) findViewById(R.id.select_list);
		she_footer_tv = (TextView) findViewById(R.id.she_footer_tv);
		she_footer_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SheItemSelectListActivity.this,SheTypeAddActivity.class);
				intent.putExtra("flag", currentFlag);
				startActivity(intent);
				
			}
		});
		
		mListView.setOnItemClickListener(this);
		
		mAdapter = new SheItemSelectListAdapter(this, selectList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes selectList, which is the same list the adapter shows.
		SheMarkInternalResponseBean1 bean = selectList.get(position);
		bean.localType = currentFlag;
		EventBus.getDefault().post(bean);
		finish();
	}
	
	public void onEventMainThread(SheSelectListResponseBean bean) {
		
		// Only replies for requests made by this class are used; the list is cleared and refilled
		// rather than replaced, so the adapter keeps its reference.
		if (bean.requestParams.posterClass == this.getClass()) {
			selectList.clear();
			selectList.addAll(bean.data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void onEventMainThread(SheTypeAddEvent bean) {
		
		// The event's flag replaces currentFlag, so items tapped afterwards are stamped with the
		// new flag.
		currentFlag = bean.flag;
		String url = "";
		switch (currentFlag) {
		case FLAG_SHE:
			//请求舌象列表
			url = APIProtocol.SHE_KIND_URL;
			break;
		case FLAG_TAI:
			//请求舌苔列表
			url = APIProtocol.TAI_KIND_URL;
			break;
		default:
			break;
			
		}
		mHttpExecutor.executeGetRequest(url, SheSelectListResponseBean.class, this, null);
		
	}

}
