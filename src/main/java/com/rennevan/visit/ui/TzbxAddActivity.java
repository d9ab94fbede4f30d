/*
 * Lets the user pick a date for a new record and sends it, with the "uid" and "bdocuid" intent
 * extras, to TEAM_DOC_TZ_CREATE_URL. onCreate reads the extras, and initView shows today's date in
 * tv_2. It also wires row ll_1 to a date-picker dialog whose result overwrites currentTime. The
 * title-bar button sends whatever currentTime holds at tap time as addtime. The reply comes back
 * through onEventMainThread, which on a matching status-0 response shows a toast, posts
 * AddTzbxCaseEvent so list screens can reload, and closes the activity.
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
import com.rennevan.visit.eventbus.AddTzbxCaseEvent;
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

public class TzbxAddActivity extends BaseActivity {

	private LinearLayout ll_1;
	private TextView tv_0;
	private TextView tv_1;
	private TextView tv_2;
	private Button btn_previous;
	private Button btn_next;
	private EditText content_et;
	private String bdocuid;
	private String uid;
	String docuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_case_add, "添加特征");

		// uid is sent as patuid and bdocuid under its own name, and getStringExtra returns null
		// for a missing extra.
		uid = getIntent().getStringExtra("uid");

		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();
	}

	private void initView() {
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("添加");
		// currentTime is read when the button is tapped, not when the listener is built, so the
		// last date picked, or today's default, is what gets sent.
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CaseAddRequestBean requestBean = new CaseAddRequestBean();

				requestBean.bdocuid = bdocuid;
				requestBean.patuid = uid;
				requestBean.addtime = currentTime;
				mHttpExecutor.executePostRequest(
						APIProtocol.TEAM_DOC_TZ_CREATE_URL, requestBean,
						NewBaseResponseBean.class, TzbxAddActivity.this, null);
			}
		});

		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_0 = (TextView) findViewById(R.id.tv_0);

		tv_0.setText("请选择特征创建的时间");
		tv_1.setText("特征时间");

		// This must run before any click can happen, because the add button sends currentTime and
		// would otherwise send null as addtime.
		currentTime = DateUtil.getDateYMD(System.currentTimeMillis());

		tv_2.setText(currentTime);

		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(TzbxAddActivity.this, "请选择时间",
						new PageViewFactory1.DateSelectedListener() {

							@Override
							public void onDateSelected(String content,
									long timestamp) {
								// The text shown and the text sent stay equal because both come
								// from the same currentTime value.
								currentTime = content;
								tv_2.setText(currentTime);
							}
						});
			}
		});
	}

	/**
	 * Shared by the picker callback, which writes it, and the add button, which reads it.
	 */
	private String currentTime;

	private void showDatePickerDialog(Context context, String title,
			final PageViewFactory1.DateSelectedListener listener) {
		// A new DatePicker opens on the device's current date, not on currentTime, so a second
		// pick starts from today again.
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
						// DatePicker months are zero-based, so March comes back as 2 and becomes 3
						// here.
						int month = mDatePicker.getMonth() + 1;
						int day = mDatePicker.getDayOfMonth();
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Fields are joined without zero padding, so month 3 and day 5 give
						// "-3-5". The "yyyy-MM-dd" parse still accepts this, since
						// SimpleDateFormat reads numeric fields of any digit count.
						String time = new StringBuilder().append(year)
								.append("-").append(month).append("-")
								.append(day).toString();
						Date date = null;
						try {
							date = format.parse(time);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The listener runs only when parsing succeeds; after a ParseException the
						// dialog closes and the shown date stays unchanged.
						if (date != null) {
							listener.onDateSelected(time, date.getTime());
						}
					}
				});
		timeDialog.create();
		timeDialog.show();
	}

	/**
	 * EventBus hands every NewBaseResponseBean to this method, so the poster class, status 0 and
	 * URL checks keep only the reply to this screen's create request.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null) {
			if (event.requestParams.posterClass == getClass()
					&& event.status == 0
					&& APIProtocol.TEAM_DOC_TZ_CREATE_URL
							.equals(event.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "添加成功");
				EventBus.getDefault().post(new AddTzbxCaseEvent());
				finish();
			}
		}
	}

}
