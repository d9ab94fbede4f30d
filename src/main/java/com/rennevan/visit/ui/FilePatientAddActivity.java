/*
 * Edits the attachments of the record given by the "mdetailid" extra: the chief-complaint text
 * plus a grid of images. The grid mixes server images, tagged with their server path and listed in
 * existRealPaths, with new gallery or camera images, tagged with their local path and listed in
 * filePaths1, plus an add tile. Delete events from the image viewers remove the matching tile and
 * list entry. Saving uploads the new files along with the server paths still kept and the text. On
 * success the screen closes and ModifyQueBlEvent is broadcast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQueBlEvent;
import com.rennevan.visit.http.requestBean.BIFileSaveRequestBean;
import com.rennevan.visit.http.requestBean.SsImageSubmitBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FilePatientAddActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mCardContainer1;
	private GridLayout mGridLayout1;
	private EditText content_et;
	/**
	 * mUploadImgeView is declared here but never read or assigned in this class.
	 */
	ImageView mUploadImgeView;
	private Button btn_next, btn_previous;

	private CameraDialog cameraDialog;
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	/**
	 * Request codes used by onActivityResult to tell a gallery pick from a camera capture.
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
	/**
	 * PicNum starts at 0 for each activity instance and numbers the camera output files.
	 */
	private int space, padding, width, PicNum;
	private int mdetailid;
	/**
	 * Local paths of newly picked or captured images, uploaded as files on save.
	 */
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Server paths of images already attached and still kept; sent on save so the server knows
	 * which ones remain.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	ImageView imageAdd1;
	/**
	 * Destination of the pending camera capture, read back in onActivityResult.
	 */
	File imageFile;
	String mFilePath1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_patient_file_add, "附件");

		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		// The camera app may cause this activity to be recreated, so the pending capture path is
		// restored from saved state before the result arrives.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}

		// Views and sizes must exist before the requests, because both reply handlers write into
		// them.
		initViews();
		getSsImageContent();

		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_BL_FJZHUSU_GET_URL + "?mdetailid=" + mdetailid, ZhusuGetResponseBean.class, this, null);

	}

	public void onEventMainThread(SheImgGetListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {

				if (event.data.isEmpty()) {
					return;
				}
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				// Clearing the list first means a repeated image-list reply does not duplicate
				// entries. The grid itself is not cleared, though.
				existRealPaths.clear();
				for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
					existRealPaths.add(item.realpath);
					ImageView image = new ImageView(this);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setPadding(padding, 0, padding, 0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					params.height = width - padding * 2;
					image.setLayoutParams(params);
					// The server path tag lets a DeletePicEvent find this tile.
					image.setTag(item.realpath);
					finalBitmap.display(image, APIProtocol.MAP_URL + "?id=" + item.realpath + "&s=0" + "&w=" + 200 + "&h=" + 200);
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, ImageViewGestureUI.class);
							intent.putExtra("picUrl", item.realpath);
							// needdelete true lets the viewer offer removal of this server image.
							intent.putExtra("needdelete", true);
							mContext.startActivity(intent);
						}
					});
					mGridLayout1.addView(image);
				}
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending capture path is persisted; the lists of picked and existing images are
		// not saved here.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	private void getSsImageContent() {
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_BL_FJHISIMG_GET_URL + "?mdetailid=" + mdetailid, SheImgGetListResponseBean.class, this, null);

	}

	private void initViews() {

		content_et = (EditText) findViewById(R.id.content_et);

		int mWidth = getResources().getDisplayMetrics().widthPixels;

		// 附件
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);

		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Same sizing as the read-only screen, e.g. (1080 - 60×4) / 3 = 280 px wide cells with 3
		// columns and 60 px space.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1)) / mGridLayout1.getColumnCount();

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;

		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(params);
		imageAdd1.setImageResource(R.drawable.add_white);
		// The picker dialog is created on the first tap and reused afterwards. This activity is
		// its button listener, so its choices reach onClick.
		imageAdd1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(FilePatientAddActivity.this);
					cameraDialog.setPositiveButton("", FilePatientAddActivity.this);
				} else {
					cameraDialog.show();
				}

			}
		});
		// Added before any images, the add tile sits first in the grid.
		mGridLayout1.addView(imageAdd1);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setText("保存");
		btn_previous = (Button) findViewById(R.id.btn_previous);
		// With the previous button hidden, its finish listener below cannot be reached from the
		// UI.
		btn_previous.setVisibility(View.GONE);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePicture();
			}
		});

		btn_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilePatientAddActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// Handles the picker dialog's buttons. Each choice dismisses the dialog first, then starts
		// the gallery or camera with the dialog's tag.
		switch (arg0.getId()) {
		case R.id.tv_ablum:
			cameraDialog.dismiss();
			selectPhotoFromGallery(cameraDialog.getTag());
			break;
		case R.id.tv_camera:
			cameraDialog.dismiss();
			takingPicture(cameraDialog.getTag());
			break;
		case R.id.tv_cancel:
			cameraDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存附件图片及内容
	 */
	private void savePicture() {
		// Saving needs at least one image, either kept from the server or newly added; the text
		// alone is not enough.
		if (existRealPaths.isEmpty() && filePaths1.isEmpty()) {
			ToastFactory.showToast(getApplicationContext(), "请选择照片");
			return;
		}

		List<File> files = new ArrayList<File>();
		if (!filePaths1.isEmpty()) {
			for (String filePath : filePaths1) {
				files.add(new File(filePath));
			}
		}

		// Kept server paths are serialized to JSON with Gson, then Base64-encoded. The DEFAULT
		// flag inserts line breaks into long output.
		SsImageSubmitBean b = new SsImageSubmitBean();
		b.erealpaths = existRealPaths;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(b);
		BIFileSaveRequestBean requestBean = new BIFileSaveRequestBean();
		requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
		requestBean.mdetailid = mdetailid;
		requestBean.content = content_et.getText().toString().trim();
		// New images go as a multipart upload; the reply is matched by URL in the
		// NewBaseResponseBean handler.
		mHttpExecutor.executeUploadRequest(APIProtocol.TEAM_DOC_GET_BL_FJ_ADD_URL, requestBean, files, NewBaseResponseBean.class, this, null);
	}

	/**
	 * 从相册获取照片
	 */
	private void selectPhotoFromGallery(String str) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		// The picked image's URI comes back in onActivityResult under
		// REQUEST_CODE_SELECT_PICTURE1.
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	/**
	 * 拍照
	 */
	private void takingPicture(String str) {
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File imagedir = new File(Constants.IMAGE_PATH);
			if (!imagedir.exists()) {
				imagedir.mkdirs();
			}
			// 拍照后原图文件名
			String imageName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";

			imageFile = new File(imagedir, imageName);

			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full image to imageFile instead of returning data in the
			// intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return without changing any list or view. Successful ones
		// wait 200 ms on the main thread before reading the image.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			return;
		}

		Bitmap mBitmap;

		switch (requestCode) {
		case REQUEST_CODE_SELECT_PICTURE1:

			if (data != null) {

				Uri uri1 = data.getData();
				if (uri1 != null) {
					mBitmap = null;
					// The gallery URI is resolved to a file path so it can be uploaded like a
					// camera capture.
					String path = AppUtil.handleSelectedPictureAndGetPath(uri1, getApplicationContext());
					// If no path resolves, nothing is added to the upload list or the grid.
					if (!TextUtils.isEmpty(path)) {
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
		default:
			break;
		}
	}

	/**
	 * Builds a tile for the image just added, tagged with mFilePath1. Callers must set that field
	 * before calling.
	 */
	private void addUploadView1(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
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
				// Uses the tag, not mFilePath1, because that field changes with every later
				// addition.
				Intent intent = new Intent(FilePatientAddActivity.this, ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				intent.putExtra("needdelete", true);
				startActivity(intent);
			}
		});
		mGridLayout1.addView(image);
	}

	// 删除本地图片
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			// Only the first tile whose tag matches is removed, and its path is dropped from the
			// upload list.
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// The add tile is appended again only if it has been detached, so it never appears
			// twice.
			if (imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}
		}
	}

	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				// Removing the server path from existRealPaths means the next save no longer lists
				// that image as kept.
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}

	private void showSaveConfirmDialog() {
		try {
			// Asks for confirmation and saves only on the positive button; any exception while
			// building the dialog is only printed.
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认保存？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					savePicture();
				}
			});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new View.OnClickListener() {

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

	public void onEventMainThread(NewBaseResponseBean event) {
		// Success requires status 0 and the attachment-add URL, because other requests share this
		// response type. A failed save shows nothing.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0
				&& APIProtocol.TEAM_DOC_GET_BL_FJ_ADD_URL.equals(event.requestParams.url)) {
			ToastFactory.showToast(getApplicationContext(), "添加成功");
			finish();
			// Posted after finish() so subscribers of ModifyQueBlEvent learn that the record's
			// attachments changed.
			EventBus.getDefault().post(new ModifyQueBlEvent());
		}
	}

	public void onEventMainThread(ZhusuGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.data != null && event.data != null) {
				if (!TextUtils.isEmpty(event.data.zhusu)) {
					// Pre-filling the editor means a save resends the existing text unless the
					// user changes it.
					content_et.setText(event.data.zhusu);
				}
			}
		}
	}

}
