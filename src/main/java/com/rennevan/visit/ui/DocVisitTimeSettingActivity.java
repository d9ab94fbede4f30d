/*
 * Lets the user pick a start date and an end date, each through its own date picker dialog, and
 * returns them to the caller as a TimeSelectEvent posted on the EventBus. The two text views open
 * the picker and store the chosen string in mStart or mEnd. The title bar's right button sends the
 * event only when both dates are set, then closes the screen.
 */
package com.rennevan.visit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.TimeSelectEvent;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.PageViewFactory1;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DocVisitTimeSettingActivity extends BaseActivity {
	TextView tv1;
	private TextView tv2;
	private String mStart;
	private String mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doc_visit_time_setting, "时间设置");
		title_right_tv.setText("确定");
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both dates must have been picked; otherwise a toast is shown and the screen
				// stays open.
				if (TextUtils.isEmpty(mStart) || TextUtils.isEmpty(mEnd)) {
					ToastFactory.showToast(getApplicationContext(),
							"请选择开始时间或结束时间");
					return;
				}
				TimeSelectEvent event = new TimeSelectEvent();
				// content is the display text the caller shows, while stime and etime carry the
				// bare date strings.
				event.content = "开始:" + mStart + " 结束:" + mEnd;
				event.etime = mEnd;
				event.stime = mStart;
				EventBus.getDefault().post(event);
				finish();
			}
		});
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDatePickerDialog(DocVisitTimeSettingActivity.this,
						"请选择开始时间", new PageViewFactory1.DateSelectedListener() {

							@Override
							public void onDateSelected(String content,
									long timeInMillis) {
								tv1.setText(content);
								mStart = content;
							}
						});
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDatePickerDialog(DocVisitTimeSettingActivity.this,
						"请选择结束时间", new PageViewFactory1.DateSelectedListener() {

							@Override
							public void onDateSelected(String content,
									long timeInMillis) {
								tv2.setText(content);
								mEnd = content;
							}
						});
			}
		});
	}

	private void showDatePickerDialog(Context context, String title,
			final PageViewFactory1.DateSelectedListener listener) {
		// A new DatePicker is made for each call, so each dialog starts at the picker's default
		// date rather than at the previous choice.
		final DatePicker mDatePicker = new DatePicker(context);
		AlertDialog.Builder timeDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		timeDialog.setTitle(title);
		timeDialog.setIcon(null);
		timeDialog.setView(mDatePicker);
		timeDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = mDatePicker.getYear();
						// DatePicker months start at 0, hence the +1. The string is built without
						// zero padding, so month index 2 becomes 3 and appears as -3- rather than
						// -03-.
						int month = mDatePicker.getMonth() + 1;
						int dayOfMonth = mDatePicker.getDayOfMonth();

						SimpleDateFormat simpleDate = new SimpleDateFormat(
								"yyyy-MM-dd");
						String pickedDate = year + "-" + month + "-"
								+ dayOfMonth;

						Date dataDate = null;
						try {
							// Parsing the built string checks it and yields the epoch millis that
							// are passed along with it. The listener still receives the unpadded
							// string, not a reformatted one.
							dataDate = simpleDate.parse(pickedDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// If parsing fails the listener is not called, so the text view and its
						// field keep their previous values.
						if (dataDate != null) {
							listener.onDateSelected(pickedDate,
									dataDate.getTime());
						}

					}
				});
		timeDialog.create();
		timeDialog.show();
	}

}
