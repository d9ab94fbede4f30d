/*
 * Edits a patient's illness list and sends it to the server. The list starts from the "list" extra
 * and is changed by the add button and by DeleteIllEvent. The title-bar "更新" button submits it
 * together with the "uid" and "bdocuid" extras, serialized to JSON with Gson and then
 * Base64-encoded. The reply arrives as a NewBaseResponseBean event. Only a successful reply for
 * this class and URL closes the screen and posts the list in an IllListEvent; pressing back sends
 * nothing.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.bean.UpdatePatientDiseaseModel;
import com.rennevan.visit.eventbus.DeleteIllEvent;
import com.rennevan.visit.eventbus.IllListEvent;
import com.rennevan.visit.http.requestBean.UpdatePatientDiseaseRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.LabelsView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新病症
 */
public class IllUpdateEditActivity extends BaseActivity {

	EditText mSearchEditText;
	private Button mSubmitBt;
	private LabelsView yfTv;
	/**
	 * The same list object is sent in the request and later posted in the event, so both carry
	 * every add and delete made before the reply.
	 */
	public List<String> illAddList = new ArrayList<String>();
	private String uid;
	private String bdocuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ill_edit, "更新病症");
		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		ArrayList<String> list = getIntent().getStringArrayListExtra("list");
		if (list != null && !list.isEmpty()) {
			illAddList.addAll(list);
		}
		mSearchEditText = (EditText) findViewById(R.id.content_et);
		mSubmitBt = (Button) findViewById(R.id.submit_bt);
		mSubmitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ill = mSearchEditText.getText().toString().trim();
				if (ill.isEmpty()) {
					ToastFactory.showToast(getApplicationContext(), "病症不能为空");
				} else {
					illAddList.add(ill);
					yfTv.removeAllViews();
					yfTv.setContentCanClick(illAddList);
					mSearchEditText.setText("");
				}
			}
		});
		yfTv = (LabelsView) findViewById(R.id.yf_desc_tv);
		if (!illAddList.isEmpty()) {
			yfTv.setContentCanClick(illAddList);
		}

		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("更新");
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (illAddList.isEmpty()) {
					ToastFactory.showToast(getApplicationContext(), "病人更新病症不能为空");
				} else {

					UpdatePatientDiseaseModel model = new UpdatePatientDiseaseModel();
					model.disease = illAddList;
					model.patuid = uid;
					model.bdocuid = bdocuid;
					Gson gson = new Gson();
					String jsonStr = gson.toJson(model);
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the
					// field holds wrapped Base64 text of the JSON rather than the JSON itself.
					jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
					UpdatePatientDiseaseRequestBean p = new UpdatePatientDiseaseRequestBean();
					p.disease = jsonStr;
					mHttpExecutor.executePostRequest(APIProtocol.TEAM_DOC_BL_USER_SYMPTOM_UPDATE_URL, p,
							NewBaseResponseBean.class, IllUpdateEditActivity.this, null);
				}
			}
		});
	}

	public void onEventMainThread(DeleteIllEvent event) {

		// Removes only the first equal name, so if a name was added twice one copy survives; the
		// break ends the loop before the iterator advances over the modified list.
		for (String y : illAddList) {
			if (event.data.equals(y)) {
				illAddList.remove(y);
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		// Responses are broadcast on the event bus, so posterClass filters out replies meant for
		// other screens. Status 0 marks success; any other status shows nothing and leaves the
		// screen open.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			if (APIProtocol.TEAM_DOC_BL_USER_SYMPTOM_UPDATE_URL.equals(event.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "更新成功");
				// finish only schedules closing, so the lines after it still run and post the
				// current list.
				finish();
				IllListEvent event1 = new IllListEvent();
				event1.list = illAddList;
				EventBus.getDefault().post(event1);
			}
		}
	}

}
