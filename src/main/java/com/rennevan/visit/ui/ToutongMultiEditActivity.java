/*
 * Loads one headache question and its options, shows a checkbox per option, and submits the chosen
 * answers. Checked options go into selectModels. An option with sub-options opens
 * MutiContentEditActivity, whose ChangeMultiContentEvent moves that option's answer into map as a
 * sub-selection list keyed by option id. A type 3 option opens ToutongOtherEditActivity for free
 * text, returned through EditContentEvent. On confirm, both collections are merged, serialized to
 * JSON, Base64-encoded and posted; success broadcasts a refresh and closes the page.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.JitoutongTkxzAddModel;
import com.rennevan.visit.bean.JitoutongXztkSelectModel;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.eventbus.ChangeMultiContentEvent;
import com.rennevan.visit.eventbus.EditContentEvent;
import com.rennevan.visit.eventbus.JitoutongRefreshEvent;
import com.rennevan.visit.http.requestBean.TizhiEditRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.QuesDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 头痛多选问题编辑页面
 *
 */
public class ToutongMultiEditActivity extends BaseActivity {

    private TextView tv_title;
    private LinearLayout mLinearLayout;
    /**
     * Both come from the intent and default to -1; quesid picks the question to load, and both go
     * into the submitted model.
     */
    private int quesid;
    private int tid;
    private List<JitoutongXztkSelectModel> selectModels = new ArrayList<JitoutongXztkSelectModel>();

    /**
     * Sub-selection lists by parent option id; a parent present here has already been taken out of
     * selectModels.
     */
    private Map<Integer, List<JitoutongXztkSelectModel>> map = new HashMap<Integer, List<JitoutongXztkSelectModel>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_jitoutong_edit_multi, "问题明细");
        quesid = getIntent().getIntExtra("quesid", -1);
        tid = getIntent().getIntExtra("tid", -1);
        initViews();
        addListener();
        // Example: quesid 7 requests "...?kind=toutong&quesid=7"; the reply arrives in the
        // QuesDetailResponseBean handler.
        mHttpExecutor.executeGetRequest(APIProtocol.QUESTION_SIGNAL_DETAIL_URL + "?kind=toutong&quesid=" + quesid, QuesDetailResponseBean.class, this,
                null);
    }

    public void onEventMainThread(QuesDetailResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == getClass()) {
            if (event.data != null && event.status == 0) {
                // One checkbox per option, labelled "otip、title", with the option object as tag;
                // the listener and EditContentEvent read it back.
                int size = event.data.options.size();
                tv_title.setText(event.data.question.title);
                for (int i = 0; i < size; i++) {
                    CheckBox cb = (CheckBox) LayoutInflater.from(this).inflate(R.layout.checkbox, null);
                    cb.setText(event.data.options.get(i).otip + "、" + event.data.options.get(i).title);
                    cb.setTag(event.data.options.get(i));
                    cb.setChecked(false);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            QuesModel.Opts selectOpts = (QuesModel.Opts) buttonView.getTag();
                            if (isChecked) {
                                JitoutongXztkSelectModel j = new JitoutongXztkSelectModel();
                                j.optid = selectOpts.id;
                                j.title = selectOpts.title;
                                // A type 3 option starts with its title as content and opens the
                                // free-text editor, which reports back by option id.
                                if (selectOpts.type == 3) {
                                    j.content = selectOpts.title;
                                    Intent intent = new Intent(ToutongMultiEditActivity.this, ToutongOtherEditActivity.class);
                                    intent.putExtra("content", j.title);
                                    intent.putExtra("id", j.optid);
                                    startActivity(intent);
                                }
                                selectModels.add(j);

                                // The sub-option list goes through the VisitApp field selectOpts1
                                // rather than the intent; the id tells ChangeMultiContentEvent
                                // which option it belongs to.
                                if (!selectOpts.options.isEmpty()) {
                                    Intent intent = new Intent(ToutongMultiEditActivity.this, MutiContentEditActivity.class);
                                    VisitApp.getInstance().selectOpts1 = selectOpts.options;
                                    intent.putExtra("title", j.title);
                                    intent.putExtra("id", j.optid);
                                    startActivity(intent);
                                }
                            } else {
                                // Unchecking drops the option's sub-selection list and its first
                                // top-level entry; the loop stops right after removing, so
                                // iteration never continues over the changed list.
                                map.remove(selectOpts.id);
                                for (JitoutongXztkSelectModel m : selectModels){
                                    if (m.optid == selectOpts.id){
                                        selectModels.remove(m);
                                        map.remove(m.optid);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    mLinearLayout.addView(cb);
                }
            }
        }
    }

    private void initViews() {
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("确定");
        tv_title = (TextView) findViewById(R.id.tv_title);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_visit_check);

    }

    private void addListener() {
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-level selections come first, followed by every sub-selection list in the
                // map's key iteration order.
                List<JitoutongXztkSelectModel> list = new ArrayList<JitoutongXztkSelectModel>();
                list.addAll(selectModels);
                Set<Integer> set = map.keySet();
                for (Integer i : set) {
                    list.addAll(map.get(i));
                }
                JitoutongTkxzAddModel modelBean = new JitoutongTkxzAddModel();
                modelBean.quesid = quesid;
                modelBean.tid = tid;
                modelBean.detail = list;
                Gson gson = new Gson();
                String jsonStr = gson.toJson(modelBean);
                TizhiEditRequestBean requestBean = new TizhiEditRequestBean();
                // JSON bytes use the platform default charset; Base64.DEFAULT wraps output lines
                // at 76 characters.
                requestBean.detail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
                mHttpExecutor.executePostRequest(APIProtocol.ANSWER_TKXZ_ADD_URL, requestBean, NewBaseResponseBean.class, ToutongMultiEditActivity.this, null);
            }
        });
    }


    /**
     * Replaces the parent's own entry with its sub-selections; a later event for the same id
     * overwrites the earlier list.
     */
    public void onEventMainThread(ChangeMultiContentEvent event) {
        for (JitoutongXztkSelectModel j : selectModels) {
            if (j.optid == event.id) {
                selectModels.remove(j);
                break;
            }
        }
        map.put(event.id, event.selectModels);
    }

    /**
     * Only the first matching selection is updated. The checkbox label and the tagged option's
     * title are also changed, so re-checking later uses the edited text.
     */
    public void onEventMainThread(EditContentEvent event) {
        for (JitoutongXztkSelectModel j : selectModels) {
            if (j.optid == event.id) {
                j.title = event.content;
                j.content = event.content;
                for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                    CheckBox view = (CheckBox) mLinearLayout.getChildAt(i);
                    QuesModel.Opts ji = (QuesModel.Opts) view.getTag();
                    if (ji.id == event.id) {
                        ji.title = j.title;
                        view.setText(ji.otip + "、" + event.content);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Only a successful reply to this class's answer post acts; error replies show nothing.
     */
    public void onEventMainThread(NewBaseResponseBean baseResponse) {
        if (baseResponse != null
                && baseResponse.requestParams.posterClass == getClass()) {
            if (baseResponse.status == 0 && APIProtocol.ANSWER_TKXZ_ADD_URL.equals(baseResponse.requestParams.url)) {
               EventBus.getDefault().post(new JitoutongRefreshEvent());
                finish();
            }
        }
    }
}
