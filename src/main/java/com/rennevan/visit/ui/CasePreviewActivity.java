/*
 * Shows a summary of one case record chosen by the "mdetailid" extra. onCreate requests the
 * record's detail, and the BlDetailResponseBean handler fills each row's status text, worded
 * differently for users whose type is "doc" than for other users. Tapping a row opens the matching
 * editing screen with the same mdetailid. A ModifyQueBlEvent fetches the detail again so the
 * summary picks up edits. "doc" users also get a title-bar delete action: it confirms through a
 * dialog and sends a delete request, and a successful response closes the screen and posts
 * AddCaseEvent.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.AddCaseEvent;
import com.rennevan.visit.eventbus.ModifyQueBlEvent;
import com.rennevan.visit.http.requestBean.CaseDeleteRequestBean;
import com.rennevan.visit.http.responseBean.BlDetailResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

import de.greenrobot.event.EventBus;

public class CasePreviewActivity extends BaseActivity {

	private TextView tizhi_tv, qkzj_tv, rjzl_tv, case_photo_tv, she_photo_tv,
			yf_photo_tv, file_photo_tv;
	private LinearLayout tizhi_ll, qkzj_ll, rjzl_ll, case_photo_ll,
			she_photo_ll, yf_photo_ll, file_photo_ll;
	/**
	 * Case id read from the launching intent; it is 0 when the extra is absent, and the detail
	 * request is still sent with that 0.
	 */
	private int mdetailid;
	/**
	 * Copied from the detail's sheyqflag on each response and forwarded to ShePhotoAddActivity; it
	 * stays false until the first response arrives.
	 */
	private boolean isInvite;
	/**
	 * Server finish flag from the latest detail, 0 until loaded; only the "qk" row passes it on.
	 * It is a field, distinct from the Activity.finish() method called after a delete.
	 */
	private int finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_case_preview, "病例总览");
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		initViews();

		// The answer is not returned here; it comes back through
		// onEventMainThread(BlDetailResponseBean), which fills the rows.
		mHttpExecutor
				.executeGetRequest(
						APIProtocol.TEAM_DOC_GET_BL_DETAIL_URL + "?mdetailid="
								+ mdetailid, BlDetailResponseBean.class, this,
						null);
	}

	private void initViews() {
		tizhi_tv = (TextView) findViewById(R.id.tizhi_tv);
		qkzj_tv = (TextView) findViewById(R.id.qkzj_tv);
		rjzl_tv = (TextView) findViewById(R.id.rjzl_tv);
		case_photo_tv = (TextView) findViewById(R.id.case_photo_tv);
		she_photo_tv = (TextView) findViewById(R.id.she_photo_tv);
		yf_photo_tv = (TextView) findViewById(R.id.yf_photo_tv);
		file_photo_tv = (TextView) findViewById(R.id.file_photo_tv);
		tizhi_ll = (LinearLayout) findViewById(R.id.tizhi_ll);
		tizhi_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		qkzj_ll = (LinearLayout) findViewById(R.id.qkzj_ll);
		qkzj_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The qkzj and rjzl rows open the same RjRecordActivity, told apart only by the
				// "tag" extra ("qk" or "rj"); only the "qk" launch adds the finish flag.
				Intent intent = new Intent(CasePreviewActivity.this,
						RjRecordActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("tag", "qk");
				intent.putExtra("finish", finish);
				startActivity(intent);
			}
		});
		rjzl_ll = (LinearLayout) findViewById(R.id.rjzl_ll);
		rjzl_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CasePreviewActivity.this,
						RjRecordActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				intent.putExtra("tag", "rj");
				startActivity(intent);
			}
		});
		case_photo_ll = (LinearLayout) findViewById(R.id.case_photo_ll);
		case_photo_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CasePreviewActivity.this,
						BlphotoAddActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				startActivity(intent);
			}
		});

		she_photo_ll = (LinearLayout) findViewById(R.id.she_photo_ll);
		she_photo_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CasePreviewActivity.this,
						ShePhotoAddActivity.class);
				// isInvite is whatever the last detail response set, so a tap before any response
				// sends false.
				intent.putExtra("invite", isInvite);
				intent.putExtra("mdetailid", mdetailid);
				startActivity(intent);
			}
		});

		yf_photo_ll = (LinearLayout) findViewById(R.id.yf_photo_ll);
		yf_photo_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CasePreviewActivity.this,
						YfphotoAddActivity.class);
				intent.putExtra("mdetailid", mdetailid);
				startActivity(intent);
			}
		});

		file_photo_ll = (LinearLayout) findViewById(R.id.file_photo_ll);
		file_photo_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The screen is picked from the user type at tap time: "doc" users get
				// FileAddActivity and everyone else gets FilePatientAddActivity.
				Intent intent;
				if ("doc".equals(VisitApp.getUserInfo().getType())) {
					intent = new Intent(CasePreviewActivity.this,
							FileAddActivity.class);
				} else {
					intent = new Intent(CasePreviewActivity.this,
							FilePatientAddActivity.class);
				}
				intent.putExtra("mdetailid", mdetailid);
				startActivity(intent);
			}
		});

		// Only "doc" users see the delete action; for others the title-bar view is GONE, so its
		// listener cannot fire.
		title_right_tv
				.setVisibility("doc".equals(VisitApp.getUserInfo().getType()) ? View.VISIBLE
						: View.GONE);
		title_right_tv.setText("删除");
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * Responses reach every subscriber, so this keeps only those posted by this class with status
	 * 0; others, and failed requests, leave the rows unchanged.
	 */
	public void onEventMainThread(BlDetailResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		BlDetailResponseBean.BlDetailInternalResponseBean data = event.data;
		// The "doc" branch also records finish, fills the tizhi, rjzl and qkzj rows and may show
		// finish_bt; the other branch updates only the four photo and description rows.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			// finish_bt is only ever made visible here, and only when finish is exactly 1.
			if (data.finish == 1) {
				findViewById(R.id.finish_bt).setVisibility(View.VISIBLE);
			}
			finish = data.finish;
			if (data.tizhi == null || TextUtils.isEmpty(data.tizhi.result)) {
				tizhi_tv.setText("病人体质未填写");
			} else {
				tizhi_tv.setText(data.tizhi.result);
			}
			if (data.rjflag == 1) {
				rjzl_tv.setText("头痛日记整理方案已填写");
			} else {
				rjzl_tv.setText("头痛日记整理方案还未填写");
			}
			if (data.wzdflag == 1) {
				qkzj_tv.setText("个人情况和问诊单已总结");
			} else {
				qkzj_tv.setText("个人情况和问诊单还未总结");
			}
			if (data.blimgs == null || data.blimgs.isEmpty()) {
				case_photo_tv.setText("病例照片还未上传");
			} else {
				case_photo_tv.setText("病例照片已上传");
			}
			// The ternary picks the middle word: a null or empty shedocimgs list gives the "not
			// yet" form, one or more images give the "already" form.
			she_photo_tv
					.setText("舌苔照片"
							+ ((data.shedocimgs == null || data.shedocimgs
									.isEmpty()) ? "还未" : "已") + "上传");
			if (data.yfimgs == null || data.yfimgs.isEmpty()) {
				yf_photo_tv.setText("药方照片还未上传");
			} else {
				yf_photo_tv.setText("药方照片已上传");
			}
			// Combines two independent checks in one line: the hisimgs list decides the photo part
			// and zhusudetail.zhusu decides the description part. For example, photos present with
			// a null zhusudetail gives the "uploaded" photo wording followed by the "not filled"
			// description wording.
			file_photo_tv.setText("病人照片"
					+ ((data.hisimgs == null || data.hisimgs.isEmpty()) ? "还未"
							: "已") + "上传，描述"
					+ ((data.zhusudetail == null || TextUtils
							.isEmpty(data.zhusudetail.zhusu)) ? "未" : "已")
					+ "填写");
			isInvite = data.sheyqflag;
		} else {
			if (data.blimgs == null || data.blimgs.isEmpty()) {
				case_photo_tv.setText("病例照片医生还未上传");
			} else {
				case_photo_tv.setText("病例照片已上传");
			}
			she_photo_tv
					.setText("舌苔照片"
							+ ((data.shedocimgs == null || data.shedocimgs
									.isEmpty()) ? "还未" : "已") + "上传");
			if (data.yfimgs == null || data.yfimgs.isEmpty()) {
				yf_photo_tv.setText("药方照片医生还未上传");
			} else {
				yf_photo_tv.setText("药方照片已上传");
			}
			// Sets the first half of the text; the next block appends the photo status to whatever
			// this step wrote, so these two steps must stay in this order.
			if (data.zhusudetail == null
					|| TextUtils.isEmpty(data.zhusudetail.zhusu)) {
				file_photo_tv.setText("请填写病症描述 ");
			} else {
				file_photo_tv.setText("病症描述已填写 ");
			}

			if (data.hisimgs == null || data.hisimgs.isEmpty()) {
				file_photo_tv.setText(file_photo_tv.getText().toString()
						+ "请上传相关照片");
			} else {
				file_photo_tv.setText(file_photo_tv.getText().toString()
						+ "照片已上传");
			}
			isInvite = data.sheyqflag;
		}
		// Stores the whole latest detail object on she_photo_ll as its view tag, replacing it on
		// each refresh.
		she_photo_ll.setTag(data);
	}

	/**
	 * Any ModifyQueBlEvent reloads the detail for this mdetailid; the event's contents are not
	 * read.
	 */
	public void onEventMainThread(ModifyQueBlEvent event) {
		mHttpExecutor
				.executeGetRequest(
						APIProtocol.TEAM_DOC_GET_BL_DETAIL_URL + "?mdetailid="
								+ mdetailid, BlDetailResponseBean.class, this,
						null);
	}

	/**
	 * If building or showing the dialog throws, the stack trace is printed and no delete is
	 * offered.
	 */
	private void showDialog() {
		try {
			final CustomDialog1 dialog = new CustomDialog1(mContext);
			dialog.setMessage("删除病例后，病例列表中将不会再出现，请慎重操作。");
			// Deletion is wired to the negative button and cancel to the positive one. The dialog
			// is dismissed before the request is sent.
			dialog.setNegativeButton("删除病例",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							CaseDeleteRequestBean bean = new CaseDeleteRequestBean();
							bean.mdetailid = mdetailid;
							// The result comes back through
							// onEventMainThread(NewBaseResponseBean).
							mHttpExecutor.executePostRequest(
									APIProtocol.TEAM_DOC_BL_DELETE_URL, bean,
									NewBaseResponseBean.class,
									CasePreviewActivity.this, null);
						}
					});
			dialog.setPositiveButton("取消",
					new android.view.View.OnClickListener() {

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

	/**
	 * Uses the same poster-class and status filter as the detail handler, then checks the request
	 * URL so only the delete call triggers the close.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}

		if (APIProtocol.TEAM_DOC_BL_DELETE_URL
				.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "删除成功");
			// Posting AddCaseEvent after finish() still works because finish() only schedules the
			// close; any other subscriber is notified either way.
			finish();
			EventBus.getDefault().post(new AddCaseEvent());
		}

	}
}
