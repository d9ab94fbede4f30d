/*
 * Shows one checkbox for each option in VisitApp's selectOpts1 list, all unchecked, under a
 * heading naming the current choice. Checking adds a selection with the option's id and title to
 * selectModels and unchecking removes it. The confirm button posts a ChangeMultiContentEvent
 * carrying the id from the intent and that list, then closes the screen.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.JitoutongXztkSelectModel;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.eventbus.ChangeMultiContentEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MutiContentEditActivity extends BaseActivity {

	private TextView tv_title;

	private int id;
	private String title;

	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_multi, "明细");

		// Defaults to -1 when the extra is missing; the value is only passed back in the event.
		id = getIntent().getIntExtra("id", -1);

		title = getIntent().getStringExtra("title");

		initViews();

		// The options come from shared application state, so they must be filled before this
		// screen opens; an empty list shows no checkboxes.
		int size = VisitApp.getInstance().selectOpts1.size();
		for (int i = 0; i < size; i++) {
			CheckBox rdbtn = (CheckBox) LayoutInflater.from(this).inflate(R.layout.checkbox, null);
			rdbtn.setText(VisitApp.getInstance().selectOpts1.get(i).title);
			rdbtn.setTag(VisitApp.getInstance().selectOpts1.get(i));
			rdbtn.setChecked(false);
			rdbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Each checkbox carries its option as its tag, so the listener knows which
					// option changed without an index.
					QuesModel.Opts1 tizhiSelectModel = (QuesModel.Opts1) buttonView.getTag();

					if (!isChecked) {
						// Removes only the first entry with a matching optid, and the break stops
						// the loop right after removal so the iterator is not advanced on a
						// changed list.
						for (JitoutongXztkSelectModel jitoutongXztkSelectModel : selectModels) {

							if (jitoutongXztkSelectModel.optid == tizhiSelectModel.id) {
								selectModels.remove(jitoutongXztkSelectModel);
								break;
							}

						}

					} else {

						// Each check appends a new entry; every box starts unchecked, so an option
						// appears at most once per check and uncheck cycle.
						JitoutongXztkSelectModel selectModel = new JitoutongXztkSelectModel();

						selectModel.optid = tizhiSelectModel.id;
						selectModel.title = tizhiSelectModel.title;

						selectModels.add(selectModel);

					}
				}
			});
			mLinearLayout.addView(rdbtn);
		}

	}

	/**
	 * Initialised when the activity is constructed, so it already exists before onCreate attaches
	 * the listeners.
	 */
	private List<JitoutongXztkSelectModel> selectModels = new ArrayList<JitoutongXztkSelectModel>();

	private void initViews() {
		title_right_tv.setVisibility(View.VISIBLE);

		title_right_tv.setText("确定");

		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeMultiContentEvent event = new ChangeMultiContentEvent();
				event.id = id;
				// The event holds this same list object rather than a copy, in the order the
				// options were checked.
				event.selectModels = selectModels;

				EventBus.getDefault().post(event);
				finish();

			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);

		// title comes from the intent and is shown as the choice already made.
		tv_title.setText("当前选择:" + title + "，请在此选项的前提下继续选择");

		mLinearLayout = (LinearLayout) findViewById(R.id.ll_visit_check);
	}

}
