/*
 * Lets the user build a list of illness names: it starts from the "list" string-array extra,
 * appends each non-blank entry typed into the text field and shows the list as labels. A
 * DeleteIllEvent removes one matching name. Pressing back posts the whole list in an IllListEvent,
 * which is how the caller receives the edited list.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.DeleteIllEvent;
import com.rennevan.visit.eventbus.IllListEvent;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.LabelsView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IllEditActivity extends BaseActivity {

	EditText mSearchEditText;
	private Button mSubmitBt;
	private LabelsView yfTv;
	/**
	 * Shared by the add button, the delete handler and the back press; duplicates are kept, so
	 * adding the same name twice stores it twice.
	 */
	public List<String> illAddList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ill_edit, "添加病症");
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
					// The labels are cleared and rebuilt from the full list. yfTv is assigned
					// further down, but a click can only arrive after onCreate has returned.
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
	}

	public void onEventMainThread(DeleteIllEvent event) {

		for (String y : illAddList) {
			if (event.data.equals(y)) {
				// Only the first equal name is removed; the break stops iteration right after the
				// removal, before the iterator advances over the changed list.
				illAddList.remove(y);
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		IllListEvent event = new IllListEvent();
		event.list = illAddList;
		EventBus.getDefault().post(event);
		super.onBackPressed();
	}

}
