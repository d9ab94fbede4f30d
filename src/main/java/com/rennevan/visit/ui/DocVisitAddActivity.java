/*
 * Collects what is needed to send a follow-up template to patients: a template id chosen from a
 * server list, a set of patients chosen on another screen, and a start and end date chosen on a
 * third. Each choice comes back as an event handled on the main thread and is stored in fields.
 * The submit button checks all three, serializes them as JSON, Base64-encodes that into the
 * request and posts it. A successful send response broadcasts DocVisitRefreshEvent and closes the
 * screen.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DocVisitRefreshEvent;
import com.rennevan.visit.eventbus.PatientVisittSelectEvent;
import com.rennevan.visit.eventbus.TimeSelectEvent;
import com.rennevan.visit.http.requestBean.DocVisitAddSubmitBean;
import com.rennevan.visit.http.requestBean.DocVisitAddSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.http.responseBean.VisitTypeListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomListAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DocVisitAddActivity extends BaseActivity {
	/**
	 * -1 means no template has been chosen yet. The submit handler refuses to send while fmid
	 * holds this value, and the dialog click in showVisitTypeDialog overwrites it with the picked
	 * template id.
	 */
	private long fmid = -1;
	TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private String stime;
	private String etime;
	public List<PatientListInternalResponseBean> selectList = new ArrayList<PatientListInternalResponseBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doc_visit_add, "随访模版");
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);

		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click only fetches the template list for the current user. The dialog opens
				// later, from onEventMainThread(VisitTypeListResponseBean), once the response
				// arrives.
				mHttpExecutor
						.executeGetRequest(
								APIProtocol.DOC_FM_TEMP_LIST_URL + "?uid="
										+ VisitApp.getUserInfo().getUid(),
								VisitTypeListResponseBean.class,
								DocVisitAddActivity.this, null);

			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DocVisitAddActivity.this,
						DocVisitTimeSettingActivity.class));
			}
		});

		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DocVisitAddActivity.this,
						PatientSelectActivity.class);
				// The patient picker is told which screen asked, and
				// onEventMainThread(PatientVisittSelectEvent) accepts only events whose from field
				// matches this class name.
				intent.putExtra("from", DocVisitAddActivity.this.getClass()
						.getName());
				DocVisitAddActivity.this.startActivity(intent);
			}
		});
		findViewById(R.id.submit_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in the order patients, dates, template, so only the first missing
				// choice is reported.
				if (selectList.isEmpty()) {
					ToastFactory.showToast(getApplicationContext(), "请选择病人");
					return;
				}
				if (TextUtils.isEmpty(stime) || TextUtils.isEmpty(etime)) {
					ToastFactory.showToast(getApplicationContext(), "请选择开始或结束时间");
					return;
				}
				if (fmid == -1) {
					ToastFactory.showToast(getApplicationContext(), "请选择随访模版类型");
					return;
				}
				DocVisitAddSubmitBean bean = new DocVisitAddSubmitBean();
				List<String> list = new ArrayList<String>();
				for (PatientListInternalResponseBean p : selectList) {
					list.add(p.uid);
				}
				bean.uids = list;
				bean.fmid = fmid;
				bean.sender = VisitApp.getUserInfo().getUid();
				// The time screen returns bare dates, so both ends are sent with a midnight time
				// appended.
				bean.stime = stime + " 00:00:00";
				bean.etime = etime + " 00:00:00";
				Gson gson = new Gson();
				String jsonStr = gson.toJson(bean);
				DocVisitAddSubmitRequestBean requestBean = new DocVisitAddSubmitRequestBean();
				// The server receives the JSON only inside this Base64 details field.
				// Base64.DEFAULT inserts line breaks into the encoded text.
				requestBean.details = Base64.encodeToString(jsonStr.getBytes(),
						Base64.DEFAULT);
				mHttpExecutor.executePostRequest(
						APIProtocol.DOC_FM_TEMP_SEND_URL, requestBean,
						NewBaseResponseBean.class, DocVisitAddActivity.this,
						null);
			}
		});
	}

	public void onEventMainThread(VisitTypeListResponseBean event) {
		// Only a successful response for this screen with at least one template opens the dialog.
		// An empty list does nothing and shows no message.
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.status == 0
				&& (event.data != null && !event.data.isEmpty())) {
			showVisitTypeDialog(event.data);
		}
	}

	/**
	 * Accepts every TimeSelectEvent without checking who posted it, overwriting both dates and the
	 * summary text.
	 */
	public void onEventMainThread(TimeSelectEvent event) {
		stime = event.stime;
		etime = event.etime;
		tv3.setText(event.content);
	}

	public void onEventMainThread(PatientVisittSelectEvent event) {
		if (getClass().getName().equals(event.from)) {
			// The previous selection is replaced rather than merged, so each return from the
			// picker sets a new group. The count text comes from the list size.
			selectList.clear();
			selectList.addAll(event.selectList);
			tv2.setText("共有" + selectList.size() + "位用户参与");
		}
	}

	private void showVisitTypeDialog(
			final List<VisitTypeListResponseBean.VisitTypeListInternalResponseBean> list) {
		int size = list.size();

		List<String> slist = new ArrayList<String>();
		for (VisitTypeListResponseBean.VisitTypeListInternalResponseBean t : list) {
			// Each row shows the type name and the title on two lines. The row index maps back to
			// the same position in list, which the click handler relies on.
			slist.add(t.typename + "\n" + t.title);
		}

		String[] stringArray = slist.toArray(new String[size]);
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(
					this);

			dialog.setItems(stringArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tv1.setText(list.get(which).typename);
					fmid = list.get(which).id;
				}
			});
			dialog.setTitle("请选择随访模版类型");

			dialog.create().show();
		} catch (Exception e) {
		}

	}

	public void onEventMainThread(NewBaseResponseBean event) {
		// Matching on the request URL keeps a NewBaseResponseBean from a different call made by
		// this screen from closing it.
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.status == 0
				&& APIProtocol.DOC_FM_TEMP_SEND_URL
						.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "发送成功");
			EventBus.getDefault().post(new DocVisitRefreshEvent());
			finish();
		}
	}

}
