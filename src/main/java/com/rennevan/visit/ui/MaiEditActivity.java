/*
 * Lets a user view or edit the pulse description of one case detail. The detail id, a from-patient
 * flag and the current text arrive as intent extras; patients get a read-only field and no save
 * button. Saving posts the trimmed text, and a status-0 reply broadcasts RefreshCaseEvent and
 * closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.RefreshCaseEvent;
import com.rennevan.visit.http.requestBean.MaiEditRequestBean;
import com.rennevan.visit.http.responseBean.MaiEditResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class MaiEditActivity extends BaseActivity implements View.OnClickListener {

	private int mdetailid;

	EditText mInputeEditText;

	private boolean isFromPatient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mai_edit, "病例脉象");
		// Defaults to 0 when the extra is missing, and that 0 is then sent as the detail id.
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		isFromPatient = getIntent().getBooleanExtra("from_patient", false);
		String desc = getIntent().getStringExtra("desc");

		mInputeEditText = (EditText) findViewById(R.id.content_et);
		if (isFromPatient) {
			mInputeEditText.setEnabled(false);
		}
		// An empty text or one starting with 还没 counts as not filled in and is shown only as a
		// hint, so the field starts empty.
		if (TextUtil.isEmpty(desc) || desc.startsWith("还没")) {
			mInputeEditText.setHint("还没填写脉象内容，点击此处编辑");
		} else {
			mInputeEditText.setText(desc);
			mInputeEditText.setSelection(desc.length());
		}

		// The save button is wired only for non-patient users; patients have no way to submit.
		if (!isFromPatient) {
			title_right_tv.setText("保存");
			title_right_tv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.title_right_tv) {
			// Whitespace is trimmed, so input of only spaces is refused like an empty one.
			String content = mInputeEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastFactory.showToast(MaiEditActivity.this, "内容不能为空");
			} else {
				MaiEditRequestBean bean = new MaiEditRequestBean();
				bean.mdetailid = mdetailid;
				bean.descs = content;
				mHttpExecutor.executePostRequest(APIProtocol.DOC_ADD_MAI_URL, bean, MaiEditResponseBean.class, this,
						null);
			}
		}
	}

	public void onEventMainThread(MaiEditResponseBean event) {
		// A non-zero status keeps the screen open without any message.
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				EventBus.getDefault().post(new RefreshCaseEvent());
				finish();
			}
		}
	}
}
