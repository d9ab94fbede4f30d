/*
 * Loads one question and its options with a GET on the "quesid" extra, and shows one radio button
 * per option. As the user picks, it builds the answer in selectModels; the option's type decides
 * whether sub-option check boxes appear or a text-edit screen opens. Text edited on that screen
 * comes back as an EditContentEvent and rewrites the recorded entry. The confirm button posts
 * quesid, tid and selectModels as Base64-encoded JSON. A successful reply to that post broadcasts
 * JitoutongRefreshEvent and closes the screen; every network reply arrives through EventBus
 * onEventMainThread handlers filtered by posterClass.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.bean.JitoutongTkxzAddModel;
import com.rennevan.visit.bean.JitoutongXztkSelectModel;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.eventbus.EditContentEvent;
import com.rennevan.visit.eventbus.JitoutongRefreshEvent;
import com.rennevan.visit.http.requestBean.TizhiEditRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.QuesDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToutongSingleEditActivity extends BaseActivity {

	/**
	 * Read from the "quesid" extra, defaulting to -1. The same value is used in the detail request
	 * and in the submitted answer.
	 */
	private int quesid;
	private int tid;
	private TextView tv_title;
	private RadioGroup mRadioGroup;
	private LinearLayout mLinearLayout;
	private TextView tv_tip;
	/**
	 * The answer being built. It is cleared on every radio change, so it only holds entries for
	 * the currently selected option or its checked sub-options. Confirm sends this list as the
	 * detail.
	 */
	private List<JitoutongXztkSelectModel> selectModels = new ArrayList<JitoutongXztkSelectModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jitoutong_edit_single, "问题明细");
		// If the extra is missing, quesid stays -1 and the detail request still goes out with
		// quesid=-1.
		quesid = getIntent().getIntExtra("quesid", -1);
		tid = getIntent().getIntExtra("tid", -1);
		initViews();
		addListener();
		// The result arrives through onEventMainThread(QuesDetailResponseBean), not as a return
		// value.
		mHttpExecutor.executeGetRequest(APIProtocol.QUESTION_SIGNAL_DETAIL_URL
				+ "?kind=toutong&quesid=" + quesid,
				QuesDetailResponseBean.class, this, null);
	}

	public void onEventMainThread(QuesDetailResponseBean event) {
		// The posterClass check drops replies to requests made by other screens on the shared bus;
		// only status 0 counts as success.
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.data == null || event.status != 0) {
			return;
		}
		int size = event.data.options.size();
		tv_title.setText(event.data.question.title);
		for (int i = 0; i < size; i++) {
			RadioButton rdbtn = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.radio_button, null);
			// The label has the form "otip、title", for example otip "A" and title "B" give "A、B".
			// The EditContentEvent handler rebuilds the label in this same form.
			rdbtn.setText(event.data.options.get(i).otip + "、"
					+ event.data.options.get(i).title);
			rdbtn.setChecked(false);
			// The tag holds the Opts instance itself, so the change listener and the edit handler
			// read and change the same object.
			rdbtn.setTag(event.data.options.get(i));
			mRadioGroup.addView(rdbtn);
		}
		// The listener is attached after every button has been added unchecked, so building the
		// group never triggers it.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rdbtn = (RadioButton) mRadioGroup
								.findViewById(checkedId);
						// 返回被选中的RadioButton的Tag属性
						QuesModel.Opts selectOpts = (QuesModel.Opts) rdbtn.getTag();
						// Switching options discards the previous option's check boxes and
						// recorded answers.
						mLinearLayout.removeAllViews();
						selectModels.clear();
						// A type other than 0, 1, 3 or 4 leaves selectModels empty, so confirming
						// then sends an empty detail list.
						switch (selectOpts.type) {
						case 0:
						case 4:
						{
							tv_tip.setText("当前选择：" + selectOpts.title);
							JitoutongXztkSelectModel j = new JitoutongXztkSelectModel();
							j.optid = selectOpts.id;
							j.title = selectOpts.title;
							selectModels.add(j);
							break;
						}
						case 1:// 多选,显示分支列表
						{
							tv_tip.setText("当前选择："
									+ selectOpts.title
									+ " "
									+ "请在此选项前提下继续选择");
							// Each check box carries its own model in its tag. That model is in
							// selectModels only while the box is checked.
							List<QuesModel.Opts1> list = selectOpts.options;
							for (int i = 0; i < list.size(); i++) {
								CheckBox cb = (CheckBox) LayoutInflater.from(
										ToutongSingleEditActivity.this)
										.inflate(R.layout.checkbox, null);
								cb.setText(list.get(i).title);
								JitoutongXztkSelectModel tizhiSelectModel = new JitoutongXztkSelectModel();
								tizhiSelectModel.optid = list.get(i).id;
								tizhiSelectModel.title = list.get(i).title;
								cb.setTag(tizhiSelectModel);
								cb.setChecked(false);
								cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Unchecking removes the first entry whose optid matches,
										// comparing by optid rather than by identity.
										JitoutongXztkSelectModel tizhiSelectModel = (JitoutongXztkSelectModel) buttonView
												.getTag();
										if (isChecked) {
											selectModels.add(tizhiSelectModel);
										} else {
											Iterator iterator = selectModels
													.iterator();
											while (iterator.hasNext()) {
												JitoutongXztkSelectModel t = (JitoutongXztkSelectModel) iterator
														.next();
												if (t.optid == tizhiSelectModel.optid) {
													selectModels
															.remove(t);
													// Returning right after remove(t) keeps next() from
													// being called on a list that was changed outside
													// the iterator, which would throw
													// ConcurrentModificationException.
													return;
												}
											}
										}
									}
								});
								mLinearLayout.addView(cb);
							}
							break;
						}
						case 3:// 需要填空，打开编辑页
						{
							tv_tip.setText("当前选择：" + selectOpts.title);
							JitoutongXztkSelectModel g = new JitoutongXztkSelectModel();
							g.optid = selectOpts.id;
							g.title = selectOpts.title;
							// content starts as the option title until the edit screen sends back
							// text.
							g.content=selectOpts.title;
							selectModels.add(g);
							// The edit screen receives the current title as its starting text,
							// plus the option id. onEventMainThread(EditContentEvent) uses that id
							// to match the reply.
							Intent intent1 = new Intent(
									ToutongSingleEditActivity.this,
									ToutongOtherEditActivity.class);
							intent1.putExtra("content", selectOpts.title);
							intent1.putExtra("id", selectOpts.id);
							startActivity(intent1);
							break;
						}
						}

					}
				});
	}

	public void onEventMainThread(EditContentEvent event) {
		// Finds the recorded entry with the edited option's id and updates its title and content,
		// then relabels the matching radio button and the tip. If the user has already switched to
		// another option, no entry matches and nothing changes.
		for (JitoutongXztkSelectModel j : selectModels) {
			if (j.optid == event.id) {
				j.title = event.content;
				j.content=event.content;
				for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
					RadioButton view = (RadioButton) mRadioGroup
							.getChildAt(i);
					QuesModel.Opts ji = (QuesModel.Opts) view.getTag();
					if (ji.id == event.id) {
						// Writing into the shared Opts also changes the radio tag, so selecting
						// this option again starts from the edited text.
						ji.title = j.title;
						view.setText(ji.otip + "、" + event.content);
						tv_tip.setText("当前选择：" + j.title);
						return;
					}
				}
				return;
			}
		}

	}

	// 初始化控件
	private void initViews() {
		// title_right_tv serves as the confirm button.
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("确定");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		mRadioGroup = (RadioGroup) findViewById(R.id.visit_radio);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_visit_check);
	}

	// 添加监听
	private void addListener() {
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The body is the JSON {quesid, tid, detail}, Base64-encoded with DEFAULT flags,
				// which insert line breaks into long output.
				JitoutongTkxzAddModel modelBean = new JitoutongTkxzAddModel();
				modelBean.quesid = quesid;
				modelBean.tid = tid;
				modelBean.detail = selectModels;
				Gson gson = new Gson();
				String jsonStr = gson.toJson(modelBean);
				TizhiEditRequestBean requestBean = new TizhiEditRequestBean();
				requestBean.detail = Base64.encodeToString(jsonStr.getBytes(),
						Base64.DEFAULT);
				mHttpExecutor.executePostRequest(
						APIProtocol.ANSWER_TKXZ_ADD_URL, requestBean,
						NewBaseResponseBean.class, ToutongSingleEditActivity.this, null);
			}
		});
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		// Only the answer-post reply closes the screen; other NewBaseResponseBean replies from
		// this class are ignored.
		if (APIProtocol.ANSWER_TKXZ_ADD_URL
				.equals(event.requestParams.url)) {
			// Lets listening screens reload before this one finishes.
			EventBus.getDefault().post(new JitoutongRefreshEvent());
			finish();
		}
	}
}
