/*
 * Shows one headache record's questions, identified by the tid extra, loads them with a GET
 * request, and lets a patient answer them or a doctor view them. Server replies arrive as bus
 * events on the onEventMainThread overloads, and each overload ignores replies posted by other
 * screens and any non-zero status. Tapping a question opens a single-choice or multi-choice edit
 * screen, or a time picker that posts the chosen date and time straight to the server. Pressing
 * finish, or back while editing, first asks the server whether every question is answered, then
 * offers to confirm the result or to discard the record by deleting it.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.JitoutongMainAdapter;
import com.rennevan.visit.bean.JitoutongTimeAddModel;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.db.Preferences;
import com.rennevan.visit.eventbus.JitoutongRefreshEvent;
import com.rennevan.visit.eventbus.RefreshJitoutongEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.DeleteTempleteRequestBean;
import com.rennevan.visit.http.requestBean.TizhiEditRequestBean;
import com.rennevan.visit.http.responseBean.DeleteTemplateResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.SaveCheckResponseBean;
import com.rennevan.visit.http.responseBean.TizhiQuesListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.PageViewFactory1;
import com.rennevan.visit.widget.SingleButtonCustomDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("CutPasteId")
public class JitoutongListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared with the adapter: every reload replaces the contents in place, so the adapter keeps
     * the same list reference.
     */
    private List<QuesModel> mData = new ArrayList<>();
    private JitoutongMainAdapter mAdapter;
    private ListView doctor_listview;
    private TextView tv_date, tv_date_change;
    /**
     * Date part of every time answer; starts as today from DateUtil.getDate and changes only
     * through the date dialog.
     */
    private String selectDate;
    /**
     * canEdit defaults to true and enables answering, the date row and the check on back; fromdoc
     * defaults to false and, when true, swaps the finish button for the doctor's organize button.
     */
    private boolean canEdit, fromdoc;
    private View layout_edit_date;
    /**
     * Record id sent with every request; -1 when the intent has no tid extra.
     */
    private int tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_jitoutong, "记头痛");
        canEdit = getIntent().getBooleanExtra("canedit", true);
        fromdoc = getIntent().getBooleanExtra("fromdoc", false);
        //第一次使用头痛记录
        if (canEdit) {
            // The flag is cleared before the dialog is shown, so the tip appears only the first
            // time an editable record is opened.
            if (Preferences.getInstance(getApplicationContext()).isToutongFirstUse()) {
                Preferences.getInstance(getApplicationContext()).setToutongFirstUse(false);
                showTipDialog();
            }
        }
        initView();
        // Read after initView, which still works because the click listeners read the field only
        // when clicked; postRequest needs it, so the request must come after this line.
        tid = this.getIntent().getIntExtra("tid", -1);
        postRequest();
    }

    private void initView() {
        layout_edit_date = findViewById(R.id.layout_edit_date);
        layout_edit_date.setVisibility(canEdit ? View.VISIBLE : View.GONE);

        if (fromdoc) { // 来自医生端，显示整理按钮
            title_right_tv.setVisibility(View.VISIBLE);
            title_right_tv.setText("整理");
            title_right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(JitoutongListActivity.this, ZhengliEditActivity.class);
                    intent.putExtra("tid", tid);
                    startActivity(intent);
                }
            });
        } else {// 患者端显示完成按钮
            // The read-only patient view hides the button; its click sends the same completion
            // check as back, and the SaveCheckResponseBean reply opens showListDialog.
            title_right_tv.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            title_right_tv.setText("完成");
            title_right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mHttpExecutor.executeGetRequest(
                            APIProtocol.ANSWER_TEMPLATE_CHECK_URL + "?tid=" + tid,
                            SaveCheckResponseBean.class, JitoutongListActivity.this,
                            null);
                }
            });

        }

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
        // Only pull-down is enabled, so onPullDownToRefresh is the only refresh callback that does
        // work.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        doctor_listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        tv_date = (TextView) findViewById(R.id.tv_date);
        selectDate = DateUtil.getDate(System.currentTimeMillis());
        tv_date.setText(selectDate);
        tv_date_change = (TextView) findViewById(R.id.tv_date_change);
        tv_date_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Picking a date only changes the label and selectDate; answers already saved keep
                // their dates, and the next time answer uses the new one.
                showDatePickerDialog(JitoutongListActivity.this, "选择日期", new PageViewFactory1.DateSelectedListener() {
                    @Override
                    public void onDateSelected(String content, long timestamp) {
                        selectDate = content;
                        tv_date.setText(selectDate);
                    }
                });
            }
        });
        mAdapter = new JitoutongMainAdapter(this, mData);
        doctor_listview.setAdapter(mAdapter);
        doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (canEdit) {
                    // Positions are offset by one: list position 1 maps to mData index 0.
                    QuesModel bean = mData.get(arg2 - 1);
                    // Question types other than 0, 1 and 2 are ignored, and taps in a read-only
                    // record do nothing.
                    switch (bean.question.type) {
                        case 0://单选
                        {
                            Intent intent = new Intent(JitoutongListActivity.this, ToutongSingleEditActivity.class);
                            intent.putExtra("quesid", bean.question.id);
                            intent.putExtra("tid", tid);
                            startActivity(intent);
                        }
                        break;
                        case 1://多选
                        {
                            Intent intent = new Intent(JitoutongListActivity.this, ToutongMultiEditActivity.class);
                            intent.putExtra("quesid", bean.question.id);
                            intent.putExtra("tid", tid);
                            startActivity(intent);
                        }
                        break;
                        case 2://时间
                            showTimePickerDialog(bean);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Fetches the full question list; the TizhiQuesListResponseBean handler replaces mData with
     * the reply.
     */
    private void postRequest() {
        mHttpExecutor.executeGetRequest(
                APIProtocol.QUESTION_ANSWER_DETAIL_URL + "?tid=" + tid,
                TizhiQuesListResponseBean.class, this,
                null);
    }

    public void onEventMainThread(TizhiQuesListResponseBean event) {
        // posterClass filters out replies to requests sent by other screens on the same bus; a
        // non-zero status leaves the list unchanged.
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
                mData.clear();
                mData.addAll(event.data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(NewBaseResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
                // The time picker already wrote the new summary into the QuesModel before posting,
                // so success only needs a redraw; replies from other URLs are ignored.
                if (APIProtocol.ANSWER_TIME_ADD_URL.equals(event.requestParams.url)) {
                    ConfigOption configOption = event.requestParams.configOption;
                    if (configOption != null && configOption.msg != null) {
                        QuesModel msg = (QuesModel) configOption.msg;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void onEventMainThread(SaveCheckResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
                // Server status 2 means every question is answered; any other value is treated as
                // unfinished.
                showListDialog(event.data.status);
            }
        }
    }

    public void onEventMainThread(JitoutongRefreshEvent event) {
        // Any JitoutongRefreshEvent on the bus reloads the questions, whichever screen posted it.
        postRequest();
    }

    public void onEventMainThread(DeleteTemplateResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
                // Reached only after the user chose to discard; the record is gone, so the screen
                // closes and RefreshJitoutongEvent tells listeners to reload.
                finish();
                EventBus.getDefault().post(new RefreshJitoutongEvent());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            postRequest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        }
    }

    //时间选择
    private void showTimePickerDialog(final QuesModel bean) {
        // The picker starts at the current hour and minute in 24-hour mode. The chosen time is
        // applied to today's calendar with seconds and milliseconds zeroed, and only its time part
        // is used, as formatted by DateUtil.getDate2.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY); //获得当前小时
        int minute = c.get(Calendar.MINUTE); //获得当前分钟

        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
                c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long time = c.getTimeInMillis();
                // The summary is changed on the shown model before the server answers, so the
                // success redraw shows the new value.
                bean.question.summary = selectDate + " " + DateUtil.getDate2(time);
                JitoutongTimeAddModel modelBean = new JitoutongTimeAddModel();
                modelBean.quesid = bean.question.id;
                modelBean.tid = tid;
                // The server value is the summary with ":00" appended as the seconds.
                modelBean.time = bean.question.summary + ":00";
                Gson gson = new Gson();
                String jsonStr = gson.toJson(modelBean);
                TizhiEditRequestBean requestBean = new TizhiEditRequestBean();
                // The payload is the Gson JSON of the model, Base64-encoded with Android's DEFAULT
                // flags, which wrap long lines and end with a newline.
                requestBean.detail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
                ConfigOption configOption = new ConfigOption();
                // Carries the edited model to the NewBaseResponseBean handler, which redraws only
                // when it is present.
                configOption.msg = bean;
                mHttpExecutor.executePostRequest(APIProtocol.ANSWER_TIME_ADD_URL, requestBean, NewBaseResponseBean.class, JitoutongListActivity.this, configOption);
            }
        }, hour, minute, true).show();
    }

    private void showDatePickerDialog(Context context, String title, final PageViewFactory1.DateSelectedListener listener) {
        final DatePicker mDatePicker = new DatePicker(context);
        AlertDialog.Builder timeDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        timeDialog.setTitle(title);
        timeDialog.setIcon(null);
        timeDialog.setView(mDatePicker);
        // Only a positive button is set; closing the dialog any other way keeps the current date.
        timeDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = mDatePicker.getYear();
                        // DatePicker months are zero-based, so March arrives as 2 and becomes 3.
                        int month = mDatePicker.getMonth() + 1;
                        int day = mDatePicker.getDayOfMonth();
                        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        // Fields are not zero-padded: day 7 of month 3 gives year-3-7. The
                        // yyyy-MM-dd parser still accepts this, and the listener receives the
                        // unpadded string together with its epoch time.
                        String date = year + "-" + month + "-" + day;
                        Date fromdate = null;
                        try {
                            fromdate = formatter.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // On a parse failure the listener is not called and the previous date
                        // stays.
                        if (fromdate != null) {
                            listener.onDateSelected(date, fromdate.getTime());
                        }
                    }
                }
        );
        timeDialog.create();
        timeDialog.show();
    }

    @Override
    public void onBackPressed() {
        // While editing, back never leaves directly: it sends the completion check, and the screen
        // closes only through the confirm choice in showListDialog or after a successful delete.
        if (canEdit) {
            mHttpExecutor.executeGetRequest(
                    APIProtocol.ANSWER_TEMPLATE_CHECK_URL + "?tid=" + tid,
                    SaveCheckResponseBean.class, JitoutongListActivity.this,
                    null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * status comes from the completion check; the title and both item labels depend on whether it
     * equals 2.
     */
    private void showListDialog(int status) {
        try {
            final boolean isDone = status == 2;
            final CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(mContext);
            dialog.setTitle(isDone ? "当前问题已经作答完毕，是否确认结果，确认之后将不可更改。" : "当前问题还未完全作答，是否放弃此次作答，放弃后数据将丢失。");

            dialog.setItems(
                    new String[]{isDone ? "再改改看" : "再想想看", isDone ? "确认结果" : "决定放弃"},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the stay option in both modes and only closes the dialog.
                            if (which == 0) {
                                dialog.dismiss();
                            } else if (which == 1) {
                                dialog.dismiss();
                                // Discarding deletes the record on the server, and closing waits
                                // for the DeleteTemplateResponseBean handler; confirming closes at
                                // once and tells listeners to reload.
                                if (!isDone) {
                                    DeleteTempleteRequestBean requestBean = new DeleteTempleteRequestBean();
                                    requestBean.tid = tid;
                                    mHttpExecutor.executePostRequest(APIProtocol.ANSWER_TEMPLATE_DELETE_URL, requestBean, DeleteTemplateResponseBean.class, JitoutongListActivity.this, null);
                                } else {
                                    finish();
                                    EventBus.getDefault().post(new RefreshJitoutongEvent());
                                }
                            } else if (which == 2) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
            dialog.create().show();
        } catch (Exception e) {
        }
    }

    private void showTipDialog() {
        try {
            final SingleButtonCustomDialog dialog = new SingleButtonCustomDialog(mContext);
            dialog.setTitle("头痛记录");
            dialog.setMessage("1、医院就诊时，每一次的头痛记录结果会直接提供给医生作为生成病例时的重要数据，请认真记录。\n2、在记录过程中，有任何问题可以通过意见反馈联系我们。");

            // The only button just dismisses the tip; the record screen is set up regardless.
            dialog.setNegativeButton(
                    "开启头痛记录", new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
