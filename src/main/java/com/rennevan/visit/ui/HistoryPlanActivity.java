/*
 * Shows a stored treatment plan, taken from the application's mPlanResponseBean, either read-only
 * or, for a doctor on an unfinished plan, as an editable form that can be saved back. onCreate
 * binds views in initViews, which gives the title button a copy action, and then setData fills the
 * fields and either swaps that action for a submit or hides the button. Tapping js_tv, fysm_tv,
 * fysj_tv or jk_tv sends a GET request. Its response reaches an onEventMainThread handler, which
 * opens a pick dialog or JkSelectActivity. Picks land in the m* fields and jkSubmitList, which the
 * submit click serialises. The prescription lives in the application's yfSubmitList and is drawn
 * by resetYFView, which runs again on RefreshCaseEvent.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.JkSelectEvent;
import com.rennevan.visit.eventbus.RefreshCaseEvent;
import com.rennevan.visit.http.requestBean.PlanSubmitRequestBean;
import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;
import com.rennevan.visit.http.responseBean.FyjkListResponseBean;
import com.rennevan.visit.http.responseBean.FyjsListResponseBean;
import com.rennevan.visit.http.responseBean.FysjListResponseBean;
import com.rennevan.visit.http.responseBean.FysmListResponseBean;
import com.rennevan.visit.http.responseBean.JkSubmitBean;
import com.rennevan.visit.http.responseBean.PlanResponseBean;
import com.rennevan.visit.http.responseBean.PlanSubmitBean;
import com.rennevan.visit.http.responseBean.PlanSubmitResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.LabelsView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看历史方案
 */
public class HistoryPlanActivity extends BaseActivity {
	private TextView patient_info_tv;
	private LabelsView yfTv;
	private TextView kxzTv;
	private TextView zsTv;
	private TextView sheTv;
	private ImageView sheIv;
	private TextView maiTv;
	private TextView xbsTv;
	private ImageView yfIv;
	private ArrayList<String> sheimgs = new ArrayList<String>();
	private ArrayList<String> yfimgs = new ArrayList<String>();
	private int mdetailid;
	private LabelsView yf_tv;
	private TextView js_tv;
	private EditText jysm_et;
	private TextView fysm_tv;
	private TextView fysj_tv;
	private TextView jk_tv;
	private EditText bcsm_et;
	private TextView history_tv;
	private boolean isFromPatient = false;
	/**
	 * Copy of the plan's finish flag; resetYFView lets a doctor reopen an existing prescription
	 * only while this is 0.
	 */
	private int mFinish;
	/**
	 * Real paths of the plan's prescription images, filled by setData and passed to YfEditActivity
	 * as the "realpaths" extra.
	 */
	private ArrayList<String> existRealPaths = new ArrayList<String>();
	/**
	 * Full pick list from the last FyjkListResponseBean; JkSelectEvent maps the chosen names back
	 * to entries here to get their szm keys.
	 */
	private List<FyjkListResponseBean.FyjkListInternalResponseBean> mJkList = new ArrayList<FyjkListResponseBean.FyjkListInternalResponseBean>();
	/**
	 * Key and name pairs sent as jks on submit; seeded from the stored plan and replaced on each
	 * JkSelectEvent.
	 */
	private List<JkSubmitBean> jkSubmitList = new ArrayList<JkSubmitBean>();
	private int mJsNumber;
	private String mSmName;
	private String mSjName;
	private String mSjKey;
	private String mSmKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plan, "历史方案");
		initViews();
		// setData must run after initViews: it writes to the bound views and overrides or hides
		// the title button that initViews set up.
		setData(((VisitApp) getApplication()).mPlanResponseBean);
	}

	/**
	 * Labels read name, a space, then gram and unit with no gap, so name "X", gram 10 and unit "g"
	 * give "X 10g". An empty list shows a placeholder, and for a doctor the area opens
	 * YfEditActivity whatever mFinish is. A non-empty list opens the editor only for a doctor
	 * while mFinish is 0.
	 */
	private void resetYFView() {
		List<String> list = new ArrayList<String>();
		for (YfSubmitInternalBean y : ((VisitApp) getApplication()).yfSubmitList) {
			list.add(y.yfname + " " + y.yfgram + y.yfunit);
		}
		if (((VisitApp) getApplication()).yfSubmitList.size() == 0) {
			((TextView) findViewById(R.id.yf_desc_none)).setVisibility(View.VISIBLE);
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				((TextView) findViewById(R.id.yf_desc_none)).setText("还未开方，请填写处方");
				findViewById(R.id.yf_content_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HistoryPlanActivity.this, YfEditActivity.class);
						intent.putExtra("mdetailid", mdetailid);
						intent.putStringArrayListExtra("realpaths", existRealPaths);
						intent.putExtra("from_patient", false);
						startActivity(intent);
					}
				});
			} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
				((TextView) findViewById(R.id.yf_desc_none)).setText("处方未填写");
			}
		} else {
			((TextView) findViewById(R.id.yf_desc_none)).setVisibility(View.GONE);
			// Drops the labels from any earlier call before adding the current list.
			yf_tv.removeAllViews();
			yf_tv.setContent(list);
			if ("doc".equals(VisitApp.getUserInfo().getType()) && mFinish == 0) {
				findViewById(R.id.yf_content_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HistoryPlanActivity.this, YfEditActivity.class);
						intent.putExtra("mdetailid", mdetailid);
						intent.putStringArrayListExtra("realpaths", existRealPaths);
						intent.putExtra("from_patient", false);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Copies the plan into the views and into the state that submit sends. A null plan returns at
	 * once, leaving the views and the title button as initViews left them.
	 */
	public void setData(PlanResponseBean.PlanInternalResponseBean bean) {

		if (bean == null) {
			return;
		}
		mFinish = bean.finish;
		// Any finish value other than 1 counts as open here. A doctor gets the submit action, and
		// any other user loses the title button.
		if (bean.finish != 1) {
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				// 医生
				title_right_tv.setText("提交");
				title_right_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// mJsNumber and the sj/sm keys and names hold the stored plan's values
						// until a pick in this screen's dialogs replaces them.
						PlanSubmitBean bean = new PlanSubmitBean();
						bean.bcsm = bcsm_et.getText().toString().trim();
						bean.yfs = ((VisitApp) getApplication()).yfSubmitList;
						bean.jks = jkSubmitList;
						bean.jsnumber = mJsNumber;
						bean.jydes = jysm_et.getText().toString().trim();
						bean.sjkey = mSjKey;
						bean.sjname = mSjName;
						bean.smkey = mSmKey;
						bean.smname = mSmName;
						Gson gson = new Gson();
						String jsonStr = gson.toJson(bean);
						// The plan is sent as the Base64 text of its Gson JSON in the plan field.
						// Base64.DEFAULT puts line breaks into that text, and getBytes uses the
						// platform's default charset.
						jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
						PlanSubmitRequestBean p = new PlanSubmitRequestBean();
						p.mdetailid = mdetailid;
						p.plan = jsonStr;
						// The reply arrives as PlanSubmitResponseBean in the handler below, which
						// only shows a toast; this screen stays open.
						mHttpExecutor.executePostRequest(APIProtocol.RESULT_PLAN_SAVE_URL, p, PlanSubmitResponseBean.class,
								HistoryPlanActivity.this, null);
					}
				});
			} else {
				title_right_tv.setVisibility(View.GONE);
			}
		}
		// Collected for every viewer before the branch below, so the editor link built in
		// resetYFView receives them.
		if (bean.yfimgs != null && !bean.yfimgs.isEmpty()) {
			for (PlanResponseBean.YFImgs y : bean.yfimgs) {
				existRealPaths.add(y.realpath);
			}
		}

		// Finished plans and any patient view are read-only: each missing or empty value shows
		// "无", and the pick fields stop taking clicks even though initViews gave them listeners.
		if (bean.finish == 1 || "pat".equals(VisitApp.getUserInfo().getType())) {
			// 已完成或患者查看，只读

			if (bean.yfjf != null) {
				jysm_et.setText(TextUtils.isEmpty(bean.yfjf.jfdes) ? "无" : bean.yfjf.jfdes);
			} else {
				jysm_et.setText("无");
			}
			jysm_et.setEnabled(false);
			if (bean.fybc != null) {
				bcsm_et.setText(TextUtils.isEmpty(bean.fybc.bcdes) ? "无" : bean.fybc.bcdes);
			} else {
				bcsm_et.setText("无");
			}
			bcsm_et.setEnabled(false);

			if (bean.yfjs != null) {
				// A count of 0 counts as missing; jsnumber 3 shows "3剂".
				js_tv.setText((bean.yfjs.jsnumber == 0) ? "无" : bean.yfjs.jsnumber + "剂");
			} else {
				js_tv.setText("无");
			}
			js_tv.setClickable(false);
			if (bean.fysj != null) {
				fysj_tv.setText(TextUtils.isEmpty(bean.fysj.sjname) ? "无" : bean.fysj.sjname);
			} else {
				fysj_tv.setText("无");
			}
			fysj_tv.setClickable(false);
			if (bean.fysm != null) {
				fysm_tv.setText(TextUtils.isEmpty(bean.fysm.smname) ? "无" : bean.fysm.smname);
			} else {
				fysm_tv.setText("无");
			}
			fysm_tv.setClickable(false);

			// Names are joined with a trailing space, so A and B give "A B ". A null or empty list
			// leaves sb empty and shows "无".
			StringBuilder sb = new StringBuilder();
			if (bean.fyjk != null && !bean.fyjk.isEmpty()) {
				for (PlanResponseBean.Fyjk f : bean.fyjk) {
					sb.append(f.jkname).append(" ");
				}
			}

			jk_tv.setText(TextUtils.isEmpty(sb.toString()) ? "无" : sb.toString());
			jk_tv.setClickable(false);
		} else if ("doc".equals(VisitApp.getUserInfo().getType())) {
			// An unfinished plan opens with its stored values, which submit sends back unless
			// they are picked again.
			if (bean.yfjf != null) {
				jysm_et.setText(bean.yfjf.jfdes);
			}
			if (bean.fybc != null) {
				bcsm_et.setText(bean.fybc.bcdes);
			}
			// A stored count of 0 leaves mJsNumber at its default 0 and js_tv unchanged.
			if (bean.yfjs != null && bean.yfjs.jsnumber != 0) {
				js_tv.setText(bean.yfjs.jsnumber + "");
				mJsNumber = bean.yfjs.jsnumber;
			}
			if (bean.fysj != null) {
				fysj_tv.setText(bean.fysj.sjname);
				mSjKey = bean.fysj.sjkey;
				mSjName = bean.fysj.sjname;
			}
			if (bean.fysm != null) {
				fysm_tv.setText(bean.fysm.smname);
				mSmKey = bean.fysm.smkey;
				mSmName = bean.fysm.smname;
			}
			// Seeds jkSubmitList from the stored entries with their jkkey, so a submit without a
			// new pick resends them. Entries are appended to the list, not swapped in.
			if (bean.fyjk != null) {
				StringBuilder sb = new StringBuilder();
				for (PlanResponseBean.Fyjk f : bean.fyjk) {
					sb.append(f.jkname).append(" ");
					JkSubmitBean j = new JkSubmitBean();
					j.jkkey = f.jkkey;
					j.jkname = f.jkname;
					jkSubmitList.add(j);
				}
				jk_tv.setText(sb.toString());
			}
			jysm_et.setEnabled(true);

			js_tv.setClickable(true);

			bcsm_et.setEnabled(true);

			fysj_tv.setClickable(true);

			fysm_tv.setClickable(true);

			jk_tv.setClickable(true);
		}
		// Reads upinfo and its sex with no null check, so the plan must carry them. "M" shows 男,
		// and any other value shows 女.
		patient_info_tv.setText(bean.upinfo.name + " " + bean.upinfo.uid + " " + (bean.upinfo.sex.equals("M") ? "男" : "女"));
		((VisitApp) getApplication()).yfSubmitList.clear();
		for (PlanResponseBean.Yfs s : bean.yfs) {
			YfSubmitInternalBean y = new YfSubmitInternalBean();
			y.yfgram = s.yfgram;
			y.yfid = s.yfid;
			y.yfkey = s.yfkey;
			y.yfname = s.yfname;
			y.yfunit = s.yfunit;
			((VisitApp) getApplication()).yfSubmitList.add(y);
		}
		resetYFView();
	}

	public void onEventMainThread(PlanSubmitResponseBean event) {
		// Only replies to this class's own requests with status 0 are handled; anything else is
		// dropped without a message.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			ToastFactory.showToast(getApplicationContext(), "保存成功");

		}
	}

	public void onEventMainThread(FyjsListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			List<FyjsListResponseBean.FyjsListInternalResponseBean> bean = event.data;
			// A null or empty list opens no dialog, so the tap has no visible effect.
			if (bean != null && !bean.isEmpty()) {
				showChangeJsDialog(bean);
			}
		}
	}

	public void onEventMainThread(FysmListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			List<FysmListResponseBean.FysmListInternalResponseBean> bean = event.data;
			if (bean != null && !bean.isEmpty()) {
				showChangeFysmDialog(bean);
			}
		}
	}

	public void onEventMainThread(FysjListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			List<FysjListResponseBean.FysjListInternalResponseBean> bean = event.data;
			if (bean != null && !bean.isEmpty()) {
				showChangeFysjDialog(bean);
			}
		}
	}

	public void onEventMainThread(FyjkListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			List<FyjkListResponseBean.FyjkListInternalResponseBean> bean = event.data;
			// The whole list is kept, even when empty, so JkSelectEvent can map chosen names back
			// to keys. Only a non-empty list opens JkSelectActivity, with the hanzi names as the
			// "jk" extra.
			if (bean != null) {
				mJkList.clear();
				mJkList.addAll(bean);
				if (!bean.isEmpty()) {
					// 如果列表不为空，跳转到选择列表
					ArrayList<String> list = new ArrayList<String>();
					for (FyjkListResponseBean.FyjkListInternalResponseBean item : bean) {
						list.add(item.hanzi);
					}
					Intent intent = new Intent(this, JkSelectActivity.class);
					intent.putStringArrayListExtra("jk", list);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Each count becomes a label. The tapped position indexes the same list, so js_tv and
	 * mJsNumber both take that entry's jsnumber.
	 */
	private void showChangeJsDialog(final List<FyjsListResponseBean.FyjsListInternalResponseBean> list) {
		int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FyjsListResponseBean.FyjsListInternalResponseBean t : list) {
			slist.add(t.jsnumber + "");
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					js_tv.setText(list.get(which).jsnumber + "");
					mJsNumber = list.get(which).jsnumber;
				}
			});
			dialog.setTitle("请填写剂数");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Labels are hanzi. The tapped entry's szm becomes mSmKey and its hanzi becomes mSmName, which
	 * submit sends as smkey and smname.
	 */
	private void showChangeFysmDialog(final List<FysmListResponseBean.FysmListInternalResponseBean> list) {
		int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FysmListResponseBean.FysmListInternalResponseBean t : list) {
			slist.add(t.hanzi);
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					fysm_tv.setText(list.get(which).hanzi);
					mSmKey = list.get(which).szm;
					mSmName = list.get(which).hanzi;
				}
			});
			dialog.setTitle("请填写服药说明");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	private void showChangeFyjkDialog(final List<FyjkListResponseBean.FyjkListInternalResponseBean> list) {
		int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FyjkListResponseBean.FyjkListInternalResponseBean t : list) {
			slist.add(t.hanzi);
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					jk_tv.setText(list.get(which).hanzi);
				}
			});
			dialog.setTitle("请填写忌口");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Same scheme as the sm dialog: the tapped entry's szm and hanzi become mSjKey and mSjName for
	 * submit.
	 */
	private void showChangeFysjDialog(final List<FysjListResponseBean.FysjListInternalResponseBean> list) {
		int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FysjListResponseBean.FysjListInternalResponseBean t : list) {
			slist.add(t.hanzi);
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					fysj_tv.setText(list.get(which).hanzi);
					mSjKey = list.get(which).szm;
					mSjName = list.get(which).hanzi;
				}
			});
			dialog.setTitle("请填写服药时间");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * The title button starts as a copy action here; setData replaces it for a doctor on an open
	 * plan and hides it for others on an open plan.
	 */
	private void initViews() {
		patient_info_tv = (TextView) findViewById(R.id.patient_info_tv);
		yf_tv = (LabelsView) findViewById(R.id.yf_desc_tv);
		js_tv = (TextView) findViewById(R.id.js_tv);
		jysm_et = (EditText) findViewById(R.id.jysm_et);
		fysm_tv = (TextView) findViewById(R.id.fysm_tv);
		fysj_tv = (TextView) findViewById(R.id.fysj_tv);
		jk_tv = (TextView) findViewById(R.id.jk_tv);
		bcsm_et = (EditText) findViewById(R.id.bcsm_et);
		history_tv = (TextView) findViewById(R.id.history_tv);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("复制此方案");
		title_right_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((VisitApp) getApplication()).mPlanResponseBean.finish = 0;
				EventBus.getDefault().post(((VisitApp) getApplication()).mPlanResponseBean);
				finish();
			}
		});
		// Each pick field fetches its choices again on every tap; the matching onEventMainThread
		// handler then shows the chooser.
		js_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_YFJS_LIST_URL, FyjsListResponseBean.class,
						HistoryPlanActivity.this, null);
			}
		});
		fysm_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_FYSM_LIST_URL, FysmListResponseBean.class,
						HistoryPlanActivity.this, null);
			}
		});
		fysj_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_FYSJ_LIST_URL, FysjListResponseBean.class,
						HistoryPlanActivity.this, null);
			}
		});
		jk_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_FYJK_LIST_URL, FyjkListResponseBean.class,
						HistoryPlanActivity.this, null);
			}
		});
	}

	/**
	 * Redraws the prescription from the current yfSubmitList.
	 */
	public void onEventMainThread(RefreshCaseEvent event) {
		resetYFView();
	}

	/**
	 * A null list keeps the current selection. An empty list clears jkSubmitList and blanks jk_tv.
	 */
	public void onEventMainThread(JkSelectEvent event) {
		if (event != null) {
			if (event.list == null) {
				return;
			}
			jkSubmitList.clear();
			StringBuilder sb = new StringBuilder();
			// The walk is over mJkList, not event.list, so order follows the server list and each
			// entry is added at most once. With list [A, B, C] and picks [C, A], the text is "A C
			// " and the keys are A's then C's. Picked names absent from mJkList are dropped.
			for (FyjkListResponseBean.FyjkListInternalResponseBean p : mJkList) {
				for (String s : event.list) {
					if (s.equals(p.hanzi)) {
						sb.append(s).append(" ");
						JkSubmitBean j = new JkSubmitBean();
						j.jkkey = p.szm;
						j.jkname = p.hanzi;
						jkSubmitList.add(j);
						break;
					}
				}
			}
			jk_tv.setText(sb.toString());
		}
	}
}
