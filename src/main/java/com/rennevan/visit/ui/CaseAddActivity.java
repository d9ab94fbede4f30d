/*
 * Creates a case record for a patient. The launching intent supplies uid and bdocuid, the screen
 * shows today's date, and tapping the date row opens a picker that replaces it. The title-bar
 * button posts the current date with both ids to the create URL. A successful reply shows a toast,
 * posts AddCaseEvent and closes the screen.
 */
package com.rennevan.visit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.AddCaseEvent;
import com.rennevan.visit.http.requestBean.CaseAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.PageViewFactory1;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaseAddActivity extends BaseActivity {

	private Button btn_next, btn_previous;
	private TextView tv_2;

	/**
	 * Date sent as addtime; it starts as today from DateUtil.getDateYMD and is replaced by each
	 * picked date.
	 */
	private String  currentTime;// 当前时间
	private String uid,bdocuid,docuid;

	private EditText content_et;
	private LinearLayout ll_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_case_add, "添加病例");
		uid = getIntent().getStringExtra("uid");
		bdocuid = getIntent().getStringExtra("bdocuid");
		initView();
	}

	private void initView() {
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("添加");
		title_right_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads currentTime at tap time, so the latest picked date is sent; the reply is
				// handled in onEventMainThread(NewBaseResponseBean).
				CaseAddRequestBean requestBean = new CaseAddRequestBean();
				requestBean.bdocuid = bdocuid;
				requestBean.patuid = uid;
				requestBean.addtime = currentTime;
				mHttpExecutor.executePostRequest(APIProtocol.TEAM_DOC_BL_CREATE_URL,
						requestBean, NewBaseResponseBean.class,
						CaseAddActivity.this, null);

			}
		});
		
		tv_2 = (TextView) this.findViewById(R.id.tv_2);
		currentTime = DateUtil.getDateYMD(System.currentTimeMillis());
		tv_2.setText(currentTime);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePickerDialog(
						CaseAddActivity.this,
						"请选择时间",
						new PageViewFactory1.DateSelectedListener() {

							@Override
							public void onDateSelected(String content,
									long timestamp) {
								currentTime = content;
								tv_2.setText(currentTime);
							}

						});
			}
		});
	}

	/**
	 * Shows a date picker in a dialog and, on OK, reports the chosen day both as text and as the
	 * timestamp of local midnight on that day.
	 */
	private void showDatePickerDialog(Context context, String title,
			final PageViewFactory1.DateSelectedListener listener) {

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

						// DatePicker months are zero-based, so one is added.
						int month = mDatePicker.getMonth() + 1;

						int day = mDatePicker.getDayOfMonth();

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");

						// The text has no zero padding, so month 3 and day 5 give "-3-5" rather
						// than "-03-05". The yyyy-MM-dd parser still reads it, and this unpadded
						// text is what the listener receives.
						String time = year + "-" + month + "-" + day;

						Date date = null;

						try {

							date = dateFormat.parse(time);

						} catch (ParseException e) {

							e.printStackTrace();

						}

						// If parsing fails, the listener is not called and the shown date stays
						// unchanged.
						if (date != null) {

							listener.onDateSelected(time, date.getTime());
						}

					}

				});
		timeDialog.create();
		timeDialog.show();
	}

	/**
	 * Only a successful reply to a create request posted by this class is handled; a failed status
	 * shows nothing here.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (APIProtocol.TEAM_DOC_BL_CREATE_URL.equals(event.requestParams.url)) {
					ToastFactory.showToast(getApplicationContext(), "添加成功");
					EventBus.getDefault().post(new AddCaseEvent());
					this.finish();
				}
			} 
		}
	}
	
	public void onEventMainThread(  ZhusuGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if(event.data!=null){
					content_et.setText(event.data.zhusu);
				}
			}
		}
	}

}
