/*
 * Lets the user fill in and submit a registration case for a doctor, identified by the docuid,
 * diskey, oid and reg_time_id intent extras. On creation it fires three GET requests: the intro
 * text, the question answers that are summarised into the description box, and the first-visit
 * images already stored on the server. Each reply comes back through an EventBus onEventMainThread
 * handler filtered by posterClass. Pictures from the camera or gallery go into one of two grids,
 * chosen by the tag set on the shared CameraDialog, and their paths are kept in filePaths or
 * filePaths1. Submitting uploads the case with filePaths; when no first-visit images existed, a
 * second upload of filePaths1 follows before the screen finishes and EndRegistrationEvent is
 * posted.
 */
package com.rennevan.visit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.bean.Result1;
import com.rennevan.visit.bean.ResultBean1;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.eventbus.SymptomSelectEvent;
import com.rennevan.visit.http.requestBean.ImgFirstRequestBean;
import com.rennevan.visit.http.requestBean.RegistrationInfoAddRequestBean;
import com.rennevan.visit.http.requestBean.SymptomListBean;
import com.rennevan.visit.http.requestBean.SymptomUnimListBean;
import com.rennevan.visit.http.responseBean.ImgFirstResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationFirstImgResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationSubmitIntroResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 编辑和新增挂号病例信息
 */
public class RegistrationInfoEditActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Dialog tag that routes a picked or taken picture to the case-image grid (mGridLayout /
	 * filePaths).
	 */
	private static final String TAG_IMG = "img";
	/**
	 * Both sizes are in dip and are converted to pixels in initViews.
	 */
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	/**
	 * Codes without the 1 suffix feed the case-image grid; codes ending in 1 feed the first-visit
	 * grid. onActivityResult switches on these values.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	private TextView descTv,titleTv;
	private CameraDialog cameraDialog;
	private TextView img_intro_tv;
	private int padding;
	private int space;
	private int width;
	/**
	 * Local paths of case images, uploaded together with the case; filePaths1 holds first-visit
	 * images, uploaded only after the case succeeds when isFirstGh is true.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private List<String> filePaths1 = new ArrayList<String>();
	// 图片
	private LinearLayout mCardContainer;
	private GridLayout mGridLayout;
	// 服用症状弹框
	private TextView mSymptomUnimTv;
	// 最不舒服症状
	private TextView mSymptomTv;
	private List<String> symptomCheckedList = new ArrayList<String>();
	EditText gmsEditText;
	EditText otherEditText;
	private RelativeLayout mSymptomLayout;
	private RelativeLayout mSymptomUnimLayout;
	/**
	 * Taken from the reg_time_id extra (0 if absent) and sent as docdisid on submit.
	 */
	private int mRegistrationTimeId;
	
	EditText mInputeEditText;
	
	ImageView mUploadImgeView;// 上传图
	
	ImageView imageAdd;
	/**
	 * imageFile is the file the camera writes into; it is set before the capture intent starts and
	 * read back in onActivityResult.
	 */
	String mFilePath;
	File imageFile;
	
	/**
	 * Created only when the server reports no first-visit images, so it stays null otherwise; the
	 * delete handler checks for that.
	 */
	ImageView imageAdd1;
	String mFilePath1;
	File imageFile1;
	
	/**
	 * Dialog tag that routes a picture to the first-visit grid (mGridLayout1 / filePaths1).
	 */
	private static final String TAG_IMG_FIRST = "img_first";
	
	/**
	 * Ids chosen in the flag 1 symptom screen; submit refuses to continue while this is empty.
	 * symptomUniIds holds the flag 2 choices and is not checked.
	 */
	private List<Integer> symptomIds = new ArrayList<Integer>();
	private List<Integer> symptomUniIds = new ArrayList<Integer>();
	
	/**
	 * Rebuilt from each question-list reply; submit requires at least one answered question here.
	 */
	private ResultBean1 mResultBean = new ResultBean1();//选中的答案
	
	/**
	 * Total number of questions in the last question-list reply.
	 */
	private int qusSize = 0;//问题总条数
	
	
	private GridLayout mGridLayout1;
	private LinearLayout mCardContainer1;
	private TextView mFirstImgTv;
	private TextView symptom_qus_tv;//病情描述
	private TextView first_img_intro_tv;
	private String docuid;
	private String diskey;
	private String oid;
	/**
	 * Counter appended to camera file names so that each capture in this instance gets its own
	 * file.
	 */
	private int PicNum;
	/**
	 * True once the first-image reply is an empty list; it makes first-visit images mandatory and
	 * triggers the second upload after the case is saved.
	 */
	private boolean isFirstGh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registration_info_edit, "编辑挂号信息");
		mRegistrationTimeId = getIntent().getIntExtra("reg_time_id", 0);
		docuid = getIntent().getStringExtra("docuid");
		diskey = getIntent().getStringExtra("diskey");
		oid = getIntent().getStringExtra("oid");
		// Restores the pending camera target, so a capture result that arrives after the activity
		// was recreated still finds its file.
		if (savedInstanceState != null && savedInstanceState.getString("image_file") != null) {
			imageFile = new File(savedInstanceState.getString("image_file"));
		}
		
		// Views and the grid sizes (width, padding) must exist before any reply handler runs,
		// because the handlers write into them.
		initViews();
		// The three requests are independent and their replies may arrive in any order.
		mHttpExecutor.executeGetRequest(APIProtocol.DOC_MCASE_DECRIPTION_URL, RegistrationSubmitIntroResponseBean.class, this, null);
		doGetQusList();
		getFirstImgs();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; only the path is saved.
		if (imageFile != null) {
			outState.putString("image_file", imageFile.getPath());
		}
	}
	
	public void onEventMainThread(VisitDetailResponseBean event) {
		// EventBus delivers to every subscriber, so replies are matched by the class that posted
		// the request.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				addQusidAnswer(event);
			} else {
				ToastFactory.showToast(this, event.statusText);
			}
		}
	}
	
	public void onEventMainThread(RegistrationSubmitIntroResponseBean bean) {
		if (bean.requestParams.posterClass == getClass()) {
			// The intro title and text are shown only when the server sets showflag to 1;
			// otherwise the layout defaults remain.
			if (bean.status == 0 && bean.data.showflag==1) {
				descTv.setText(bean.data.descs);
				titleTv.setText(bean.data.title);
			}
		}
	}
	
	

	public void onEventMainThread(RegistrationFirstImgResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// An empty list means a first registration. Only in that case is an add button
				// placed in the first-visit grid, so new first-visit images can be added only when
				// none exist yet.
				if(event.data.isEmpty()){
					isFirstGh = true;
					imageAdd1 = new ImageView(this);
					imageAdd1.setScaleType(ScaleType.CENTER_CROP);
					imageAdd1.setPadding(padding, 0, padding, 0);
					GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
					params1.width = width;
					// The cell is square minus the side padding; for example, width 280 with
					// padding 15 gives a height of 250.
					params1.height = width - padding * 2;
					imageAdd1.setLayoutParams(params1);
					imageAdd1.setImageResource(R.drawable.add_white);
					imageAdd1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// One dialog is shared by both add buttons. The tag set on each click
							// tells the album and camera handlers in onClick which grid the
							// picture belongs to.
							if (cameraDialog == null) {
								cameraDialog = new CameraDialog(
										RegistrationInfoEditActivity.this);
								cameraDialog.setTag(TAG_IMG_FIRST);
								cameraDialog
										.setPositiveButton(
												"",
												RegistrationInfoEditActivity.this);
							} else {
								cameraDialog.setTag(TAG_IMG_FIRST);
								cameraDialog.show();
							}
						}
					});
					mGridLayout1.addView(imageAdd1);
				}else{
					// Existing images are shown read-only from the server, with no add button.
					mFirstImgTv.setText("已上传照片集合");
					FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
					for (final RegistrationFirstImgResponseBean.RegistrationFirstImgInternResponseBean item : event.data) {
						ImageView imageView = new ImageView(this);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setPadding(padding, 0, padding, 0);
						GridLayout.LayoutParams params = new GridLayout.LayoutParams();
						params.width = width;
						params.height = width - padding * 2;
						imageView.setLayoutParams(params);
						
						StringBuilder sb = new StringBuilder();
						// Thumbnail URL of the form MAP_URL?id=<realpath>&s=0&w=200&h=200.
						sb.append(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
						finalBitmap.display(imageView, sb.toString());
						
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Opens the full image viewer with the server path of the tapped
								// image.
								Intent intent = new Intent(mContext, ImageViewGestureUI.class);
								intent.putExtra("picUrl", item.realpath);
								mContext.startActivity(intent);
							}
						});
						mGridLayout1.addView(imageView);
					}
				}
			} else {
				ToastFactory.showToast(this, event.statusText);
			}
		}
	}
	
	/**
	 * Rebuilds the answered-question list from the server reply and writes a numbered summary into
	 * the description box. Both lists are cleared first, so a repeated fetch replaces the old
	 * summary instead of appending to it.
	 */
	private void addQusidAnswer(VisitDetailResponseBean event) {
		mResultBean.result.clear();
		checkedIndexList.clear();
		StringBuilder sb;
		String contentTmp;
		
		int data_size = event.data.size();//总问题数
		qusSize = data_size;
		for (int i = 0; i < data_size; i++) {
			switch (event.data.get(i).qustype) {
			case 0:// 单选题
			case 1:// 多选题
				// A choice question counts as answered only if at least one option has selected ==
				// 1; the ids and texts of all selected options are collected.
				if (IsExistSelect(event.data.get(i).options)) {
					int options_size = event.data.get(i).options.size();
					Result1 temp = new Result1();
					temp.qusid = event.data.get(i).id;
					temp.quscont = event.data.get(i).quscont;
					for (int j = 0; j < options_size; j++) {
						if (event.data.get(i).options.get(j).selected == 1) {
							temp.optid.add(event.data.get(i).options.get(j).id);
							temp.optcontent
									.add(event.data.get(i).options.get(j).content);
						}
					}
					mResultBean.result.add(temp);
					checkedIndexList.add(i);// 把已选题索引保存
				}
				break;
			// Free-text questions are never counted as answered.
			case 2:// 问答
				break;
			case 3:// 日期
				Result1 temp1 = new Result1();
				temp1.quscont = event.data.get(i).quscont;
				// A date question counts only when stime is positive and is shown in
				// year-month-day form.
				if (event.data.get(i).stime > 0) {
					contentTmp = DateUtil.getDateYMD(event.data.get(i).stime);
					temp1.optcontent.add(contentTmp);
					mResultBean.result.add(temp1);
					checkedIndexList.add(i);
				}
				break;
			case 4:// 时间段
				// A range question counts only when both ends are positive. If just one end is
				// set, temp2 is built but not added.
				if(event.data.get(i).mstime==0 && event.data.get(i).metime==0){
					break;
				}
				Result1 temp2 = new Result1();
				temp2.quscont = event.data.get(i).quscont;
				if (event.data.get(i).mstime > 0 && event.data.get(i).metime >0) {
					sb = new StringBuilder();
					sb.append(DateUtil.getDateYMD(event.data.get(i).mstime)).append("到").append(DateUtil.getDateYMD(event.data.get(i).metime));
					temp2.optcontent.add(sb.toString());
					checkedIndexList.add(i);
					mResultBean.result.add(temp2);
				}
				break;
			default:
				break;
			}
		}
		
		List<Result1> result = mResultBean.result;
		// Summary of answered versus total questions, e.g. 2 answered out of 5.
		symptom_qus_tv.setText(new StringBuilder().append("已做").append(result.size()).append("题").append(",").append("一共").append(data_size).append("题").toString());
		sb = new StringBuilder();
		for(int index=0;index<result.size();index++){
			Result1 r = result.get(index);
			// Numbering uses the question's original position, not its place in result; with
			// checkedIndexList [0,2] the lines start with 1. and 3.
			sb.append(checkedIndexList.get(index)+1).append(".");
			sb.append(r.quscont).append(":");
			StringBuilder sb1 = new StringBuilder();
			for (String str : r.optcontent) {
				sb1.append(str).append(",");
			}
			contentTmp = sb1.toString();
			// Drops the trailing comma, e.g. "A,B," becomes "A,B"; an empty option list leaves "".
			if(contentTmp.contains(",")){
				contentTmp = contentTmp.substring(0,contentTmp.lastIndexOf(","));
			}
			sb.append(contentTmp).append("\n");
		}
		String descString = sb.toString();
		// Removes the final newline so the text ends on the last answer.
		if(descString.contains("\n")){
			descString = descString.substring(0,descString.lastIndexOf("\n"));
		}
		
		mInputeEditText.setText(descString);
	}
	
	/**
	 * Returns true at the first option with selected == 1; an empty list gives false.
	 */
	private boolean IsExistSelect(List<QusBean.Options> options) {
		for (QusBean.Options tmp : options) {
			if (tmp.selected == 1)
				return true;
		}
		return false;
	}
	
	/**
	 * The reply arrives as VisitDetailResponseBean and is handled by addQusidAnswer. The same call
	 * is repeated after the "OK" string event.
	 */
	private void doGetQusList() {
		StringBuilder sb = new StringBuilder(APIProtocol.PATIENT_GH_QUSTION_LIST);
		sb.append("?uid=").append(VisitApp.getUserInfo().getUid()).append("&docuid=").append(docuid).append("&diskey=").append(diskey);

		mHttpExecutor.executeGetRequest(sb.toString(), VisitDetailResponseBean.class, RegistrationInfoEditActivity.this, null);
	}
	
	
	/**
	 * Lists first-visit images for this user and doctor; an empty reply makes this a first
	 * registration.
	 */
	private void getFirstImgs() {
		StringBuilder sb = new StringBuilder(APIProtocol.DOC_LIST_MCASE_FIRST_IMG_URL);
		sb.append("?uid=").append(VisitApp.getUserInfo().getUid()).append("&docuid=").append(docuid);

		mHttpExecutor.executeGetRequest(sb.toString(), RegistrationFirstImgResponseBean.class, RegistrationInfoEditActivity.this, null);
	}
	

	private void initViews() {
		descTv = (TextView) findViewById(R.id.tv_desc_intro);
		titleTv = (TextView) findViewById(R.id.tv_title_intro);
		
		mInputeEditText = (EditText)findViewById(R.id.registration_desc_et);
		mInputeEditText.setOnClickListener(this);
		
		gmsEditText = (EditText) findViewById(R.id.gms_desc_et);
		gmsEditText.setOnClickListener(this);
		
		otherEditText = (EditText) findViewById(R.id.other_desc_et);
		otherEditText.setOnClickListener(this);
		
		first_img_intro_tv = (TextView) findViewById(R.id.first_img_intro_tv);
		first_img_intro_tv.setOnClickListener(this);
		
		img_intro_tv = (TextView) findViewById(R.id.img_intro_tv);
		img_intro_tv.setOnClickListener(this);
		
		symptom_qus_tv = (TextView) findViewById(R.id.symptom_qus_tv);
		mFirstImgTv = (TextView) findViewById(R.id.first_img_tv);
		
		title_right_tv.setText("提交");
		title_right_tv.setOnClickListener(this);
		
		mSymptomLayout = (RelativeLayout) findViewById(R.id.symptom_layout);
		mSymptomLayout.setOnClickListener(this);
		mSymptomTv = (TextView) findViewById(R.id.symptom_tv);
		
		mSymptomUnimLayout = (RelativeLayout) findViewById(R.id.symptom_unim_layout);
		mSymptomUnimLayout.setOnClickListener(this);
		mSymptomUnimTv = (TextView) findViewById(R.id.symptom_unim_tv);
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
		mGridLayout = (GridLayout)         findViewById(R.id.grid_layout);
		// Column width: (screenWidth - space * (columns + 1)) / columns. For example 1080 px,
		// space 60 and 3 columns gives (1080 - 240) / 3 = 280.
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		mGridLayout.removeAllViews();
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		mCardContainer.setPadding(space, space, space, space);
		mGridLayout.setDefaultGap(space);
		
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		width = (mWidth - (space * (mGridLayout.getColumnCount() + 1)))
				/ mGridLayout.getColumnCount();
		
		// The add button is kept as the last child of mGridLayout; every insert or delete puts it
		// back at the end.
		imageAdd = new ImageView(this);
		imageAdd.setScaleType(ScaleType.CENTER_CROP);
		imageAdd.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
		params1.width = width;
		params1.height = width - padding * 2;
		imageAdd.setLayoutParams(params1);
		imageAdd.setImageResource(R.drawable.add_white);
		imageAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(
							RegistrationInfoEditActivity.this);
					cameraDialog.setTag(TAG_IMG);
					cameraDialog.setPositiveButton("",
							RegistrationInfoEditActivity.this);
				} else {
					cameraDialog.setTag(TAG_IMG);
					cameraDialog.show();
				}
			}
		});
		mGridLayout.addView(imageAdd);
		
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		// The first-visit grid starts empty and is filled when the first-image reply arrives.
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);
	
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.first_img_intro_tv) {
			Intent intent4 = new Intent(this,DescIntroActivity.class);
			// fdes and sdes tell DescIntroActivity which of the two intros to show.
			intent4.putExtra("fdes",1);
			intent4.putExtra("sdes",0);
			startActivity(intent4);
		} else if (id == R.id.img_intro_tv) {
			Intent intent5 = new Intent(this,DescIntroActivity.class);
			intent5.putExtra("fdes",0);
			intent5.putExtra("sdes",1);
			startActivity(intent5);
		} else if (id == R.id.registration_desc_et) {
			// Tapping the description box opens the question screen rather than editing text here;
			// the summary is refreshed by the "OK" string event.
			Intent intent3 = new Intent(this,RegistrationSymptomQusActivity.class);
			intent3.putExtra("docuid",docuid);
			intent3.putExtra("diskey",diskey);
			startActivity(intent3);
		} else if (id == R.id.symptom_layout) {
			Intent intent = new Intent(this, SymptomPositionSelectActivity.class);
			// The flag is echoed back in SymptomSelectEvent and decides which symptom list is
			// replaced.
			intent.putExtra("flag", 1);
			startActivity(intent);
		} else if (id == R.id.symptom_unim_layout) {
			Intent intent1 = new Intent(this, SymptomPositionSelectActivity.class);
			intent1.putExtra("flag", 2);
			startActivity(intent1);
		} else if (id == R.id.tv_ablum) {// 图片
			cameraDialog.dismiss();
			selectPhotoFromGallery(cameraDialog.getTag());
		} else if (id == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture(cameraDialog.getTag());
		} else if (id == R.id.tv_cancel) {
			cameraDialog.dismiss();
		} else if (id == R.id.title_right_tv) {
			// Checks run in this order: description text, answered questions, first-visit images
			// when isFirstGh is true, then chosen symptoms. The first failure shows a toast and
			// stops the submit.
			String content = mInputeEditText.getText().toString().trim();//病情描述
			String gmsContent = gmsEditText.getText().toString().trim();//过敏病史
			String otherContent = otherEditText.getText().toString().trim();// 其他描述
			
			if (TextUtils.isEmpty(content)) {
				ToastFactory.showToast(this, "病情描述不能为空");
				return;
			} else {
				if(mResultBean.result.isEmpty()){
					ToastFactory.showToast(this, "请填写病情描述");
					return;
				}
				if(isFirstGh && filePaths1.isEmpty()){
					ToastFactory.showToast(this, "第一次挂号,请上传图片");
					return;
				}
			}
			if(symptomIds.isEmpty()){
				ToastFactory.showToast(this, "请选择当前的病症");
				return;
			}
			
			RegistrationInfoAddRequestBean bean = new RegistrationInfoAddRequestBean();
			bean.docdisid = mRegistrationTimeId;
			bean.diskey = diskey;
			bean.docuid = docuid;
			bean.allergy = gmsContent;
			bean.oinfo = otherContent;
			
			//选择最不舒服病症
			SymptomListBean listBean =  new SymptomListBean();
			listBean.symptom = symptomIds;
			Gson gson = new Gson();
			// Both symptom id lists are sent as JSON wrapped in Base64; the unim list may be
			// empty.
			bean.symptom = Base64.encodeToString(gson.toJson(listBean).getBytes(), Base64.DEFAULT);
			
			//选择服用中药时间无法解释病症
			SymptomUnimListBean uniBean =  new SymptomUnimListBean();
			uniBean.unimsymptom = symptomUniIds;
			bean.unimsymptom = Base64.encodeToString(gson.toJson(uniBean).getBytes(), Base64.DEFAULT);
			
			// Only case images go with this request; first-visit images are uploaded after it
			// succeeds.
			List<File> files = new ArrayList<File>();
			if (!filePaths.isEmpty()) {
				for (String path : filePaths) {
					files.add(new File(path));
				}
			}
			// With no oid the case goes to DOC_ADD_MCASE; otherwise oid is set and DOC_PTADD_MCASE
			// is used. The reply handler accepts both URLs.
			if(TextUtils.isEmpty(oid)){
				mHttpExecutor.executeUploadRequest(
						APIProtocol.DOC_ADD_MCASE, bean, files,
						NewBaseResponseBean.class,
						RegistrationInfoEditActivity.this, null);
			}else{
				bean.oid = oid;
				mHttpExecutor.executeUploadRequest(
						APIProtocol.DOC_PTADD_MCASE, bean, files,
						NewBaseResponseBean.class,
						RegistrationInfoEditActivity.this, null);
			}
		}
	}

	/**
	 * The tag decides the request code; a tag matching neither constant starts nothing.
	 */
	private void selectPhotoFromGallery(String tag) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		if (tag.equals(TAG_IMG_FIRST)) {
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
		} else if (tag.equals(TAG_IMG)) {
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
		}
	}
	
	private void takingPicture(String tag) {
		// Without mounted external storage nothing starts and no message is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			StringBuilder sb = new StringBuilder();
			// File name is IMAGE_NAME1 plus the counter plus .jpg; the counter goes up after each
			// use, e.g. 0 then 1.
			String picName = sb.append(Constants.IMAGE_NAME1).append(PicNum++).append(".jpg").toString();
			// Kept in a field because the capture intent writes to EXTRA_OUTPUT, and the result
			// handler reads the picture from this file.
			imageFile = new File(dir, picName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			if (tag.equals(TAG_IMG_FIRST)) {
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
			} else if (tag.equals(TAG_IMG)) {
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks add nothing to the paths or grids.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				// Camera results take their path from imageFile set in takingPicture, not from the
				// returned intent.
				mFilePath = imageFile.getPath();
				filePaths.add(mFilePath);
				Bitmap mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView(mBitmap);
				break;
			case REQUEST_CODE_SELECT_PICTURE:
				// Gallery results are resolved from the URI to a file path; an empty path adds
				// nothing.
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						mBitmap = null;
						String path = AppUtil.handleSelectedPictureAndGetPath(
								uri, getApplicationContext());
						if (!TextUtils.isEmpty(path)) {
							mBitmap = AppUtil.handleTakePicture(path);
							mFilePath = path;
							filePaths.add(mFilePath);
							addUploadView(mBitmap);
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE1:
				// Same as the camera case above, but into filePaths1 and the first-visit grid.
				mFilePath1 = imageFile.getPath();
				filePaths1.add(mFilePath1);
				Bitmap mBitmap1 = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView1(mBitmap1);
				break;
			case REQUEST_CODE_SELECT_PICTURE1:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						mBitmap = null;
						String path = AppUtil.handleSelectedPictureAndGetPath(
								uri, getApplicationContext());
						if (!TextUtils.isEmpty(path)) {
							mBitmap = AppUtil.handleTakePicture(path);
							mFilePath1 = path;
							filePaths1.add(mFilePath1);
							addUploadView1(mBitmap);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds one case-image thumbnail before the add button. mFilePath must be set just before the
	 * call, because it becomes the view tag that the delete event matches.
	 */
	private void addUploadView(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistrationInfoEditActivity.this,
						ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				intent.putExtra("needdelete", true);
				startActivity(intent);
			}
		});
		// Removing and re-adding imageAdd keeps the add button last.
		mGridLayout.removeView(imageAdd);
		mGridLayout.addView(image);
		mGridLayout.addView(imageAdd);
	}
	
	/**
	 * First-visit counterpart of addUploadView, tagged with mFilePath1 and inserted before
	 * imageAdd1.
	 */
	private void addUploadView1(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath1);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistrationInfoEditActivity.this,
						ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				intent.putExtra("needdelete", true);
				startActivity(intent);
			}
		});
		mGridLayout1.removeView(imageAdd1);
		mGridLayout1.addView(image);
		mGridLayout1.addView(imageAdd1);
	}
	
	/**
	 * Removes the thumbnail whose tag equals the deleted path from each grid, together with that
	 * path's first occurrence in the matching list. Both grids are searched, so one event can
	 * clear a match in each.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			int i;
			for (i = 0; i <mGridLayout.getChildCount();i++) {
				View view = mGridLayout.getChildAt(i);
				if (event.filePath.equals(view
						.getTag())) {
					mGridLayout.removeView(view);
					filePaths.remove(event.filePath);
					break;
				}
			}
			// Moving the add button back to the end keeps it after the remaining thumbnails.
			mGridLayout.removeView(imageAdd);
			mGridLayout.addView(imageAdd);
			
			for (i = 0; i <  mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(view
						.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// imageAdd1 is null when the server already had first-visit images.
			if (imageAdd1 != null) {
				mGridLayout1.removeView(imageAdd1);
				mGridLayout1.addView(imageAdd1);
			}
		}
	}
	
	
	
	
	
	public void onEventMainThread(NewBaseResponseBean event) {
		// Replies are also matched on URL, so only the two case-submit requests are handled here.
		if (event != null && event.requestParams.posterClass == getClass() && (event.requestParams.url.equals(APIProtocol.DOC_ADD_MCASE) || event.requestParams.url.equals(APIProtocol.DOC_PTADD_MCASE))) {
				if (event.status == 0) {
					// A repeat registration is finished at this point. A first registration still
					// has to upload filePaths1, and finishing waits for ImgFirstResponseBean.
					if(!isFirstGh){
						ToastFactory.showToast(this, "提交病例成功");
						EventBus.getDefault().post(new EndRegistrationEvent());
						finish();
					}else{
						//如果是第一次问诊,就去提交第一次问诊图片
				        ImgFirstRequestBean request = new ImgFirstRequestBean();
						request.uid = VisitApp.getUserInfo().getUid();
						request.docuid = docuid;
					    
						List<File> files = new ArrayList<File>();
						if (!filePaths1.isEmpty()) {
							for (String path : filePaths1) {
								files.add(new File(path));
							}
						}
						mHttpExecutor.executeUploadRequest(
								APIProtocol.DOC_ADD_MCASE_FIRST_IMG_URL, request, files,
								ImgFirstResponseBean.class,
								RegistrationInfoEditActivity.this, null);
					}
				} else {
					ToastFactory.showToast(this, event.statusText);
				}
		}
	}
	
	
	
	
	/**
	 * 提交第一次图片回来后
	 * @param event
	 */
	public void onEventMainThread(ImgFirstResponseBean event) {
		// Last step of a first registration: on success it posts EndRegistrationEvent and closes,
		// as the direct path does.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				ToastFactory.showToast(this, "提交病例成功");
				EventBus.getDefault().post(new EndRegistrationEvent());
				finish();
			} else {
				ToastFactory.showToast(this, event.statusText);
			}
		}
	}
	
	/**
	 * 接收病症选择回来的信息
	 * @param event
	 */
	public void onEventMainThread(SymptomSelectEvent event) {
		// An empty selection is ignored, so the previous choice and text stay in place.
		if(!event.list.isEmpty()){
			switch (event.flag) {
			case 1:
				// Names are joined with commas, e.g. ["a","b"] gives "a,b", and the ids replace
				// the previous list.
				String str = "";
				int size = event.list.size();
				symptomIds.clear();
				for(int i=0;i<size;i++){
					str+=event.list.get(i).sname+",";
					symptomIds.add(event.list.get(i).id);
				}
				if(!TextUtils.isEmpty(str)){
					str = str.substring(0,str.lastIndexOf(","));
				}
				
				mSymptomTv.setText(str);
				break;
			case 2:
				String str1 = "";
				int size1 = event.list.size();
				symptomUniIds.clear();
				for(int i=0;i<size1;i++){
					str1+=event.list.get(i).sname+",";
					symptomUniIds.add(event.list.get(i).id);
				}
				if(!TextUtils.isEmpty(str1)){
					str1 = str1.substring(0,str1.lastIndexOf(","));
				}
				mSymptomUnimTv.setText(str1);
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Parallel to mResultBean.result: entry k holds the question position of result k, used for
	 * numbering the summary.
	 */
	private List<Integer> checkedIndexList = new ArrayList<Integer>();
	/**
	 * The string "OK" clears the description and fetches the answers again; any other string is
	 * ignored.
	 */
	public void onEventMainThread(String event) {
		if(event.equals("OK")){
			mInputeEditText.setText("");
			doGetQusList();
		}	
	}
	
}
