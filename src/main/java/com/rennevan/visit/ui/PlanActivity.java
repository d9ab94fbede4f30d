/*
 * Shows one plan record, fetched by mdetailid in onCreate, and lets an allowed doctor edit and
 * resubmit it. Server replies arrive as EventBus events in the onEventMainThread overloads.
 * setData fills the screen and decides what is editable from the user's type, assistant flag and
 * whether the user's uid equals docuid. Tapping js_tv, fysm_tv, fysj_tv or jk_tv fetches an option
 * list; the reply opens a picker dialog or JkSelectActivity, and the choice is kept in fields for
 * the submit body. The yfs list lives on the VisitApp object, is redrawn by resetYFView, and is
 * sent with those fields, Gson-encoded and Base64-wrapped, by showSaveConfirmDialog.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.JkSelectEvent;
import com.rennevan.visit.eventbus.RefreshCaseEvent;
import com.rennevan.visit.eventbus.TfFinishEvent;
import com.rennevan.visit.http.requestBean.PlanSubmitRequestBean;
import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;
import com.rennevan.visit.http.responseBean.FyjkListResponseBean;
import com.rennevan.visit.http.responseBean.FyjkListResponseBean.FyjkListInternalResponseBean;
import com.rennevan.visit.http.responseBean.FyjsListResponseBean;
import com.rennevan.visit.http.responseBean.FyjsListResponseBean.FyjsListInternalResponseBean;
import com.rennevan.visit.http.responseBean.FysjListResponseBean;
import com.rennevan.visit.http.responseBean.FysjListResponseBean.FysjListInternalResponseBean;
import com.rennevan.visit.http.responseBean.FysmListResponseBean;
import com.rennevan.visit.http.responseBean.FysmListResponseBean.FysmListInternalResponseBean;
import com.rennevan.visit.http.responseBean.HistoryListResponseBean;
import com.rennevan.visit.http.responseBean.HistoryListResponseBean.HistoryListInternResponseBean;
import com.rennevan.visit.http.responseBean.HistoryPlanResponseBean;
import com.rennevan.visit.http.responseBean.JkSubmitBean;
import com.rennevan.visit.http.responseBean.PlanResponseBean;
import com.rennevan.visit.http.responseBean.PlanResponseBean.Fyjk;
import com.rennevan.visit.http.responseBean.PlanResponseBean.PlanInternalResponseBean;
import com.rennevan.visit.http.responseBean.PlanResponseBean.YFImgs;
import com.rennevan.visit.http.responseBean.PlanResponseBean.Yfs;
import com.rennevan.visit.http.responseBean.PlanSubmitBean;
import com.rennevan.visit.http.responseBean.PlanSubmitResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.LabelsView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * mHttpExecutor, title_right_tv and mContext come from BaseActivity. The onEventMainThread methods
 * follow the greenrobot EventBus naming convention, so they run on the UI thread whenever a
 * matching event type is posted to a bus this object is registered with.
 */
public class PlanActivity extends BaseActivity {
	private ArrayList<String> sheimgs = new ArrayList<String>();
	private ArrayList<String> yfimgs = new ArrayList<String>();
	private ImageView yfIv, sheIv;
	private TextView zsTv, xbsTv, maiTv, kxzTv, tlfa_tv;
	private TextView sheTv;
	private boolean isFromPatient = false;
	/**
	 * Record key from the launching intent, 0 when the extra is absent; it goes into every plan
	 * URL and into the submit request.
	 */
	private int mdetailid;
	/**
	 * Filled by setData with the realpath of each yfimgs entry and passed to DfActivity and
	 * YfEditActivity; setData appends to it without clearing it first.
	 */
	private ArrayList<String> existRealPaths = new ArrayList<String>();
	private TextView patient_info_tv;
	private LabelsView yfTv, yf_tv;
	private TextView js_tv;
	private EditText jysm_et, bcsm_et;
	private TextView fysj_tv, fysm_tv;
	private TextView jk_tv;
	private TextView history_tv;
	private Button submit_bt;
	/**
	 * Key/name pairs for fysj and fysm, seeded from the loaded plan and replaced by dialog picks;
	 * they stay null until either happens and are submitted as they are.
	 */
	private String mSjKey, mSjName, mSmKey, mSmName;
	/**
	 * Stays 0 unless the loaded plan has a nonzero jsnumber or the user picks one from the dialog.
	 */
	private int mJsNumber;
	/**
	 * Last option list received for jk_tv; JkSelectEvent only carries names, so this list is used
	 * to recover each chosen option's szm key.
	 */
	private List<FyjkListResponseBean.FyjkListInternalResponseBean> mJkList = new ArrayList<FyjkListResponseBean.FyjkListInternalResponseBean>();
	/**
	 * The jks sent on submit; setData rebuilds it from the loaded plan and JkSelectEvent rebuilds
	 * it from the user's selection.
	 */
	private List<JkSubmitBean> jkSubmitList = new ArrayList<JkSubmitBean>();
	/**
	 * Both come from intent extras: oid picks the save endpoint, and docuid is compared with the
	 * current uid to decide whether an assistant may edit.
	 */
	private String oid, docuid;
	/**
	 * Copied from data.finish in setData, so it is 0 until the plan has loaded; the yf edit
	 * listeners test it before opening the editor.
	 */
	private int mFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView here is an overload taking a title as well as the layout.
		setContentView(R.layout.layout_plan, "方案明细");
		mdetailid = this.getIntent().getIntExtra("mdetailid", 0);
		oid = this.getIntent().getStringExtra("oid");
		docuid = this.getIntent().getStringExtra("docuid");
		// Views must be bound before the request goes out, because setData uses these fields as
		// soon as the reply arrives.
		initViews();
		// The reply comes back as PlanResponseBean and is handled by the matching
		// onEventMainThread, which calls setData.
		mHttpExecutor.executeGetRequest(APIProtocol.RESULT_PLAN_GET_URL + "?mdetailid=" + mdetailid, PlanResponseBean.class, this,
				null);
	}

	/**
	 * Redraws the yf section from the application-wide yfSubmitList, one label per entry as name,
	 * space, gram and unit joined; yfname "A", yfgram 10 and yfunit "g" give "A 10g". Listeners
	 * set on yf_content_ll are never removed, so one set by an earlier call stays in place.
	 */
	private void resetYFView() {
		ArrayList<String> yfNames = new ArrayList<String>();
		List<YfSubmitInternalBean> yfs = ((VisitApp) getApplication()).yfSubmitList;
		for (YfSubmitInternalBean y : yfs) {
			yfNames.add(y.yfname + " " + y.yfgram + y.yfunit);
		}
		if (((VisitApp) getApplication()).yfSubmitList.size() == 0) {
			((TextView) findViewById(R.id.yf_desc_none)).setVisibility(View.VISIBLE);
			yf_tv.removeAllViews();
			// && binds tighter than ||, so this reads as (doc and not an assistant) or (an
			// assistant whose uid equals docuid); only those users get the prompt and the edit
			// link.
			if ("doc".equals(VisitApp.getUserInfo().getType()) && !VisitApp.getUserInfo().isAssisflag() || (VisitApp.getUserInfo().isAssisflag() && VisitApp.getUserInfo().getUid().equals(docuid))) {
				((TextView) findViewById(R.id.yf_desc_none)).setText("还未开方，请填写处方");
				findViewById(R.id.yf_content_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// mFinish is read when the tap happens, not when the listener is set, so
						// it reflects the finish value setData stored.
						if(mFinish == 0){
							Intent intentYf = new Intent(PlanActivity.this, YfEditActivity.class);
							intentYf.putExtra("mdetailid", mdetailid);
							intentYf.putStringArrayListExtra("realpaths", existRealPaths);
							intentYf.putExtra("from_patient", false);
							startActivity(intentYf);
						}
					}
				});
			}else {
				((TextView) findViewById(R.id.yf_desc_none)).setText("处方未填写");
			}
		} else {
			((TextView) findViewById(R.id.yf_desc_none)).setVisibility(View.GONE);
			yf_tv.removeAllViews();
			yf_tv.setContent(yfNames);
			// With items present, only a non-assistant doc on an unfinished plan gets the edit
			// link; here mFinish is read when the listener is set, and an assistant matching
			// docuid is not included.
			if ("doc".equals(VisitApp.getUserInfo().getType()) && mFinish == 0 && !VisitApp.getUserInfo().isAssisflag()) {
				findViewById(R.id.yf_content_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentYf = new Intent(PlanActivity.this, YfEditActivity.class);
						intentYf.putExtra("mdetailid", mdetailid);
						intentYf.putStringArrayListExtra("realpaths", existRealPaths);
						intentYf.putExtra("from_patient", false);
						startActivity(intentYf);
					}
				});
			}
		}
	}

	/**
	 * Applies one plan to the screen and does nothing for null. Both the fetched PlanResponseBean
	 * and a directly posted PlanInternalResponseBean end up here.
	 */
	private void setData(PlanInternalResponseBean data) {
		if (data != null) {
			title_right_tv.setVisibility(View.VISIBLE);
			mFinish = data.finish;
			title_right_tv.setText("底方");
			// The title button opens DfActivity with the collected image paths, or shows a toast
			// when there are none; it reads existRealPaths at tap time, after the loop below has
			// filled it.
			title_right_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (existRealPaths.isEmpty()) {
						ToastFactory.showToast(getApplicationContext(), "没有底方");
					} else {
						Intent intent = new Intent(PlanActivity.this, DfActivity.class);
						intent.putStringArrayListExtra("realpaths", existRealPaths);
						startActivity(intent);
					}
				}
			});
			// For an unfinished plan only the owning doctor, under the same rule as in
			// resetYFView, gets the history lookup and the submit button; for finish == 1 the
			// button keeps its layout visibility.
			if (data.finish != 1) {
				if ("doc".equals(VisitApp.getUserInfo().getType()) && !VisitApp.getUserInfo().isAssisflag() || (VisitApp.getUserInfo().isAssisflag() && VisitApp.getUserInfo().getUid().equals(docuid))) {
					// The HistoryListResponseBean handler reveals history_tv once this count comes
					// back.
					mHttpExecutor.executeGetRequest(APIProtocol.RESULT_PLAN_HIS_NUMBER_URL + "?mdetailid=" + mdetailid + "&docuid=" + VisitApp.getUserInfo().getUid(),
							HistoryListResponseBean.class, this, null);
					submit_bt.setVisibility(View.VISIBLE);
					submit_bt.setText("提交");
					submit_bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showSaveConfirmDialog();
						}
					});
				} else {
					submit_bt.setVisibility(View.GONE);
				}
			}
			if (data.yfimgs != null && !data.yfimgs.isEmpty()) {
				for (YFImgs y : data.yfimgs) {
					existRealPaths.add(y.realpath);
				}
			}
			// Finished plans, patients and assistants whose uid differs from docuid get a
			// read-only form. In the else branch only the doc type re-enables the fields, so any
			// other user keeps the layout defaults.
			if (data.finish == 1 || "pat".equals(VisitApp.getUserInfo().getType()) || (VisitApp.getUserInfo().isAssisflag() && !VisitApp.getUserInfo().getUid().equals(docuid))) {
				jysm_et.setEnabled(false);
				bcsm_et.setEnabled(false);
				js_tv.setClickable(false);
				fysj_tv.setClickable(false);
				fysm_tv.setClickable(false);
				jk_tv.setClickable(false);
			} else {
				if ("doc".equals(VisitApp.getUserInfo().getType())) {
					jysm_et.setEnabled(true);
					js_tv.setClickable(true);
					bcsm_et.setEnabled(true);
					fysj_tv.setClickable(true);
					fysm_tv.setClickable(true);
					jk_tv.setClickable(true);
				}
			}
			if (data.yfjf != null && !TextUtils.isEmpty(data.yfjf.jfdes)) {
				jysm_et.setText(data.yfjf.jfdes);
			}
			if (data.fybc != null && !TextUtils.isEmpty(data.fybc.bcdes)) {
				bcsm_et.setText(data.fybc.bcdes);
			}
			// A jsnumber of 0 counts as unset and leaves both js_tv and mJsNumber unchanged.
			if (data.yfjs != null && data.yfjs.jsnumber != 0) {
				js_tv.setText(data.yfjs.jsnumber + "剂");
				mJsNumber = data.yfjs.jsnumber;
			}
			if (data.fysj != null && !TextUtils.isEmpty(data.fysj.sjname)) {
				fysj_tv.setText(data.fysj.sjname);
				mSjKey = data.fysj.sjkey;
				mSjName = data.fysj.sjname;
			}
			if (data.fysm != null && !TextUtils.isEmpty(data.fysm.smname)) {
				fysm_tv.setText(data.fysm.smname);
				mSmKey = data.fysm.smkey;
				mSmName = data.fysm.smname;
			}
			// The names are joined with trailing spaces, such as "a b ", and jkSubmitList is
			// rebuilt so that submitting without a new pick resends the stored items.
			StringBuilder sb = new StringBuilder();
			jkSubmitList.clear();
			if (data.fyjk != null && !data.fyjk.isEmpty()) {
				for (Fyjk f : data.fyjk) {
					sb.append(f.jkname).append(" ");
					JkSubmitBean j = new JkSubmitBean();
					j.jkkey = f.jkkey;
					j.jkname = f.jkname;
					jkSubmitList.add(j);
				}
			}
			// jk_tv keeps its layout text when the plan has no items.
			if(sb.length() >0){
				jk_tv.setText(sb.toString());
			}
			// upinfo and its sex must be non-null here; "M" shows 男 and any other value shows 女.
			patient_info_tv.setText(data.upinfo.name + " " + data.upinfo.uid + " " + (data.upinfo.sex.equals("M") ? "男" : "女"));
			((VisitApp) getApplication()).yfSubmitList.clear();
			for (Yfs s : data.yfs) {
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
	}

	// 方案明细
	public void onEventMainThread(PlanResponseBean event) {
		// The posterClass match keeps replies to requests made by other screens out, and status 0
		// marks success; every list handler below applies the same filter.
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			setData(event.data);
		}
	}

	/**
	 * A bean posted straight to the bus skips the posterClass and status filter.
	 */
	public void onEventMainThread(PlanInternalResponseBean data) {
		setData(data);
	}

	// 提交
	public void onEventMainThread(PlanSubmitResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			ToastFactory.showToast(getApplicationContext(), "保存成功");
			// TfFinishEvent tells other subscribers that the save succeeded before this screen
			// closes.
			EventBus.getDefault().post(new TfFinishEvent());
			finish();
		}
	}

	// 剂数列表
	public void onEventMainThread(FyjsListResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			List<FyjsListInternalResponseBean> bean = event.data;
			if (bean != null && !bean.isEmpty()) {
				showChangeJsDialog(bean);
			}
		}
	}

	// 历史方案数量
	public void onEventMainThread(HistoryListResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			List<HistoryListInternResponseBean> bean = event.data;
			// Only null is rejected, so an empty list still reveals history_tv. Each tap refetches
			// the full history list.
			if (bean != null) {
				history_tv.setVisibility(View.VISIBLE);
				history_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mHttpExecutor.executeGetRequest(APIProtocol.RESULT_PLAN_HIS_LIST_URL + "?mdetailid=" + mdetailid + "&docuid="
								+ VisitApp.getUserInfo().getUid(), HistoryPlanResponseBean.class, PlanActivity.this, null);
					}
				});
			}
		}
	}

	public void onEventMainThread(HistoryPlanResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			List<PlanInternalResponseBean> bean = event.data;
			if (bean != null && !bean.isEmpty()) {
				showPlanHistoryDialog(bean);
			}
		}
	}

	/**
	 * Builds one row per past plan: name plus the date from DateUtil.getDate(finishtime), then, if
	 * yfs is non-empty, a new line listing each item as name, gram and unit.
	 */
	private void showPlanHistoryDialog(final List<PlanInternalResponseBean> list) {
		final int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (PlanInternalResponseBean t : list) {
			StringBuilder sb = new StringBuilder();
			sb.append("姓名：" + t.upinfo.name + "  就诊时间：" + DateUtil.getDate(t.finishtime));
			if(t.yfs != null && !t.yfs.isEmpty()){
				sb.append("\n药方：");
				for(Yfs y: t.yfs){
					sb.append(y.yfname).append(y.yfgram).append(y.yfunit).append(" ");
				}
			}
			slist.add(sb.toString());
		}
		// The array is sized to the list, so toArray fills it in place.
		String[] stringArray = slist.toArray(new String[size]);
		try {
			com.rennevan.visit.widget.CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(PlanActivity.this, HistoryPlanActivity.class);
					((VisitApp) getApplication()).mPlanResponseBean = list.get(which);
					startActivity(intent);
				}
			});
			dialog.setTitle("请选择历史方案");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	// 服药说明 fysm_tv
	public void onEventMainThread(FysmListResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			List<FysmListInternalResponseBean> bean = event.data;
			if (bean != null && !bean.isEmpty()) {
				showChangeFysmDialog(bean);
			}
		}
	}

	// 服药时间 fysj_tv
	public void onEventMainThread(FysjListResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			List<FysjListInternalResponseBean> bean = event.data;
			if (bean != null && !bean.isEmpty()) {
				showChangeFysjDialog(bean);
			}
		}
	}

	// 服药禁口jk_tv
	public void onEventMainThread(FyjkListResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
			List<FyjkListInternalResponseBean> bean = event.data;
			// mJkList is replaced even by an empty list; only a non-empty list opens
			// JkSelectActivity, which receives option names only.
			if (bean != null) {
				mJkList.clear();
				mJkList.addAll(bean);
				if(!bean.isEmpty()){
					ArrayList<String> list = new ArrayList<String>();
					for(FyjkListInternalResponseBean jk: bean){
						list.add(jk.hanzi);
					}
					Intent intent = new Intent(this, JkSelectActivity.class);
					intent.putStringArrayListExtra("jk", list);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Shows each option's jsnumber as text; an empty list never reaches here because the handler
	 * checks for it first.
	 */
	private void showChangeJsDialog(final List<FyjsListInternalResponseBean> list) {
		final int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FyjsListInternalResponseBean t : list) {
			slist.add(t.jsnumber + "");
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			com.rennevan.visit.widget.CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Unlike setData, which appends 剂, this shows the bare number.
					js_tv.setText(list.get(which).jsnumber + "");
					mJsNumber = list.get(which).jsnumber;
				}
			});
			dialog.setTitle("请填写剂数");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	private void showChangeFysmDialog(final List<FysmListInternalResponseBean> list) {
		final int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FysmListInternalResponseBean t : list) {
			slist.add(t.hanzi);
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			com.rennevan.visit.widget.CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					fysm_tv.setText(list.get(which).hanzi);
					// The option's szm is stored as the key sent in smkey.
					mSmKey = list.get(which).szm;
					mSmName = list.get(which).hanzi;
				}
			});
			dialog.setTitle("请填写服药说明");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	private void showChangeFyjkDialog(final List<FyjkListInternalResponseBean> list) {
		final int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FyjkListInternalResponseBean t : list) {
			slist.add(t.hanzi);
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			com.rennevan.visit.widget.CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new DialogInterface.OnClickListener() {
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
	 * Same pattern as the fysm picker, with the option's szm and hanzi stored as the sjkey/sjname
	 * pair.
	 */
	private void showChangeFysjDialog(final List<FysjListInternalResponseBean> list) {
		final int size = list.size();
		List<String> slist = new ArrayList<String>();
		for (FysjListInternalResponseBean t : list) {
			slist.add(t.hanzi);
		}
		String[] stringArray = slist.toArray(new String[size]);
		try {
			com.rennevan.visit.widget.CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(stringArray, new DialogInterface.OnClickListener() {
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
	 * Binds views and gives each picker a listener that fetches a fresh option list on every tap;
	 * the reply handlers then open the dialogs.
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
		submit_bt = (Button) findViewById(R.id.submit_bt);
		history_tv = (TextView) findViewById(R.id.history_tv);
		// setOnClickListener makes a view clickable, and these run before setData, so setData's
		// later setClickable(false) is what locks the pickers for read-only users.
		js_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_YFJS_LIST_URL, FyjsListResponseBean.class, PlanActivity.this,
						null);
			}
		});
		fysm_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_FYSM_LIST_URL, FysmListResponseBean.class, PlanActivity.this,
						null);
			}
		});
		fysj_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_FYSJ_LIST_URL, FysjListResponseBean.class, PlanActivity.this,
						null);
			}
		});
		jk_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHttpExecutor.executeGetRequest(APIProtocol.DOC_GET_FYJK_LIST_URL, FyjkListResponseBean.class, PlanActivity.this,
						null);
			}
		});
	}

	/**
	 * Redraws the yf section from the application list, which may have changed while another
	 * screen was open.
	 */
	public void onEventMainThread(RefreshCaseEvent event) {
		resetYFView();
	}

	/**
	 * Keeps the options from mJkList whose hanzi appears in event.list, in mJkList order, and
	 * drops names it cannot match. For example, options [A, B, C] and a selection [C, A] give "A C
	 * " and keys for A and C. The break adds each option at most once, and jk_tv is set even when
	 * the result is empty.
	 */
	public void onEventMainThread(JkSelectEvent event) {
		if (event != null && event.list != null) {
			jkSubmitList.clear();
			StringBuilder sb = new StringBuilder();
			for (FyjkListInternalResponseBean p : mJkList) {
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

	/**
	 * After confirmation, builds the submit body from the current fields and the application yf
	 * list, so picks made on this screen and in YfEditActivity go out together.
	 */
	private void showSaveConfirmDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认保存？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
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
					// The JSON is encoded with the platform default charset, and Base64.DEFAULT
					// inserts line breaks into long output.
					jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
					PlanSubmitRequestBean p = new PlanSubmitRequestBean();
					p.mdetailid = mdetailid;
					p.plan = jsonStr;
					// A null or empty oid saves through RESULT_PLAN_SAVE_URL; otherwise the oid is
					// added and RESULT_PLAN_SAVE_PT_URL is used. Either reply arrives as
					// PlanSubmitResponseBean.
					if (TextUtils.isEmpty(oid)) {
						mHttpExecutor
								.executePostRequest(APIProtocol.RESULT_PLAN_SAVE_URL, p, PlanSubmitResponseBean.class, PlanActivity.this, null);
					} else {
						p.oid = oid;
						mHttpExecutor.executePostRequest(APIProtocol.RESULT_PLAN_SAVE_PT_URL, p, PlanSubmitResponseBean.class,
								PlanActivity.this, null);
					}
				}
			});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			// A failure to build the dialog is only logged, and nothing is submitted.
			e.printStackTrace();
		}

	}
}
