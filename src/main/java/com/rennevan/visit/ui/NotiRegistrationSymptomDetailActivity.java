/*
 * Shows one registration, identified by the "mcaseid" intent extra, together with its symptoms,
 * images, schedule, status and questionnaire answers. onCreate requests the detail record. When a
 * successful detail response arrives, its handler fills the views and stores the record in mData,
 * then sends two follow-up requests: one for the doctor's first-visit images and one for the
 * questionnaire. The title-right button either posts a cancellation or opens PlanActivity,
 * depending on whether an "oid" extra was given. A successful cancellation triggers a fresh detail
 * request, so the screen redraws with the new status.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.bean.Result1;
import com.rennevan.visit.bean.ResultBean1;
import com.rennevan.visit.http.requestBean.RegistrationCancelRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.NotiRegistrationSymptomInfoResponseBean;
import com.rennevan.visit.http.responseBean.PlanSubmitResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationFirstImgResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class NotiRegistrationSymptomDetailActivity extends BaseActivity {
	private RelativeLayout jzfaLayout;
	private TextView docNameTextView;
	private TextView statusTextView;
	private TextView symptomDescTextView;
	private TextView symptomUnimDescTextView;
	private TextView timeTextView;
	private ImageView me_iv_myhead;
	private LinearLayout mCardContainer;
	private GridLayout mGridLayout;
	/**
	 * Holds the payload of the latest successful detail response and stays null until one arrives.
	 * Both click handlers check it for null, so taps made before loading finishes do nothing.
	 */
	private NotiRegistrationSymptomInfoResponseBean.NotiRegistrationSymptomInternResponseBean mData;
	private TextView hosnameTextView;
	private TextView depnameTextView;
	private TextView locationTextView;
	private TextView allergyTextView;
	private TextView oinfoTextView;
	private TextView jzfaTextView;
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	/**
	 * Holds the gap between grid cells, in pixels, converted from GRID_SPACE_DIP in initView.
	 */
	private int space;
	/**
	 * Holds the pixel width of one grid cell. Both image grids use it when they are filled.
	 */
	private int width;
	private int padding;
	private RelativeLayout result_layout;
	private TextView descTextView;
    /**
     * Reused for every questionnaire response. addQusidAnswer clears it before refilling it.
     */
    private ResultBean1 mResultBean = new ResultBean1();
	private LinearLayout mCardContainer1;
	private GridLayout mGridLayout1;
	/**
	 * Defaults to 0 when the extra is missing. It is sent as the case id in the detail, cancel and
	 * questionnaire requests.
	 */
	private int mcaseid;
	/**
	 * Null when the extra is absent. An empty or null value makes the title button cancel the
	 * registration; otherwise the button leads to PlanActivity or prescribing.
	 */
	private String oid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_noti_registration_symptom_detail,
				"明细");
		mcaseid = getIntent().getIntExtra("mcaseid", 0);
		oid = getIntent().getStringExtra("oid");
		// Must run before the request is sent, so the views and cell sizes exist when the response
		// handler uses them.
		initView();
		mHttpExecutor.executeGetRequest(
				APIProtocol.PATIENT_GH_SIGNAL_DETAIL + "?mcaseid=" + mcaseid,
				NotiRegistrationSymptomInfoResponseBean.class, this, null);
	}
	/**接受问卷中的信息并拼接成固定格式的字符串
	 * @param event
	 */
	public void onEventMainThread(VisitDetailResponseBean event) {
		// The bus delivers responses to every subscriber, so only requests posted by this activity
		// class are handled.
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
				addQusidAnswer(event);
		}
		
	}

	/**
	 * Collects the answered questions into mResultBean and renders them as numbered lines. Single
	 * and multiple choice entries (types 0 and 1) need at least one selected option. Type 3 needs
	 * a positive stime, and type 4 needs both range times positive; all other types are skipped.
	 * Example: Q1 with option A selected and Q2 with B and C selected render as "1.Q1:A" and
	 * "2.Q2:B,C" on two lines.
	 */
	private void addQusidAnswer(VisitDetailResponseBean event) {
		// Clearing first keeps a repeated response from appending duplicate entries.
		mResultBean.result.clear();
		int data_size = event.data.size();
		for (int i = 0; i < data_size; i++) {// 问卷题目
			switch (event.data.get(i).qustype) {
			case 0:// 单选
			case 1:// 多选
				// Skips questions with no selected option, so no line ends in an empty answer.
				if (IsExistSelect(event.data.get(i).options)) {
					int options_size = event.data.get(i).options.size();
					Result1 temp = new Result1();
					temp.qusid = event.data.get(i).id;
					temp.quscont = event.data.get(i).quscont;
					for (int j = 0; j < options_size; j++) {// 该问题的选项内容
					    
						if (event.data.get(i).options.get(j).selected == 1) {
							temp.optid.add(event.data.get(i).options.get(j).id);
							temp.optcontent
									.add(event.data.get(i).options.get(j).content);
						}
					}
					mResultBean.result.add(temp);
				}
				break;
			case 3:// 具体日期
				// Entries for single dates carry no qusid, only the question text and the
				// formatted date.
				Result1 temp = new Result1();
				temp.quscont = event.data.get(i).quscont;
				if (event.data.get(i).stime > 0) {
					temp.optcontent.add(DateUtil.getDateYMD(event.data.get(i).stime));
					mResultBean.result.add(temp);
				}
				break;
			    case 4:// 范围日期
				// Negative times pass this nonzero check but fail the positive check below, so a
				// range is shown only when both ends are above zero.
				if (event.data.get(i).mstime != 0 && event.data.get(i).metime != 0) {
					Result1 temp1 = new Result1();
					temp1.quscont = event.data.get(i).quscont;
					if (event.data.get(i).mstime > 0 && event.data.get(i).metime > 0) {
						temp1.optcontent.add(DateUtil.getDateYMD(event.data
								.get(i).mstime)
								+ "到"
								+ DateUtil.getDateYMD(event.data.get(i).metime));
						mResultBean.result.add(temp1);
					}
				}
				break;
			default:
				break;
			}
		}
		// Numbering counts only the entries actually added, so skipped questions leave no gaps in
		// the numbers.
		int i = 1;
		StringBuilder sb = new StringBuilder();
		for(Result1 r : mResultBean.result){
			sb.append(i++).append(".");
			sb.append(r.quscont).append(":");
			StringBuilder sb1 = new StringBuilder();
			for(String s : r.optcontent){
				sb1.append(s).append(",");
			}
			String sbString = sb1.toString();
			// Removes the trailing comma. An entry with no content has no comma and yields an
			// empty answer after the colon.
			if(sbString.contains(",")){
				sbString = sbString.substring(0, sbString.lastIndexOf(","));
			}
			   sb.append(sbString).append("\n");
		}
		String sbString = sb.toString();
		// Drops the final newline so the text has no trailing blank line. An empty result list
		// sets empty text.
		if(sbString.contains("\n")){
			sbString = sbString.substring(0,sbString.lastIndexOf("\n"));
		}
		descTextView.setText(sbString);
	}

	/**
	 * Returns true at the first option whose selected flag is 1, and false for a list with no such
	 * option, including an empty list.
	 */
	private boolean IsExistSelect(List<QusBean.Options> options) {
		boolean beSelected = false;
		Iterator<QusBean.Options> iter = options.iterator();
		while (iter.hasNext()) {
			QusBean.Options tmp = iter.next();
			if (tmp.selected == 1) {
				beSelected = true;
				break;
			}
		}
		return beSelected;
	}

	private void initView() {
		// With no oid, a click posts a cancellation for mcaseid, and the result is handled in the
		// NewBaseResponseBean handler. With an oid, a click opens PlanActivity, but only once
		// mData has loaded, because it needs the doctor's id.
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(oid)){
				    // 取消挂号
					RegistrationCancelRequestBean request = new RegistrationCancelRequestBean();
					request.usercaseid = mcaseid;
					mHttpExecutor.executePostRequest(
							APIProtocol.PATIENT_CANCEL_GH_URL, request,
							NewBaseResponseBean.class,
							NotiRegistrationSymptomDetailActivity.this, null);
				}else{
					if(mData!=null){
						Intent intent = new Intent(NotiRegistrationSymptomDetailActivity.this,PlanActivity.class);
						intent.putExtra("oid", oid);
						intent.putExtra("docuid", mData.docuid);
						intent.putExtra("mdetailid", mcaseid);
						startActivity(intent);
					}
				}
				
			}
		});
		symptomDescTextView = (TextView) findViewById(R.id.id_symptom_desc_tv);
		symptomUnimDescTextView = (TextView) findViewById(R.id.id_unimsymptom_desc_tv);
		descTextView = (TextView) findViewById(R.id.info_desc_tv);
		allergyTextView = (TextView) findViewById(R.id.id_allergy_tv);
		oinfoTextView = (TextView) findViewById(R.id.id_oinfo_tv);
		jzfaTextView = (TextView) findViewById(R.id.id_jzfa_tv);
		jzfaLayout = (RelativeLayout) findViewById(R.id.id_jzfa_layout);
		hosnameTextView = (TextView) findViewById(R.id.info_hosname_tv);
		depnameTextView = (TextView) findViewById(R.id.depname_tv);
		locationTextView = (TextView) findViewById(R.id.location_tv);
		timeTextView = (TextView) findViewById(R.id.time_tv);
		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		docNameTextView = (TextView) findViewById(R.id.tv_username);
		statusTextView = (TextView) findViewById(R.id.tv_status);
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
        mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
        // The screen width in pixels is the basis for the cell width of both grids.
        int mWidth = getResources().getDisplayMetrics().widthPixels;

        mGridLayout.removeAllViews();
       
        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        mCardContainer.setPadding(space, space, space, space);
        mGridLayout.setDefaultGap(space);
       
        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // The row holds columns + 1 gaps: left edge, right edge and between cells. With a 1080 px
        // screen, 4 columns and a 60 px gap, a cell is (1080 - 5*60) / 4 = 195 px wide.
        width = (mWidth - (mGridLayout.getColumnCount() + 1) * space)// 展位图的宽度
                / mGridLayout.getColumnCount();
        mCardContainer1=(LinearLayout) findViewById(R.id.cardContainer1);
        mGridLayout1=(GridLayout) findViewById(R.id.grid_layout1);
        mGridLayout1.removeAllViews();
       
        // These values are recomputed for the second grid and overwrite the first grid's results.
        // Both grids are later filled using these final values.
        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        mCardContainer1.setPadding(space, space, space, space);
        mGridLayout1.setDefaultGap(space);
       
        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        width = (mWidth - (mGridLayout1.getColumnCount() + 1) * space)// 展位图的宽度
                / mGridLayout1.getColumnCount();
        result_layout=(RelativeLayout) findViewById(R.id.result_layout);
        // Opening the case detail uses the same finished, not-broken, successful test that enables
        // the plan link in the detail handler. Any other state shows a toast instead.
        result_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mData!=null){
					//finishflag 就诊完成字段
		        	if(mData.finishflag==1&&mData.breakflag==0 && mData.successflag==1){
		        		//跳转到问诊详情界面
		        		Intent intent = new Intent(NotiRegistrationSymptomDetailActivity.this,
								CaseDetailActivity.class);
						intent.putExtra("from_patient", true);
						intent.putExtra("mdetailid", mData.id);
						startActivity(intent);
		        	}else{
						ToastFactory.showToast(getApplicationContext(), "此次挂号不支持查看就诊结果");
					}
				}
				
			}
		});
		
		// 分清医生与病人的显示隐藏项
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            title_right_tv.setVisibility(View.GONE);
            findViewById(R.id.layout_me_profile).setVisibility(View.GONE);
        } else {
            title_right_tv.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_me_profile).setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Handles the detail record: fills text fields, symptom lists, schedule, avatar and case
	 * images, derives the status label and colour, sets the title button, and then chains the
	 * image and questionnaire requests.
	 */
	public void onEventMainThread(NotiRegistrationSymptomInfoResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				mData = event.data;
				allergyTextView
						.setText(TextUtils.isEmpty(mData.allergy) ? "无"
								: mData.allergy);
				oinfoTextView.setText(TextUtils.isEmpty(mData.oinfo) ? "无"
						: mData.oinfo);
				// The plan link is attached only when the visit is finished, successful and not
				// broken. Otherwise only a waiting message is shown.
				if(mData.finishflag==1&&mData.breakflag==0 && mData.successflag==1){
					jzfaTextView.setText("调理方案已出，点击查看方案明细。");
					jzfaTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(NotiRegistrationSymptomDetailActivity.this, PlanActivity.class);
							intent.putExtra("mdetailid", mcaseid);
							startActivity(intent);
						}
					});
				}else{
					jzfaTextView.setText("调理方案还未出，请耐心等待一下。");
				}
				
				StringBuilder sb = new StringBuilder();
				for (NotiRegistrationSymptomInfoResponseBean.NotiRegstrationSymptomInfoInternResposeBean item : mData.casesymptoms) {
					sb.append(item.symptom).append(",");
				}
				String symptom = sb.toString();
				// The guard matters because an empty list gives an empty string. substring(0,
				// lastIndexOf(",")) would then be substring(0, -1) and throw.
				if (!TextUtils.isEmpty(symptom)) {
					symptom = symptom.substring(0, symptom.lastIndexOf(","));
				}
                symptomDescTextView.setText(symptom);
				hosnameTextView.setText(event.data.hosname);
				depnameTextView.setText(event.data.depname);
				locationTextView.setText(event.data.hoslocation);
				docNameTextView.setText(event.data.docdisuname);
				// 挂号时间
				long start_time = mData.stime;
				long end_time = mData.etime;
				// Builds the schedule text as the start date from getDate1, a space, then the
				// start and end values from getDate2 joined by a hyphen.
				StringBuilder sb4 = new StringBuilder();
				sb4.append(DateUtil.getDate1(start_time)).append(" ");
				sb4.append(DateUtil.getDate2(start_time)).append("-");
				sb4.append(DateUtil.getDate2(end_time));
				timeTextView.setText(sb4.toString());
				FinalBitmap finalBitmap = VisitApp.getInstance()
						.getFinalBitmap();
				// The avatar URL has the form MAP_URL?id=<docrealpath>&s=0&w=200&h=200, which
				// requests a 200 by 200 image.
				StringBuilder sb3 = new StringBuilder();
				sb3.append(APIProtocol.MAP_URL).append("?id=")
						.append(event.data.docrealpath).append("&s=0")
						.append("&w=").append(200).append("&h=")
						.append(200);
				finalBitmap.display(me_iv_myhead, sb3.toString(),
						new BitmapDisplayConfig());
				StringBuilder sb2 = new StringBuilder();
				for (NotiRegistrationSymptomInfoResponseBean.NotiRegstrationSymptomInfoInternResposeBean item : mData.caseUnimSymptoms) {
					sb2.append(item.symptom).append(",");
				}
				String symptomUnim = sb2.toString();
				if (!TextUtils.isEmpty(symptomUnim)) {
					symptomUnim = symptomUnim.substring(0,
							symptomUnim.lastIndexOf(","));
				}
                symptomUnimDescTextView.setText(symptomUnim);
				//疾病图片
				mGridLayout.removeAllViews();
				for (final NotiRegistrationSymptomInfoResponseBean.NotiRegstrationSymptomImgInternResposeBean item : mData.caseimgs) {
					ImageView image = new ImageView(this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setPadding(padding, 0, padding, 0);

					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// Padding applies only to the sides, so the height is reduced by the same
					// amount to keep cells near square. With width 195 and padding 15, the height
					// is 165.
					params.height = width - 2 * padding;
					image.setLayoutParams(params);

					StringBuilder sb1 = new StringBuilder();
					sb1.append(APIProtocol.MAP_URL).append("?id=")
							.append(item.realpath).append("&s=0").append("&w=")
							.append(200).append("&h=").append(200);
					finalBitmap.display(image, sb1.toString());
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext,
									ImageViewGestureUI.class);
							// The viewer receives the raw realpath rather than the sized 200 by
							// 200 URL.
							intent.putExtra("picUrl", item.realpath);
							mContext.startActivity(intent);

						}
					});
					mGridLayout.addView(image);
				}
				// Cancellation takes precedence in both branches. When successful, breakflag
				// separates a no-show from a completed or confirmed visit. When not successful,
				// auditflag chooses the wording. Example: finishflag 0, cancleflag 0, successflag
				// 0 and auditflag "audited" give 审核通过, which is shown in blue.
				String status;
	            if (event.data.finishflag == 1) {
	                if(event.data.cancleflag ==1){
	                    status = "挂号取消";
	                }else{
	                    if (event.data.successflag == 1) {
	                        if(event.data.breakflag == 1){
	                            status = "已爽约";
	                        }else{
	                            status = "就诊完毕";
	                        }
	                    } else {
	                        if(event.data.auditflag.equals("unaudit")){
	                            status = "审核拒绝";
	                        }else{
	                            status = "预约失败";
	                        }
	                       
	                       
	                    }
	                }
	                
	            } else {
	                if(event.data.cancleflag==1){
	                    status = "挂号取消";
	                }else{
	                    if (event.data.successflag == 1) {
	                        if(event.data.breakflag == 1){
	                            status = "已爽约";
	                        }else{
	                            status = "预约成功";
	                        }
	                        
	                    }else{
	                        if(event.data.auditflag.equals("audited")){
	                            status = "审核通过";
	                        }else if (event.data.auditflag.equals("unaudit")){
	                            status = "审核拒绝";
	                        }
	                        else{
	                            status = "正在审核";
	                        }
	                      
	                    }
	                }
	                
	            }
			
				// The colour follows the status wording: blue for the suffixes 成功, 完毕 and 通过,
				// orange for the prefix 正在, grey for everything else.
				if (status.endsWith("成功") || status.endsWith("完毕")
						|| status.endsWith("通过")) {
					statusTextView.setTextColor(Color.BLUE);

				} else if (status.startsWith("正在")) {
					statusTextView.setTextColor(0xffffa500);

				} else {
					statusTextView.setTextColor(0xffd7d7d7);
				}
				statusTextView.setText(status);
				String text="";
				// A cancleShowFlag of 1 leaves the button with empty text. Otherwise it offers
				// cancellation.
				if(event.data.cancleShowFlag==1){
				    text="";
                    title_right_tv.setText(text);//挂号成功按钮隐藏
                }else{
                    text="取消挂号";
                    title_right_tv.setText(text);
                }
				
				// When an oid is present, this overrides the choice above and makes the button
				// visible. Doctors see 开方, and other users get empty text.
				if(!TextUtil.isEmpty(oid)){
					title_right_tv.setVisibility(View.VISIBLE);
					if("doc".equals(VisitApp.getUserInfo().getType())){
						title_right_tv.setText("开方");
					}else{
						title_right_tv.setText("");
					}
				}
				// 获取医生的首诊图片
				mHttpExecutor.executeGetRequest(
						APIProtocol.DOC_LIST_MCASE_FIRST_IMG_URL + "?uid="
								+ mData.uid + "&docuid=" + mData.docuid,
						RegistrationFirstImgResponseBean.class, this, null);
				//获取问诊
				mHttpExecutor.executeGetRequest(
						APIProtocol.PATIENT_GH_SIGNAL_QUSTION_DETAIL + "?uid="
								+ mData.uid + "&mcaseid=" + mcaseid,
						VisitDetailResponseBean.class, this, null);

			} else {
				ToastFactory.showToast(this, event.statusText);
			}
		}
	}

	/**
	 * Fills the second grid with the doctor's first-visit images, using the same cell sizing and
	 * viewer behaviour as the case images.
	 */
	public void onEventMainThread(RegistrationFirstImgResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				// Clearing before the empty check means an empty list leaves the grid blank rather
				// than showing stale images.
				mGridLayout1.removeAllViews();
				if (!event.data.isEmpty()) {
					FinalBitmap finalBitmap = VisitApp.getInstance()
							.getFinalBitmap();
					for (final RegistrationFirstImgResponseBean.RegistrationFirstImgInternResponseBean item : event.data) {
						ImageView image = new ImageView(this);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						image.setPadding(padding, 0, padding, 0);

						GridLayout.LayoutParams params = new GridLayout.LayoutParams();
						params.width = width;
						params.height = width - 2 * padding;
						image.setLayoutParams(params);

						StringBuilder sb1 = new StringBuilder();
						sb1.append(APIProtocol.MAP_URL).append("?id=")
								.append(item.realpath).append("&s=0")
								.append("&w=").append(200).append("&h=")
								.append(200);
						finalBitmap.display(image, sb1.toString());
						image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										ImageViewGestureUI.class);
								intent.putExtra("picUrl", item.realpath);
								mContext.startActivity(intent);

							}
						});
						mGridLayout1.addView(image);
					}
				}
			} else {
				ToastFactory.showToast(this, event.statusText);
			}
		}
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
			// NewBaseResponseBean can answer other requests too, so only the cancellation URL is
			// acted on here.
			if (event.requestParams.url
					.equals(APIProtocol.PATIENT_CANCEL_GH_URL)) {
				if (event.status == 0) {
					ToastFactory.showToast(this, "取消挂号成功");
					// Re-fetching the detail redraws the status, title button and images after a
					// successful cancellation.
					mHttpExecutor.executeGetRequest(APIProtocol.PATIENT_GH_SIGNAL_DETAIL
		                    + "?mcaseid=" + mcaseid,
		                    NotiRegistrationSymptomInfoResponseBean.class, this, null);
				} else {
					ToastFactory.showToast(this, event.statusText);
				}
			}
		}
	}
	/**
	 * Finishes on any PlanSubmitResponseBean event, because unlike the other handlers it does not
	 * check posterClass.
	 */
	public void onEventMainThread(PlanSubmitResponseBean event) {
		finish();
	}
}
