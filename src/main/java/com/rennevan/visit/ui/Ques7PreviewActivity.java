/*
 * Shows and edits the lab-sheet images for one record identified by the "oid" extra. On creation
 * it lays out the grid with an add button and requests the record's server images, which arrive in
 * the SheImgGetListResponseBean handler and are appended as thumbnails. New images come from the
 * gallery or camera through the CameraDialog callbacks and onActivityResult. Views are tagged with
 * their path so the delete events can find them. Save uploads the kept server paths as
 * Base64-encoded JSON together with the local files, and a successful save finishes the screen and
 * posts ModifyQue7Event.
 */
package com.rennevan.visit.ui;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQue7Event;
import com.rennevan.visit.http.requestBean.Ques5SaveRequestBean;
import com.rennevan.visit.http.requestBean.SsImageSubmitBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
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

public class Ques7PreviewActivity extends BaseActivity implements View.OnClickListener {

	private GridLayout mGridLayout1;
	private LinearLayout mCardContainer1;
	ImageView imageAdd1;
	/**
	 * oid is sent both in the image-list GET and in the save upload.
	 */
	private String oid, docuid;

	private CameraDialog cameraDialog;

	/**
	 * Counter appended to camera file names so that each capture in this activity instance gets
	 * its own file, e.g. IMAGE_NAME1 + "0.jpg", then IMAGE_NAME1 + "1.jpg"; it restarts at 0 in a
	 * new instance.
	 */
	private int PicNum;
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
	/**
	 * Computed once in initViews; every cell uses width as its width and width - 2 * padding as
	 * its height.
	 */
	private int width, space, padding;
	private final static int GRID_SPACE_DIP = 20;
	private final static int GRID_PADDING_DIP = 5;

	// 本地照片
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Server realpath values the user is keeping: rebuilt from each list response, shrunk by
	 * DeletePicEvent, and sent back on save.
	 */
	private List<String> existRealPaths = new ArrayList<String>();

	ImageView mUploadImgeView;
	/**
	 * Target file for the camera; kept across recreation through onSaveInstanceState under
	 * "imageFilePath".
	 */
	File imageFile;
	String mFilePath1;

	private Button btn_next, btn_previous;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques7, "化验单");
		docuid = getIntent().getStringExtra("docuid");
		oid = getIntent().getStringExtra("oid");
		// Restores the camera target so a REQUEST_CODE_TAKE_PICTURE1 result can still read
		// imageFile.getPath() if the activity was recreated while the camera was open.
		if (savedInstanceState != null) {
			String imagePath = savedInstanceState.getString("imageFilePath");
			if (imagePath != null) {
				imageFile = new File(imagePath);
			}
		}
		initViews();

		// Must follow initViews, because the response handler uses width, padding and
		// mGridLayout1.
		getSsImageContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFilePath", imageFile.getPath());
		}
	}

	/**
	 * 临床资料上传列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(SheImgGetListResponseBean event) {
		// Responses travel on a shared event bus, so only those whose request was posted by this
		// class are handled.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {
				// With an empty list the grid keeps only the add button and existRealPaths is left
				// as it was.
				if (!event.data.isEmpty()) {
					FinalBitmap finalBitmap = VisitApp
							.getInstance().getFinalBitmap();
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
						// The tag is the realpath, which DeletePicEvent matches to remove this
						// view.
						image.setTag(item.realpath);

						StringBuilder sb = new StringBuilder();
						// Thumbnail URL has the form MAP_URL?id=<realpath>&s=0&w=200&h=200.
						sb.append(APIProtocol.MAP_URL).append("?id=")
								.append(item.realpath).append("&s=0&w=")
								.append(200).append("&h=").append(200);
						finalBitmap.display(image, sb.toString());

						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										ImageViewGestureUI.class);
								intent.putExtra("picUrl", item.realpath);
								intent.putExtra("needdelete", true);
								mContext.startActivity(intent);
							}
						});
						mGridLayout1.addView(image);
					}
				}
			}
		}
	}

	private void getSsImageContent() {
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.PT_PATIENT_PTHISHY_GET_URL).append("?oid=")
				.append(oid);

		mHttpExecutor.executeGetRequest(sb.toString(),
				SheImgGetListResponseBean.class, this, null);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Cell size example: a 1080 px wide screen at density 3 gives space 60 and padding 15;
		// with 3 columns, width = (1080 - 60 * 4) / 3 = 280 and height = 280 - 30 = 250.
		int mWidth = getResources().getDisplayMetrics().widthPixels;// 获取宽度
		// 容器
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		// Clears the grid so the add button becomes its first child and later thumbnails are
		// appended after it.
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(params);
		imageAdd1.setImageResource(R.drawable.add_white);
		imageAdd1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap only builds the dialog and routes its buttons to this activity's
				// onClick; show() is called on later taps.
				if (null == cameraDialog) {
					cameraDialog = new CameraDialog(Ques7PreviewActivity.this);
					cameraDialog.setPositiveButton("",
							Ques7PreviewActivity.this);
				} else {
					cameraDialog.show();
				}
			}
		});
		mGridLayout1.addView(imageAdd1);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setText("保存");
		btn_previous = (Button) findViewById(R.id.btn_previous);
		// Previous is hidden, so Save is the only bottom action here.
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
				finish();
			}
		});
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("7/7");
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Receives the CameraDialog button clicks; each choice dismisses the dialog before
		// launching its picker.
		if (id == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery(cameraDialog.getTag());
		} else if (id == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture(cameraDialog.getTag());
		} else if (id == R.id.tv_cancel) {
			cameraDialog.dismiss();
		}
	}

	private void savePicture() {
		// A save needs at least one kept server image or one new local image.
		if (existRealPaths.isEmpty() && filePaths1.isEmpty()) {
			ToastFactory.showToast(getApplicationContext(), "请选择照片");
		} else {
			List<File> files = new ArrayList<File>();
			if (!filePaths1.isEmpty()) {
				for (String path : filePaths1) {
					files.add(new File(path));
				}
			}
			SsImageSubmitBean b = new SsImageSubmitBean();
			// The kept paths are wrapped in JSON and Base64-encoded; Base64.DEFAULT inserts line
			// breaks into the encoded text.
			b.erealpaths = existRealPaths;
			Gson gson = new Gson();
			String jsonStr = gson.toJson(b);

			Ques5SaveRequestBean requestBean = new Ques5SaveRequestBean();
			requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(),
					Base64.DEFAULT);
			requestBean.oid = oid;

			// Sends the encoded paths, the oid and the new files in one upload; the result arrives
			// in onEventMainThread(NewBaseResponseBean).
			mHttpExecutor.executeUploadRequest(
					APIProtocol.PT_PATIENT_PTHISHY_SAVE_URL, requestBean,
					files, NewBaseResponseBean.class, this, null);
		}
	}

	private void selectPhotoFromGallery(String tag) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		// The picked image is read from data.getData() in onActivityResult, not from returned
		// data.
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	/**
	 * 拍照
	 */
	private void takingPicture(String tag) {
		// When external storage is not mounted nothing is launched and no message is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {  
			File file = new File(Constants.IMAGE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			String name = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
			imageFile = new File(file, name);
			// The camera writes the full image to this file URI, so the TAKE_PICTURE result reads
			// imageFile rather than the returned Intent.
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent1 = new Intent();
			intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent1, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; the camera case then leaves no entry in
		// filePaths1.
		if (resultCode == RESULT_OK) {
			try {
				// Blocks the main thread for 200 ms before the result is handled.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE1:

				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Bitmap mBitmap = null;
						String selectedImagePath = AppUtil
								.handleSelectedPictureAndGetPath(uri,
										getApplicationContext());
						// A URI that yields no path adds nothing.
						if (!TextUtils.isEmpty(selectedImagePath)) {
							mBitmap = AppUtil
									.handleTakePicture((selectedImagePath));
							// mFilePath1 must be set before addUploadView1, which uses it as the
							// new view's tag.
							mFilePath1 = selectedImagePath;
							filePaths1.add(mFilePath1);
							addUploadView1(mBitmap);
						}
					}
				}
				break;

			case REQUEST_CODE_TAKE_PICTURE1:

				// Depends on imageFile having been set by takingPicture or restored in onCreate.
				mFilePath1 = imageFile.getPath();
				filePaths1.add(mFilePath1);

				Bitmap mBitmap = AppUtil.handleTakePicture((imageFile
						.getPath()));
				addUploadView1(mBitmap);
				break;

			default:
				break;
			}
		}
	}

	private void addUploadView1(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		// The tag is the local path, which DeleteLocalFileEvent matches to remove this view.
		image.setTag(mFilePath1);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ques7PreviewActivity.this,
						ImageViewLocalGestureUI.class);

				intent.putExtra("filepath", (String) v.getTag());
				// The local viewer is offered deletion only when the user's type is "doc".
				if ("doc".equals(VisitApp.getUserInfo().getType())) {
					intent.putExtra("needdelete", true);
				} else {
					intent.putExtra("needdelete", false);
				}
				startActivity(intent);
			}
		});
		mGridLayout1.addView(image);
	}

	/**
	 * 删除本地图片
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		// Removes the first view whose tag equals the path, and one matching entry from
		// filePaths1.
		if (!TextUtils.isEmpty(event.filePath)) {

			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// Puts the add button back if it has been detached; addView appends it at the end of
			// the grid.
			if (imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}
		}
	}

	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {

			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				// Removing the realpath from existRealPaths leaves it out of the paths sent on the
				// next save.
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}

	/**
	 * 提示保存
	 */
	private void showSaveConfirmDialog() {
		// Asks for confirmation before calling savePicture; any exception while building the
		// dialog is only printed.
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
	 * 上传请求结果
	 * 
	 * @param event
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		// Only a successful reply to the save URL is handled; a non-zero status shows nothing and
		// the screen stays open.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (APIProtocol.PT_PATIENT_PTHISHY_SAVE_URL
						.equals(event.requestParams.url)) {
					finish();
					EventBus.getDefault().post(new ModifyQue7Event());
				}
			}
		}
	}
}
