/*
 * Runs a multi-page questionnaire and submits the answers. onCreate builds the pager and buttons,
 * then requests the question list. The list-response handler adds one ViewPager page per question,
 * with one radio button per option. Each radio change records the chosen option in selectModels,
 * keeping one entry per question. The title-bar action submits only when selectModels holds as
 * many entries as there are questions, and a successful submit response closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.VisitPageAdapter;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.bean.TizhiEditSubmitBean;
import com.rennevan.visit.bean.TizhiSelectModel;
import com.rennevan.visit.db.Preferences;
import com.rennevan.visit.http.requestBean.TizhiEditRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.TizhiQuesListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.SingleButtonCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表
 */
public class TizhiEditActivity extends BaseActivity {
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private Button btn_previous;
	private Button btn_next;
	
	/**
	 * Holds at most one entry per question id. Re-answering a question overwrites its optid
	 * instead of adding a row, so size() counts answered questions.
	 */
	private List<TizhiSelectModel> selectModels = new ArrayList<TizhiSelectModel>();
	/**
	 * Set only when the question list arrives; it stays 0 until then.
	 */
	private int total_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit_detail1, "体质评测");
		
		setSwipeBackEnable(false);

		// The flag is cleared before the dialog is shown, so the tip appears at most once even if
		// showing it fails.
		if (Preferences.getInstance(getApplicationContext()).isTizhiFirstUse()) {
			Preferences.getInstance(getApplicationContext()).setTizhiFirstUse(false);
			showTipDialog();
		}
		
		// initViews must run before the request is sent, because the response handler fills
		// pageViews and the pager and buttons that it creates.
		initViews();
		addListener();
		
		// The reply arrives through onEventMainThread(TizhiQuesListResponseBean), which builds the
		// pages.
		mHttpExecutor.executeGetRequest(APIProtocol.USER_TIZHI_QUS_LIST_URL+"?kind=tizhi", TizhiQuesListResponseBean.class, this, null);
	}
	
	
	/**
	 * current is 1-based for display, so current 3 of total 10 gives the title suffix " (3/10)".
	 * Each button's tag carries the option id and question id that the change listener reads back.
	 */
	private View createPageView(final QuesModel ques, int total, final int current) {
		final View view = LayoutInflater.from(this).inflate(R.layout.visit_radio_page1, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.visit_radio);

		tv_title.setText(ques.question.title+" ("+current+"/"+total+")");
		int size = ques.options.size();
		for (int i = 0; i < size; i++) {
			RadioButton rdbtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button, null);
			rdbtn.setText(ques.options.get(i).otip+"、"+ques.options.get(i).title);
			TizhiSelectModel tizhiSelectModel = new TizhiSelectModel();
			tizhiSelectModel.optid = ques.options.get(i).id;
			tizhiSelectModel.quesid = ques.options.get(i).qusid;
			rdbtn.setChecked(false);
			rdbtn.setTag(tizhiSelectModel);
			mRadioGroup.addView(rdbtn);
		}
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is looked up inside this page's view, so only this question's buttons
				// can match.
				RadioButton rdbtn = (RadioButton) view.findViewById(checkedId);
				TizhiSelectModel tizhiSelectModel= (TizhiSelectModel) rdbtn.getTag();
				
				// Example: answering question 5 with A and then C leaves a single entry for
				// question 5 holding C's optid. A new model is stored rather than the button's tag
				// object.
				boolean needAdd = true;
				for (TizhiSelectModel model : selectModels) {
					if(model.quesid==tizhiSelectModel.quesid){
						model.optid = tizhiSelectModel.optid;
						needAdd=false;
					}
				}
				if(needAdd){
					TizhiSelectModel selected = new TizhiSelectModel();
					selected.optid = tizhiSelectModel.optid;
					selected.quesid = tizhiSelectModel.quesid;
					selectModels.add(selected);
				}
			}
		});

		return view;
	}


	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing, since leaving discards every answer.
		showListDialog();
	};
	
	public void onEventMainThread(TizhiQuesListResponseBean event) {
		// Responses posted for other screens are ignored. An empty list leaves the pager with no
		// pages.
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.data == null || event.data.isEmpty())
			return;

		total_num = event.data.size();
		for (int i = 0; i < total_num; i++) {
			pageViews.add(createPageView(event.data.get(i),total_num,i+1));
		}

		viewPager.setAdapter(new VisitPageAdapter(pageViews));
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// The last-page test comes first, so with one question (index 0 equals size-1)
				// both buttons end up disabled.
				if (index == pageViews.size()-1) {
					btn_next.setEnabled(false);
					btn_previous.setEnabled(index > 0);
				} else if (index == 0) {
					btn_previous.setEnabled(false);
					btn_next.setEnabled(true);
				}else {
					btn_next.setEnabled(true);
					btn_previous.setEnabled(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

	}

	
	private void initViews() {
		// The title-bar text becomes the submit action wired in addListener.
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("提交");
		viewPager = (ViewPager) findViewById(R.id.visit_pages);

		pageViews = new ArrayList<View>();
		
		
		btn_previous = (Button) findViewById(R.id.btn_previous);
		// The pager starts on page 0, so there is nothing to go back to yet.
		btn_previous.setEnabled(false);
		btn_previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ViewPager clamps out-of-range items, so pressing at either end stays on the same
				// page.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			}
		});
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		});
	}
	
	private void addListener(){
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectModels.isEmpty()){
					ToastFactory.showToast(getApplicationContext(), "请完成所有题目");
				}else if (selectModels.size()<total_num) {
					ToastFactory.showToast(getApplicationContext(), "请完成所有题目");
				}else {
					TizhiEditSubmitBean modelBean = new TizhiEditSubmitBean();
					modelBean.detail = selectModels;
					Gson gson = new Gson();
					String jsonStr = gson.toJson(modelBean);
					
					TizhiEditRequestBean requestBean = new TizhiEditRequestBean();
					// The payload is JSON shaped as {"detail":[...]}, Base64-encoded. DEFAULT
					// flags insert line breaks into longer output.
					requestBean.detail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);;
					mHttpExecutor.executePostRequest(APIProtocol.USER_TIZHI_ANSWER_SUBMIT_URL, requestBean, NewBaseResponseBean.class, TizhiEditActivity.this, null);
				}
			}
		});
	}
	
	public void onEventMainThread(NewBaseResponseBean event) {
		// Only status 0 counts as success. The URL check keeps other NewBaseResponseBean results
		// from this screen from closing it.
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0)
			return;
			
		if (APIProtocol.USER_TIZHI_ANSWER_SUBMIT_URL.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "评测完成");
			finish();
		}
	}
	
	private void showTipDialog() {
		// Exceptions are printed and swallowed so the questionnaire still opens.
		try {
			final SingleButtonCustomDialog dialog = new SingleButtonCustomDialog(mContext);
			dialog.setTitle("体质评测");
			dialog.setMessage("1、医院就诊时，体质评测结果会直接提供给医生作为生成病例时的重要参考数据，请认真作答。\n2、最近一次的体质评测结果可以在我的体质中查看。\n3、在评测过程中，有任何问题可以通过意见反馈联系我们。");
			dialog.setNegativeButton("开启体质评测", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showListDialog() {
		try {
			final CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(mContext);
			dialog.setTitle("当前评测还未完成，是否放弃此次评测，放弃后数据将丢失。");
			final String[] items = { "继续评测", "决定放弃"};
			dialog.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 keeps the user on the screen. Item 1 finishes the activity
							// and drops all recorded answers.
							if (which == 0) {
								dialog.dismiss();
							} else if (which == 1) {
								dialog.dismiss();
								finish();
							} else if (which == 2) {
								dialog.dismiss();
							}
						}
					});
			dialog.create().show();
		} catch (Exception e) {
		}
	}
	
}
