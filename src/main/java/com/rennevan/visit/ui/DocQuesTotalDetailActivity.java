/*
 * Shows one consultation record, identified by the "oid" extra, as a read-only summary. onCreate
 * builds the views, then fires independent GET requests for basic info, chief complaint, pulse,
 * answered questions, three photo lists and the tongue mark. Each response comes back through a
 * matching onEventMainThread handler, which fills its own view. Handlers drop responses whose
 * posterClass is not this class, so only requests made here are shown. The shared fields oid,
 * width and padding must be set before any response arrives, and finishflag decides the bottom
 * button's label and destination.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.eventbus.SaveJieduEvent;
import com.rennevan.visit.eventbus.TfFinishEvent;
import com.rennevan.visit.http.requestBean.SheAddRequestBean;
import com.rennevan.visit.http.responseBean.BaseUserInfoDescResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PulseGetResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.http.responseBean.SheMarkResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import net.tsz.afinal.FinalBitmap;

/**
 * Photo grids are sized once in initView; finishflag and selectInternalResponseBean change later
 * as events arrive.
 */
public class DocQuesTotalDetailActivity extends BaseActivity {

	/**
	 * 网格布局每个item的间距(dp)
	 */
	private static final int GRID_SPACE_DIP = 20;

	/**
	 * 网格布局每个item的padding(dp)
	 */
	private static final int GRID_PADDING_DIP = 5;

	private LinearLayout mCardContainer1;
	private LinearLayout mCardContainer2;
	private LinearLayout mCardContainer3;
	private GridLayout mGridLayout1;
	private GridLayout mGridLayout2;
	private GridLayout mGridLayout3;

	/**
	 * 每个item的间距
	 */
	private int space;
	/**
	 * 每个item的padding
	 */
	private int padding;
	/**
	 * item宽度
	 */
	private int width;

	/**
	 * tv_mark is the tongue-mark entry for doctors and tv_she_jd shows the chosen tongue reading
	 * text.
	 */
	private TextView tv_mark, tv_she_jd;

	String docuid;// 对应的医生uuid
	private String patuid;
	/**
	 * 1 means the reading plan has been written; a missing extra reads as -1 and is treated like
	 * any other non-1 value.
	 */
	private int finishflag;
	private String oid;
	private TextView tv_title_info;
	private TextView tv_content_info;
	private TextView tv_content_que2;
	private TextView tv_content_que3;
	private LinearLayout ll_que4;

	/**
	 * Latest tongue-mark selection, either loaded from the server or posted back from the mark
	 * editor.
	 */
	private SheMarkResponseBean.SheMarkInternalResponseBean selectInternalResponseBean;
	private Button btn_next;

	private EditText content_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		oid = getIntent().getStringExtra("oid");
		patuid = getIntent().getStringExtra("patuid");
		docuid = getIntent().getStringExtra("docuid");
		finishflag = getIntent().getIntExtra("finishflag", -1);

		setContentView(R.layout.layout_ques_total_detail, "问诊单");

		initView();
		getUserInfo();

		// Responses can arrive in any order, since each request fills a different view.
		mHttpExecutor.executeGetRequest(
				APIProtocol.PT_PATIENT_PTZHUSU_GET_URL + "?oid=" + oid,
				ZhusuGetResponseBean.class, this, null);
		mHttpExecutor.executeGetRequest(
				APIProtocol.PT_PATIENT_PTPULSE_GET_URL + "?oid=" + oid,
				PulseGetResponseBean.class, this, null);

		doGetQusList();
		// Both the tongue photo list and the saved tongue mark are requested here.
		getSsImageContent();
		getSsImageContent1();
		getSsImageContent2();
	}

	private void getSsImageContent() {
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTSHE_GET_URL
				+ "?oid=" + oid, SheImgGetListResponseBean.class, this, null);
		mHttpExecutor.executeGetRequest(APIProtocol.PT_DOC_JDSHE_GET_MARK_URL
				+ "?oid=" + oid, SheMarkResponseBean.class, this, null);
	}

	private void getSsImageContent1() {
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTMIAN_GET_URL
				+ "?oid=" + oid, SheImgGetListResponseBean.class, this, null);
	}

	private void getSsImageContent2() {
		mHttpExecutor.executeGetRequest(
				APIProtocol.PT_PATIENT_PTHISHY_GET_URL + "?oid=" + oid,
				SheImgGetListResponseBean.class, this, null);
	}

	private void doGetQusList() {
		mHttpExecutor.executeGetRequest(
				APIProtocol.PT_PATIENT_PTANSWER_GET_URL + "?oid=" + oid,
				VisitDetailResponseBean.class, this, null);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_mark = (TextView) this.findViewById(R.id.tv_mark);
		tv_she_jd = (TextView) this.findViewById(R.id.tv_she_jd);
		// Only doctor accounts see the mark entry; for others tv_mark keeps its layout visibility.
		if ("doc".equals(VisitApp.getUserInfo().getType()))
			tv_mark.setVisibility(View.VISIBLE);

		tv_title_info = (TextView) this.findViewById(R.id.tv_title_info);
		tv_content_info = (TextView) this.findViewById(R.id.tv_content_info);

		tv_content_que2 = (TextView) this.findViewById(R.id.tv_content_que2);
		tv_content_que3 = (TextView) this.findViewById(R.id.tv_content_que3);
		ll_que4 = (LinearLayout) this.findViewById(R.id.ll_que4);
		

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setEnabled(true);

		btn_next.setText(finishflag == 1 ? "查看解读方案" : "填写解读方案");

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The flag is read at click time, so a SaveJieduEvent received meanwhile switches
				// the target to the read-only view.
				if (finishflag == 1) {
					// 跳转到医生解读方案页面
					Intent intent = new Intent(mContext,
							JieduDetailActivity.class);
					intent.putExtra("oid", oid);
					startActivity(intent);
				} else {
					// 跳转到解读方案填写页面
					Intent intent = new Intent(mContext, WenzhenEditActivity.class);
					intent.putExtra("oid", oid);
					startActivity(intent);

				}
			}
		});

		/**
		 * Screen Data
		 */
		int mWidth = this.getResources().getDisplayMetrics().widthPixels;

		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);

		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);

		mCardContainer3 = (LinearLayout) findViewById(R.id.cardContainer3);
		mGridLayout3 = (GridLayout) findViewById(R.id.grid_layout3);
		
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Fits the columns plus one gap on each side and between them into the screen width; e.g.
		// on a 1080 px screen with 3 columns and space = 60 px, width = (1080 - 60 * 4) / 3 = 280
		// px. The image height is then width - 2 * padding, so 250 px when padding is 15 px.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();

		GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
		params1.width = width;
		params1.height = width - 2 * padding;

		// 切记：must removeAllViews!!!
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);
		
		
		// 切记：must removeAllViews!!!
		mGridLayout2.removeAllViews();
		mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);
		
		// 切记：must removeAllViews!!!
		mGridLayout3.removeAllViews();
		mCardContainer3.setPadding(space, space, space, space);
		mGridLayout3.setDefaultGap(space);

	}

	private void getUserInfo() {
		String url = APIProtocol.PT_PATIENT_PTBASEINFO_URL +"?oid=" + oid;
		VisitApp.getInstance().httpExecutor
				.executeGetRequest(url, BaseUserInfoDescResponseBean.class, this, null);
	}

	/**
	 * Raised when a reading plan is saved, so the button switches to viewing without reopening
	 * this screen.
	 */
	public void onEventMainThread(SaveJieduEvent event) {
		finishflag = 1;
		btn_next.setText(finishflag == 1 ? "查看解读方案" : "填写解读方案");
	}

	public void onEventMainThread(ZhusuGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0
				&& event.data != null) {
			tv_content_que2.setText(event.data.zhusu);
		}
	}

	public void onEventMainThread(BaseUserInfoDescResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0
				&& event.data != null) {
			tv_content_info.setText(event.data.content);
			tv_title_info.setText("基本情况");
		}
	}

	public void onEventMainThread(PulseGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0
				&& event.data != null) {
			// Concatenating with an empty string turns the pulse value into text whatever its
			// type.
			tv_content_que3.setText(event.data.pulse + "");
		}
	}

	/**
	 * Adds one inflated row per question to ll_que4, titled with the question text, with the
	 * selected options joined one per line.
	 */
	public void onEventMainThread(VisitDetailResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status == 0) {

			if (event.data == null || event.data.isEmpty()) {
				return;
			}

			int data_size = event.data.size();

			// Rows are only appended and never cleared, so a second delivery of this response
			// duplicates them.
			for (int i = 0; i < data_size; i++) {

				QusBean q = event.data.get(i);

				View view = LayoutInflater.from(this).inflate(
						R.layout.layout_item_ques, null);

				TextView title = (TextView) view
						.findViewById(R.id.tv_title_ques4);
				TextView content = (TextView) view
						.findViewById(R.id.tv_content_ques4);

				title.setText(q.dquscont);

				StringBuilder sb = new StringBuilder();

				for (QusBean.Options options : q.options) {

					if (options.selected == 1) {
						sb.append(options.content).append("\n");
					}
				}

				// Trimming drops the final newline, and a question with no selected option shows
				// empty content.
				content.setText(sb.toString().trim());

				ll_que4.addView(view);
			}

		}
	}

	/**
	 * One handler serves the tongue, face and history photo requests, all of which use
	 * SheImgGetListResponseBean. Each item becomes an ImageView sized like the grid cells.
	 */
	public void onEventMainThread(SheImgGetListResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status != 0) {
			ToastFactory.showToast(this, event.statusText);
		} else {

			if (event.data == null || event.data.isEmpty()) {
				return;
			}

			FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();

			for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {

				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setPadding(padding, 0, padding, 0);

				GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
				params1.width = width;
				params1.height = width - 2 * padding;

				image.setLayoutParams(params1);
				// The full-size viewer is opened with realpath, while the grid loads a 200 x 200
				// version from MAP_URL.
				image.setTag(item.realpath);
				StringBuilder sb = new StringBuilder();
				sb.append(APIProtocol.MAP_URL).append("?id=")
						.append(item.realpath).append("&s=0&w=")
						.append(200).append("&h=")
						.append(200);
				finalBitmap.display(image, sb.toString());

				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								ImageViewGestureUI.class);
						intent.putExtra("picUrl", item.realpath);
						intent.putExtra("needdelete", false);
						mContext.startActivity(intent);
					}
				});

				// The request URL prefix decides which grid gets the image, so the three list URLs
				// must not share a prefix with each other.
				if (event.requestParams.url
						.startsWith(APIProtocol.PT_PATIENT_PTSHE_GET_URL)) {

					mGridLayout1.addView(image);
				}

				if (event.requestParams.url
						.startsWith(APIProtocol.PT_PATIENT_PTMIAN_GET_URL)) {
					mGridLayout2.addView(image);
				}
				if (event.requestParams.url
						.startsWith(APIProtocol.PT_PATIENT_PTHISHY_GET_URL)) {
					mGridLayout3.addView(image);

				}
			}
		}
	}

	public void onEventMainThread(TfFinishEvent event) {
		finish();
	}

	/**
	 * Wires tv_mark to the mark editor and sets its label and the reading text from the saved
	 * mark.
	 */
	public void onEventMainThread(final SheMarkResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status != 0) {
			ToastFactory.showToast(this, event.statusText);
		} else {
			tv_mark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DocQuesTotalDetailActivity.this,
							SheMarkAddActivity.class);
					// An empty bean is created on first click so the editor always receives a
					// non-null "data" extra.
					if (null == event.data) {
						event.data = event.new SheMarkInternalResponseBean();
					}
					intent.putExtra("data", event.data);
					startActivity(intent);
				}
			});

			if (null != event.data) {
				selectInternalResponseBean = event.data;

				if (event.data.skind != null && event.data.skind.name != null) {
					tv_mark.setText("查看解读");
				} else {
					tv_mark.setText("解读舌照");
				}

				// The tkind check runs after the skind check, so its result alone decides the
				// final label.
				if (event.data.tkind != null && event.data.tkind.name != null) {
					tv_mark.setText("查看解读");
				} else {
					tv_mark.setText("解读舌照");
				}

				// The reading text is shown only when both kinds are present: names first, then
				// summaries on a second line.
				if (selectInternalResponseBean.skind != null
						&& selectInternalResponseBean.tkind != null) {
					tv_she_jd.setText(selectInternalResponseBean.skind.name
							+ selectInternalResponseBean.tkind.name
							+ "\n"
							+ selectInternalResponseBean.skind.summary
							+ selectInternalResponseBean.tkind.summary);
				} else {
					tv_she_jd.setText("暂无内容");
				}

			}
		}
	}

	/**
	 * Handles the selection posted back from the mark editor: shows it at once, then saves it.
	 * Both skind and tkind are read without checks, so the posted bean must carry both.
	 */
	public void onEventMainThread(SheMarkResponseBean.SheMarkInternalResponseBean event) {
		selectInternalResponseBean = event;
		tv_she_jd.setText(selectInternalResponseBean.skind.name
				+ selectInternalResponseBean.tkind.name
				+ "\n"
				+ selectInternalResponseBean.skind.summary
				+ selectInternalResponseBean.tkind.summary);

		SheAddRequestBean bean = new SheAddRequestBean();
		bean.oid = oid;
		bean.suuid = event.skind.uuid;
		bean.tuuid = event.tkind.uuid;

		mHttpExecutor.executePostRequest(
				APIProtocol.PT_DOC_JDSHE_SAVE_MARK_URL, bean,
				NewBaseResponseBean.class, this, null);
	}

	/**
	 * Only a successful response whose URL exactly equals the save-mark URL shows the success
	 * toast; other NewBaseResponseBean responses are ignored.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}

		if (APIProtocol.PT_DOC_JDSHE_SAVE_MARK_URL
				.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "添加成功");
		}
	}
}
