/*
 * Lets the user edit their lifestyle habits, allergy text and past-illness text, then saves them
 * to the server. On create it requests the full habit list, and only after that list arrives does
 * it request the user's profile, so the saved habits can be matched by lhkey and ticked. Server
 * responses arrive as EventBus events and are kept only when they were posted for this class.
 * Tapping a row flips its isChecked flag and keeps mSelectList in step with it. A successful save
 * shows a toast, posts UserinfoRefreshEvent and closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.LhabitSelectAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.UserinfoRefreshEvent;
import com.rennevan.visit.http.requestBean.HabitEditSubmitBean;
import com.rennevan.visit.http.requestBean.HealthEditSaveRequestBean;
import com.rennevan.visit.http.requestBean.HealthEditSubmitBean;
import com.rennevan.visit.http.responseBean.LhabitListResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean.Lhabits;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HealthInfoEditActivity extends BaseActivity implements OnItemClickListener {
	
	private List<Lhabits> mHabitList = new ArrayList<Lhabits>();
	/**
	 * Holds the profile's own habit objects plus any rows the user taps, so entries are matched by
	 * lhkey rather than by reference.
	 */
	private List<Lhabits> mSelectList = new ArrayList<Lhabits>();// 选中的
	private LhabitSelectAdapter mHabitAdapter;
	private ListView listview2;
	private EditText content_gms_et,content_jwbs_et;
	private UserInfoResponseBean.UserInfoInternBean mUserbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_health_info_edit, "编辑资料");
		initView();
		addListener();
		mHttpExecutor.executeGetRequest(APIProtocol.LHABITS_GET_URL, LhabitListResponseBean.class, this, null);
	}
	
	/**
	 * Uses the uid from the app-wide user info; it is called only from the habit-list handler.
	 */
	private void getUserInfo() {
		String mUid = VisitApp.getInstance().getUserInfo().getUid();
		VisitApp.getInstance().httpExecutor.executeGetRequest(APIProtocol.USER_INFO+"?uid="+mUid,
				UserInfoResponseBean.class, this, null);
	}
	
	public void onEventMainThread(UserInfoResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0 
				&& event.data != null) {
			mUserbean = event.data;
			
			content_gms_et.setText(mUserbean.allergy);
			content_jwbs_et.setText(mUserbean.hisdis);
			
			// The profile's habits are separate objects from the rows in mHabitList, so each row
			// is ticked by comparing lhkey values; for example, saved key "a" against rows "a" and
			// "b" ticks only "a".
			mSelectList.addAll(event.data.lhabits);
			for (Lhabits l : mHabitList) {
				for (Lhabits lhabits : mSelectList) {
					if (lhabits.lhkey.equals(l.lhkey)) {
						l.isChecked = true;
						break;
					}
				}
			}
			mHabitAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(LhabitListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0
				&& event.data != null) {
			mHabitList.addAll(event.data);
			mHabitAdapter.notifyDataSetChanged();
			// The profile is fetched only once the list is filled, so the matching in the profile
			// handler has rows to tick.
			getUserInfo();
		}
	}

	private void initView() {
		listview2 = (ListView) findViewById(R.id.listview2);
		content_gms_et = (EditText) findViewById(R.id.content_gms_et);
		content_jwbs_et = (EditText) findViewById(R.id.content_jwbs_et);
		
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("保存");
		title_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HealthEditSubmitBean b = new HealthEditSubmitBean();
				List<HabitEditSubmitBean> list = new ArrayList<HabitEditSubmitBean>();
				for (Lhabits lhabits : mSelectList) {
					HabitEditSubmitBean h = new HabitEditSubmitBean();
					h.lhkey = lhabits.lhkey;
					h.lhname = lhabits.lhname;
					list.add(h);
				}
				b.lhabits = list;
				Gson gson = new Gson();
				String jsonStr = gson.toJson(b);
				HealthEditSaveRequestBean requestBean = new HealthEditSaveRequestBean();
				// The habits are sent as a Base64 string of JSON that holds only lhkey and lhname
				// for each selected habit.
				requestBean.lhabits = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
				requestBean.allergy = content_gms_et.getText().toString().trim();
				requestBean.hisdis = content_jwbs_et.getText().toString().trim();
				mHttpExecutor.executePostRequest(APIProtocol.PATIENT_UPDATE_AHLH_URL, requestBean,
						NewBaseResponseBean.class, HealthInfoEditActivity.this, null);
			}
		});
	}
	
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0 
				&& APIProtocol.PATIENT_UPDATE_AHLH_URL.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "更新成功");
			// Lets other subscribers reload the user's info after the update.
			EventBus.getDefault().post(new UserinfoRefreshEvent());
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void addListener() {
		mHabitAdapter = new LhabitSelectAdapter(mContext, mHabitList);
		listview2.setAdapter(mHabitAdapter);
		listview2.setOnItemClickListener(HealthInfoEditActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.listview2) {
			Lhabits mBean = mHabitList.get(position);
			if (mBean.isChecked) {
				mBean.isChecked = false;
				// Removes by lhkey because the selected entry may be the profile's copy rather
				// than mBean; the break ends the for-each right after the removal, so the iterator
				// is never advanced over a changed list.
				for (Lhabits selected : mSelectList) {
					if (selected.lhkey.equals(mBean.lhkey)) {
						mSelectList.remove(selected);
						break;
					}
				}
			} else {
				mBean.isChecked = true;
				// A newly ticked row is added as the list row object itself.
				mSelectList.add(mBean);
			}
			mHabitAdapter.notifyDataSetChanged();
		}
	}

}
