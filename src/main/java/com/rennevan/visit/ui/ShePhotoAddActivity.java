/*
 * Shows and edits the photo set of one record, identified by the mdetailid extra. Grid 1 holds
 * images already on the server plus photos picked or taken here, and grid 2 holds a fixed set of
 * sample images. onCreate builds the views and then requests the existing images, whose EventBus
 * response fills existRealPaths and grid 1. Gallery or camera results add local paths to
 * filePaths1 and thumbnails to grid 1. Delete events from the viewer screens remove the tagged
 * view and its list entry. Saving uploads the local files with a Base64 JSON of the kept server
 * ids, and a successful reply closes the screen and posts ModifyQueBlEvent.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQueBlEvent;
import com.rennevan.visit.http.requestBean.BlPhotoSaveRequestBean;
import com.rennevan.visit.http.requestBean.SheAddInviteRequestBean;
import com.rennevan.visit.http.requestBean.SsImageSubmitBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean.SheImgGetListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;
import com.rennevan.visit.widget.gridlayout.GridLayout.LayoutParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShePhotoAddActivity extends BaseActivity implements
		OnClickListener {
	private CameraDialog cameraDialog;
	private TextView tv_mark;
	private Button btn_next, btn_previous;
	/**
	 * Local file paths of photos picked or taken in this screen; on save each becomes an uploaded
	 * File, and DeleteLocalFileEvent removes entries.
	 */
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Holds the add button when adding is allowed, then server and local thumbnails; each
	 * thumbnail is tagged with its id or path so the delete handlers can find it.
	 */
	private GridLayout mGridLayout1;// 9宫图
	ImageView imageAdd1;// 添加图片

	ImageView mUploadImgeView;
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;// 来自于相册
	/**
	 * Path of the most recent pick or capture; addUploadView1 tags the new view with it, so it
	 * must be set before that call.
	 */
	String mFilePath1;
	/**
	 * Counter in camera file names; it starts at 0 for every new activity instance.
	 */
	private int PicNum;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;// 来自于相机
	/**
	 * Camera output target; it is saved in onSaveInstanceState and restored in onCreate so the
	 * camera result can still be read after the activity is recreated.
	 */
	File imageFile;// 拍照图片的存储文件
	private int padding;
	private TextView title_tv1;

	private GridLayout mGridLayout2;// 9宫图
	/**
	 * Read from the intent, and set to true once an invite request succeeds.
	 */
	private boolean isInvite;
	// 图片之间的间距 dp
	private static final int GRID_SPACE_DIP = 20;
	private LinearLayout mCardContainer1;
	private int space;
	private int width;
	private LinearLayout mCardContainer2;
	private int mdetailid;
	private static final int GRID_PADDING_DIP = 5;

	/**
	 * Server ids of images kept for this record: refilled from the list response, reduced by
	 * DeletePicEvent, and sent as erealpaths on save.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	/**
	 * Fixed ids shown in the sample grid; filled in onCreate before initViews reads them.
	 */
	private List<String> existRealPaths1 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_she_add, "舌苔照片");
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}

		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		isInvite = getIntent().getBooleanExtra("invite", false);
		existRealPaths1.add("129860a7a866c21c75f94e61a5829800");
		existRealPaths1.add("c888dc68ec309da6f944d2214ea26c6b");
		existRealPaths1.add("05fd480d40b1490681f88f9af1dfaf2a");
		existRealPaths1.add("ac324470ceca0853aad49f3f5ba0e6b4");
		// initViews reads isInvite and existRealPaths1, so both are set first.
		initViews();

		getSsImageContent();
	}

	public void onEventMainThread(SheImgGetListResponseBean event) {
		// Responses of this type from other screens share the bus; the posterClass check keeps
		// only requests made by this activity.
		if (event == null || event.requestParams.posterClass != getClass())
			return;
		if (event.status != 0) {
			ToastFactory.showToast(this, event.statusText);
		} else {
			if (!event.data.isEmpty()) {
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				// The id list is rebuilt from this response, and new views are appended after
				// whatever grid 1 already holds.
				existRealPaths.clear();
				for (final SheImgGetListInternalResponseBean item : event.data) {
					existRealPaths.add(item.realpath);
					ImageView image = new ImageView(this);
					image.setScaleType(ScaleType.FIT_XY);

					image.setPadding(padding, 0, padding, 0);

					LayoutParams params = new LayoutParams();
					params.width = width;
					// Height is the width minus both side paddings, so the drawable area is
					// square; for example width 280 and padding 15 give a 250 by 250 area.
					params.height = width - padding * 2;
					
					image.setLayoutParams(params);
					image.setTag(item.realpath);
					StringBuilder sb = new StringBuilder();
				sb.append(APIProtocol.MAP_URL)
				.append("?id=").append(item.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
				finalBitmap.display(image, sb.toString());
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ShePhotoAddActivity.this.mContext,
								ImageViewGestureUI.class);
						intent.putExtra("picUrl", item.realpath);
						// Only a "doc" user gets the delete option in the viewer for server
						// images.
						if ("doc".equals(VisitApp.getUserInfo().getType())) {
							intent.putExtra("needdelete", true);
						} else {
							intent.putExtra("needdelete", false);
						}
						ShePhotoAddActivity.this.mContext.startActivity(intent);
					}
				});

				mGridLayout1.addView(image);
			}
			}
		}
	}

	/**
	 * GET with the record id as a query parameter; the reply arrives in
	 * onEventMainThread(SheImgGetListResponseBean).
	 */
	private void getSsImageContent() {
		mHttpExecutor
				.executeGetRequest(
						APIProtocol.TEAM_DOC_BL_SHEALL_GET_URL + "?mdetailid="
								+ mdetailid, SheImgGetListResponseBean.class,
						this, null);

	}

	private void initViews() {
		Resources r = getResources();
		int mWidth = r.getDisplayMetrics().widthPixels;

		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);

		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Splits the screen width into equal columns after one gap per column plus one; for
		// example 1080 px, a 60 px gap and 3 columns give (1080 - 240) / 3 = 280.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
		LayoutParams params1 = new LayoutParams();
		params1.width = width;
		params1.height = width - padding * 2;
		mGridLayout1.removeAllViews();

		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		// 添加
		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);

		imageAdd1.setLayoutParams(params1);
		imageAdd1.setImageResource(R.drawable.add_white);

		imageAdd1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created once, with its buttons routed to this activity's onClick;
				// the else branch shows the existing instance.
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(ShePhotoAddActivity.this);
					cameraDialog.setPositiveButton("", ShePhotoAddActivity.this);
				} else {
					cameraDialog.show();
				}
			}
		});
		
		title_tv1 = (TextView) findViewById(R.id.title_tv1);
		title_tv1 = (TextView) findViewById(R.id.title_tv1);
		// Adding is allowed for a "doc" user, or a "pat" user who has been invited; otherwise the
		// title switches to the list label.
		if ("doc".equals(VisitApp.getUserInfo().getType())
				|| ("pat".equals(VisitApp.getUserInfo().getType()) && isInvite)) {
			mGridLayout1.addView(imageAdd1);
		}else{
			title_tv1.setText("舌顶和舌底彩色照片列表");
		}
		tv_mark = (TextView) findViewById(R.id.tv_mark);

		tv_mark.setVisibility(View.GONE);

		btn_next = (Button) findViewById(R.id.btn_next);

		// The button stays hidden, but its enabled state and label still follow isInvite, and the
		// invite response updates them.
		btn_next.setVisibility(View.GONE);
		btn_next.setEnabled(!isInvite);
		btn_next.setText(isInvite ? "已邀请患者上传舌苔照片" : "邀请患者上传舌苔照片");
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SheAddInviteRequestBean sheAddInviteRequestBean = new SheAddInviteRequestBean();
				sheAddInviteRequestBean.mdetailid = mdetailid;
				mHttpExecutor.executePostRequest(
						APIProtocol.TEAM_DOC_INVITEPAT_BL_SHE_ADD_URL, sheAddInviteRequestBean,
						NewBaseResponseBean.class,
						ShePhotoAddActivity.this, null);
			}
		});

		btn_previous = (Button) findViewById(R.id.btn_previous);

		btn_previous.setVisibility(View.GONE);

		title_right_tv.setOnClickListener(this);
		if ("doc".equals(VisitApp.getUserInfo().getType())
				|| ("pat".equals(VisitApp.getUserInfo().getType()) && isInvite)) {
			//医生还是患者且邀请了才显示保存按钮
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setText("保存");
		} else {
			title_right_tv.setVisibility(View.GONE);
		}
		// This listener replaces the one set above, so a title click goes straight to savePicture.
		title_right_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePicture();
			}
		});
		
		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
		
		// This local spacing of 1 dp applies only to the sample grid; the field space keeps the 20
		// dp used by grid 1.
		int space = DensityUtil.dip2px(ShePhotoAddActivity.this, 1);
		mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);
		
		// Same column formula as grid 1, but with the 1 dp gap.
		int itemWidth = (mWidth - (mGridLayout2.getColumnCount() + 1) * space)
				/ mGridLayout2.getColumnCount();
		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		for (final String item : existRealPaths1) {
			ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);

			image.setPadding(padding, 0, padding, 0);

			LayoutParams params = new LayoutParams();
			params.width = itemWidth;
			params.height = itemWidth - padding * 2;

			image.setLayoutParams(params);
			image.setTag(item);
			StringBuilder sb = new StringBuilder();
			sb.append(APIProtocol.MAP_URL)
			.append("?id=").append(item).append("&s=0&w=").append(150).append("&h=").append(150);
			finalBitmap.display(image, sb.toString());

			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							ShePhotoAddActivity.this.mContext,
							ImageViewGestureUI.class);
					intent.putExtra("picUrl", item);
					// For sample images, the delete option follows the same rule as adding.
					if ("doc".equals(VisitApp.getUserInfo().getType())
							|| ("pat".equals(VisitApp.getUserInfo().getType()) && isInvite)) {
						intent.putExtra("needdelete", true);
					} else {
						intent.putExtra("needdelete", false);
					}
					ShePhotoAddActivity.this.mContext.startActivity(intent);
				}
			});

			mGridLayout2.addView(image);
		}

	// The intro block and sample grid appear only under the adding rule.
	if(!"doc".equals(VisitApp.getUserInfo().getType())
					&& !("pat".equals(VisitApp.getUserInfo().getType()) && isInvite)) {
			findViewById(R.id.intro_ll).setVisibility(View.GONE);
			findViewById(R.id.cardContainer2).setVisibility(View.GONE);
		}else{
			findViewById(R.id.intro_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.cardContainer2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the dialog's gallery, camera and cancel buttons, and the title save when it is
		// routed here.
		switch (v.getId()) {

			// 从相册选择
			case R.id.tv_ablum:
				cameraDialog.dismiss();
				String tag1 = cameraDialog.getTag();
				selectPhotoFromGallery(tag1);
				break;
			// 相机
			case R.id.tv_camera:
				cameraDialog.dismiss();
				String tag2 = cameraDialog.getTag();
				takingPicture(tag2);
				break;
			// 取消
			case R.id.tv_cancel:
				cameraDialog.dismiss();

				break;
			case R.id.title_right_tv://保存
				savePicture();
				break;
		}
	}

	private void savePicture() {
		// Needs at least one kept server image or one local file; with both lists empty it only
		// shows a toast, so no request goes out.
		if (!existRealPaths.isEmpty() || !filePaths1.isEmpty()) {
			List<File> files = new ArrayList<File>();
			if (!filePaths1.isEmpty()) {
				for (String p1 : filePaths1) {
					files.add(new File(p1));
				}
			}
			SsImageSubmitBean ssImageSubmitBean = new SsImageSubmitBean();
			// The kept ids go out as JSON, Base64-encoded, with the local files attached; the
			// reply is matched by URL in onEventMainThread(NewBaseResponseBean).
			ssImageSubmitBean.erealpaths = existRealPaths;
			Gson gson = new Gson();
			String json = gson.toJson(ssImageSubmitBean);
			BlPhotoSaveRequestBean blPhotoSaveRequestBean = new BlPhotoSaveRequestBean();
			blPhotoSaveRequestBean.erealpaths = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
			blPhotoSaveRequestBean.mdetailid = mdetailid;
			mHttpExecutor.executeUploadRequest(
					APIProtocol.TEAM_DOC_BL_SHE_ADD_URL,
					blPhotoSaveRequestBean, files,
					NewBaseResponseBean.class,ShePhotoAddActivity.this,null);
		}else{
			ToastFactory.showToast(getApplicationContext(), "请选择照片");
		}
	}

	private void selectPhotoFromGallery(String tag1) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		// The picked image comes back in onActivityResult under REQUEST_CODE_SELECT_PICTURE1.
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	private void takingPicture(String tag1) {
		// Nothing happens unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File imageDire = new File(Constants.IMAGE_PATH);
			if (!imageDire.exists()) {
				imageDire.mkdirs();
			}
			// For example, the first capture in a new instance is named IMAGE_NAME1 + "0.jpg".
			String name = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";

			// 定义uri
			imageFile = new File(imageDire, name);
			Uri imageUri = Uri.fromFile(imageFile);
			// 开启照相机
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to this file URI, so the result reads it from imageFile
			// rather than from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Bitmap mBitmap = null;
			String path;
			Uri uri = null;
			switch (requestCode) {
				case REQUEST_CODE_SELECT_PICTURE1:
					if (data != null) {
						uri = data.getData();
						if (uri != null) {
							// The URI is resolved to a file path; an empty path adds nothing.
							path = AppUtil.handleSelectedPictureAndGetPath(uri,
									getApplicationContext());
							if (!TextUtils.isEmpty(path)) {
								// 加载所需显示的图片bitmap
								mBitmap = AppUtil.handleTakePicture(path);
								mFilePath1 = path;
								filePaths1.add(mFilePath1);
								addUploadView1(mBitmap);
							}
						}
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE1:
					// Relies on imageFile set in takingPicture or restored in onCreate.
					mFilePath1 = imageFile.getPath();
					filePaths1.add(mFilePath1);
					mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
					addUploadView1(mBitmap);
					break;
			}
		}
	}
	/**
	 * Adds one local thumbnail to grid 1, sized like the server ones. A click opens the local
	 * viewer with the path read from the view's tag, and only a "doc" user gets the delete option.
	 */
	private void addUploadView1(final Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);

		image.setPadding(padding, 0, padding, 0);

		LayoutParams params = new LayoutParams();
		params.width = width;
		params.height = width - padding * 2;

		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath1);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShePhotoAddActivity.this,
						ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String)v.getTag());
				if ("doc".equals(VisitApp.getUserInfo().getType())) {
					intent.putExtra("needdelete", true);
				} else {
					intent.putExtra("needdelete", false);
				}
				ShePhotoAddActivity.this.startActivity(intent);
			}
		});

		mGridLayout1.addView(image);
	}

	/**
	 * Removes the first grid 1 child tagged with the deleted path, along with that path in
	 * filePaths1. If the add button has no parent, it is appended at the end.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View childView = mGridLayout1.getChildAt(i);
				if(event.filePath.equals(childView.getTag())){
					mGridLayout1.removeView(childView);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			if (imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}
		}
	}
	/**
	 * Removes the first grid 1 child tagged with the deleted server id and drops that id from
	 * existRealPaths, so a later save omits it.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View childView = mGridLayout1.getChildAt(i);
				if(event.realPath.equals(childView.getTag())){
					mGridLayout1.removeView(childView);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}
	/**
	 * Asks for confirmation, then dismisses the dialog before saving; exceptions while building
	 * the dialog are printed.
	 */
	private void showSaveConfirmDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认保存？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							savePicture();
						}
					});

			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn,
					new View.OnClickListener() {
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
	 * One handler serves both the invite and the save requests, told apart by request URL; a
	 * non-zero status is ignored here.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass())
			return;
		if (event.status == 0) {
			if (APIProtocol.TEAM_DOC_INVITEPAT_BL_SHE_ADD_URL.equals(event.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "邀请成功！");
				// After a successful invite, the button is disabled and relabelled to show the
				// invite was sent.
				isInvite = true;
				btn_next.setEnabled(!isInvite);
				btn_next.setText(isInvite ? "已邀请患者上传舌苔照片" : "邀请患者上传舌苔照片");
			}else if (APIProtocol.TEAM_DOC_BL_SHE_ADD_URL.equals(event.requestParams.url)) {
				ToastFactory.showToast(getApplicationContext(), "添加成功");
				// The screen closes first, then ModifyQueBlEvent is posted on the default bus.
				finish();
				EventBus.getDefault().post(new ModifyQueBlEvent());
			}
		} 
	}

}
