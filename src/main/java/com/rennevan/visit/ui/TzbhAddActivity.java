/*
 * Creates a change record for a patient from the "uid" and "bdocuid" extras and a chosen date. The
 * date defaults to today and can be replaced through a date-picker dialog. The "添加" title button
 * posts all three values to TEAM_DOC_CH_CREATE_URL. A success reply for that URL shows a toast,
 * broadcasts AddTzbhCaseEvent so the list screen reloads, and finishes. currentTime is the only
 * state shared between the picker and the submit.
 */
package com.rennevan.visit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.AddTzbhCaseEvent;
import com.rennevan.visit.http.requestBean.CaseAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.PageViewFactory1;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TzbhAddActivity extends BaseActivity {
	String docuid;
	private String uid;
	private String bdocuid;
	private LinearLayout ll_1;
	/**
	 * The date string sent as addtime. It starts from DateUtil.getDateYMD of the current time and
	 * is replaced by each confirmed picker result.
	 */
	private String currentTime;
	private TextView tv_2, tv_1, tv_0;
	private Button btn_previous;
	private Button btn_next;
	private EditText content_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_case_add, "添加变化");
		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();

	}

	private void initView() {
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("添加");
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CaseAddRequestBean requestBean = new CaseAddRequestBean();
				requestBean.bdocuid = bdocuid;
				requestBean.patuid = uid;
				// Sends whatever date tv_2 is showing at click time.
				requestBean.addtime = currentTime;
				mHttpExecutor.executePostRequest(
						APIProtocol.TEAM_DOC_CH_CREATE_URL, requestBean,
						NewBaseResponseBean.class,TzbhAddActivity.this, null);

			}

		});

		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_0 = (TextView) findViewById(R.id.tv_0);
		tv_0.setText("请选择变化创建的时间");
		tv_1.setText("变化时间");
		// Set during onCreate, so a value exists before any click can submit.
		currentTime = DateUtil.getDateYMD(System.currentTimeMillis());
		tv_2.setText(currentTime);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(TzbhAddActivity.this, "请选择时间",
						new PageViewFactory1.DateSelectedListener() {

							@Override
							public void onDateSelected(String content,
									long timestamp) {
								// Stored exactly as the picker builds it: month and day are not
								// zero-padded, unlike the default value's format.
								currentTime = content;
								tv_2.setText(currentTime);

							}
						});

			}
		});

	}

	private void showDatePickerDialog(final Context context, String title,
			final PageViewFactory1.DateSelectedListener listener) {
		// A new DatePicker starts on the device's current date, not on currentTime.
		final DatePicker mDatePicker = new DatePicker(context);
		android.app.AlertDialog.Builder timeDialog = new AlertDialog.Builder(
				context, AlertDialog.THEME_HOLO_LIGHT);
		timeDialog.setTitle(title);

		timeDialog.setIcon(null);
		timeDialog.setView(mDatePicker);
		timeDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = mDatePicker.getYear();
						// getMonth is zero-based, hence the +1.
						int monthofYear = mDatePicker.getMonth() + 1;
						int dayofMonth = mDatePicker.getDayOfMonth();
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Built without zero padding. SimpleDateFormat still parses it, because
						// when parsing, numeric fields separated by "-" ignore the pattern's
						// letter count.
						String time = year + "-" + monthofYear + "-"
								+ dayofMonth;
						Date date = null;
						try {
							// The parse acts only as a check, and yields midnight in the default
							// time zone as the timestamp.
							date = format.parse(time);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The listener runs only when parsing succeeds; otherwise currentTime
						// keeps its previous value.
						if (date != null) {
							listener.onDateSelected(time, date.getTime());
						}
					}
				});
		timeDialog.create();
		timeDialog.show();
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		// Only the create reply triggers the toast and the close.
		if (APIProtocol.TEAM_DOC_CH_CREATE_URL
				.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "添加成功");
			// TzbhDetailAcitivty listens for this event and reloads its list from the first page.
			EventBus.getDefault().post(new AddTzbhCaseEvent());
			finish();
		}

	}
}
