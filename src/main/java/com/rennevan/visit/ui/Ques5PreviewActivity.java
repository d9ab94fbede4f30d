/*
 * Shows photos already saved on the server for the order id passed in the intent, lets the user
 * add more from the gallery or camera, and uploads the result. onCreate restores the pending
 * camera file, builds both grids and requests the existing list. Responses and delete notices
 * arrive as event-bus callbacks and update the first grid together with existRealPaths (server
 * ids) or filePaths1 (local files), matching tiles by their view tag. Saving uploads the new files
 * plus a Base64 JSON list of the server ids still kept. A successful save closes the screen and
 * posts ModifyQue5Event.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQue5Event;
import com.rennevan.visit.http.requestBean.Ques5SaveRequestBean;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Ques5PreviewActivity extends BaseActivity implements OnClickListener{

	private LinearLayout mCardContainer1;
	private LinearLayout mCardContainer2;
	private GridLayout mGridLayout1;
	private GridLayout mGridLayout2;

	/**
	 * Both sizes are in dip and are converted to pixels in initViews; padding insets each tile
	 * horizontally, space is the gap and outer margin of the first grid.
	 */
	private static final int GRID_PADDING_DIP = 5;
	private static final int GRID_SPACE_DIP = 20;
	private int padding;
	private int space;
	private Button btn_next, btn_previous;
	private CameraDialog cameraDialog;
	ImageView mUploadImgeView;

	public static final int REQUEST_CODE_SELECT_PICTURE1 = 0x67;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 0x68;
	/**
	 * Local paths of newly picked or captured images, in the order added; each entry is sent as an
	 * upload file on save.
	 */
	private List<String> filePaths1 = new ArrayList<String>();
	// 已提交的图片
	private List<String> existRealPaths = new ArrayList<String>();
	/**
	 * Fixed ids shown in the second grid; unlike existRealPaths, they are never sent on save.
	 */
	private List<String> existRealPaths1 = new ArrayList<String>();
	String mFilePath1;
	ImageView imageAdd1;
	/**
	 * Counter for camera file names, raised on every camera launch, so each capture gets its own
	 * file.
	 */
	private int PicNum;
	/**
	 * Target file of the current camera capture; onActivityResult reads it, so it must survive the
	 * activity being recreated while the camera is open.
	 */
	File imageFile;
	private String docuid,oid;
	/**
	 * Tile width in pixels for the first grid, shared by server tiles and new local tiles.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques5, "舌照");
		docuid = getIntent().getStringExtra("docuid");
		oid = getIntent().getStringExtra("oid");
		// Restores the capture target saved in onSaveInstanceState; without it a recreated
		// activity would hit a null imageFile when the camera result comes back.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		existRealPaths1.add("129860a7a866c21c75f94e61a5829800");
		existRealPaths1.add("c888dc68ec309da6f944d2214ea26c6b");
		existRealPaths1.add("05fd480d40b1490681f88f9af1dfaf2a");
		existRealPaths1.add("ac324470ceca0853aad49f3f5ba0e6b4");
		initViews();
		getSsImageContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	public void onEventMainThread(SheImgGetListResponseBean event) {
		// Responses of this type are posted to every subscriber, so only those for requests this
		// class made are handled.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(Ques5PreviewActivity.this,
						event.statusText);
			} else {
				// An empty list adds no tiles, leaving only the add tile in the first grid.
				if (!event.data.isEmpty()) {
					FinalBitmap finalBitmap = VisitApp.getInstance()
							.getFinalBitmap();
					// Rebuilt from the response so the ids sent on save match what the server
					// returned, minus later deletions.
					existRealPaths.clear();
					for (final SheImgGetListInternalResponseBean item : event.data) {
						existRealPaths.add(item.realpath);
						ImageView image = new ImageView(this);
						image.setScaleType(ScaleType.FIT_XY);
						image.setPadding(padding, 0, padding, 0);
						GridLayout.LayoutParams params = new GridLayout.LayoutParams();
						params.width = width;
						params.height = width - padding * 2;
						image.setLayoutParams(params);
						// The server id as tag is how DeletePicEvent finds this tile again.
						image.setTag(item.realpath);
						StringBuilder builder = new StringBuilder();
						// The thumbnail URL takes the form MAP_URL?id=<realpath>&s=0&w=200&h=200.
						builder.append(APIProtocol.MAP_URL).append("?id=")
								.append(item.realpath).append("&s=0&w=")
								.append(200).append("&h=").append(200);
						finalBitmap.display(image, builder.toString());
						image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										ImageViewGestureUI.class);
								intent.putExtra("picUrl", item.realpath);
								if ("doc".equals(VisitApp.getUserInfo()
										.getType())) {
									intent.putExtra("needdelete", true);
								} else {
									intent.putExtra("needdelete", false);
								}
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
		StringBuilder builder = new StringBuilder();
		builder.append(APIProtocol.PT_PATIENT_PTSHE_GET_URL).append("?oid=").append(oid);
		mHttpExecutor.executeGetRequest(builder.toString(),
				SheImgGetListResponseBean.class, this, null);
	}

	private void initViews() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mWidth = metrics.widthPixels;
		// 上传
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Splits the screen width into equal columns after subtracting one gap per column plus the
		// outer edge; e.g. 1080 px wide, 60 px space, 3 columns gives (1080 - 240) / 3 = 280 px
		// wide and 280 - 30 = 250 px tall with 15 px padding.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		// Clearing first makes the add tile the grid's first child before any photos arrive.
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);
		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(params);
		imageAdd1.setImageResource(R.drawable.add_white);
		imageAdd1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is built once, with this activity as its listener; later taps reuse
				// it by calling show.
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(Ques5PreviewActivity.this);
					cameraDialog.setPositiveButton("", Ques5PreviewActivity.this);
				} else {
					cameraDialog.show();
				}
			}
		});
		mGridLayout1.addView(imageAdd1);
		btn_next = (Button) findViewById(R.id.btn_next);
		// The shared layout's next button becomes the save button, and the back button is hidden
		// on this screen.
		btn_next.setText("保存");
		btn_previous = (Button) findViewById(R.id.btn_previous);
		btn_previous.setVisibility(View.GONE);
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePicture();
			}
		});
		btn_previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("5/7");

		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
		// This local shadows the field, so the second grid uses a 1 dip gap while the field keeps
		// the 20 dip value used for first-grid tiles.
		int space = DensityUtil.dip2px(this, 1);
		mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);
		int width1 = (mWidth - (mGridLayout2.getColumnCount() + 1) * space)
				/ mGridLayout2.getColumnCount();
		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		// Each id becomes a 150 x 150 thumbnail whose click opens the full-size viewer for that
		// id.
		for (final String item : existRealPaths1) {
			ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();
			params2.width = width1;
			params2.height = width1 - padding * 2;
			image.setLayoutParams(params2);
			image.setTag(item);
			StringBuilder builder = new StringBuilder();
			builder.append(APIProtocol.MAP_URL).append("?id=").append(item)
					.append("&s=0&w=").append(150).append("&h=").append(150);
			finalBitmap.display(image, builder.toString());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							ImageViewGestureUI.class);
					intent.putExtra("picUrl", item);
					intent.putExtra("needdelete", true);
					mContext.startActivity(intent);
				}
			});
			mGridLayout2.addView(image);
		}
	}

	/**
	 * 拍照对话框按钮点击
	 */
	@Override
	public void onClick(View arg0) {
		// Dispatches the camera dialog's buttons: gallery, camera or cancel, each dismissing the
		// dialog first.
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
		}
	}

	/**
	 * 上传照片
	 */
	private void savePicture() {
		// With no kept server ids and no new files there is nothing to send, so no request is
		// made.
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
		SsImageSubmitBean b = new SsImageSubmitBean();
		// Ids removed through DeletePicEvent are already gone from this list, so only the kept
		// server photos are listed.
		b.erealpaths = existRealPaths;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(b);
		Ques5SaveRequestBean requestBean = new Ques5SaveRequestBean();
		// The id list goes as Gson JSON, e.g. {"erealpaths":["id1","id2"]}, then Base64-encoded
		// into one request field.
		requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(),
				Base64.DEFAULT);
		requestBean.oid = oid;
		mHttpExecutor.executeUploadRequest(APIProtocol.PT_PATIENT_PTSHE_SAVE_URL,
				requestBean, files, NewBaseResponseBean.class, this, null);
	}

	/**
	 * 从相册选择图片
	 */
	private void selectPhotoFromGallery(String tag) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Only the returned data URI is read in onActivityResult; these extras are just handed to
		// the picker.
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	/**
	 * 拍照
	 * 
	 * @param tag
	 */
	private void takingPicture(String tag) {
		String status = Environment.getExternalStorageState();
		// 判断是否有SD卡,如果有则从SD卡存取图片
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(Constants.IMAGE_PATH);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Names run IMAGE_NAME1 + "0.jpg", then "1.jpg", and so on within this activity
			// instance.
			String imageName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
			imageFile = new File(fileDir, imageName);
			// 下面这句指定调用相机拍照后的照片存储的路径
			Uri imgUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to imageFile, which is why the
			// TAKE branch ignores the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks add nothing.
		if (resultCode == Activity.RESULT_OK) {
			try {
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
						// The content URI is resolved to a file path; an empty path means the pick
						// is dropped.
						String path = AppUtil
								.handleSelectedPictureAndGetPath(uri,
										getApplicationContext());
						if (!TextUtils.isEmpty(path)) {
							mBitmap = AppUtil.handleTakePicture(path);
							// mFilePath1 must be set before addUploadView1, which tags the new
							// tile with it.
							mFilePath1 = path;
							filePaths1.add(mFilePath1);
							addUploadView1(mBitmap);
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE1:
				// The path comes from imageFile set in takingPicture (or restored in onCreate),
				// not from the result intent.
				mFilePath1 = imageFile.getPath();// 获得相应的路径
				filePaths1.add(mFilePath1);
				Bitmap mBitmap1 = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView1(mBitmap1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 添加图片界面
	 * 
	 * @param bitmap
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
		// Tagging with the local path lets DeleteLocalFileEvent find the tile; the click handler
		// reads the tag because mFilePath1 changes with every new image.
		image.setTag(mFilePath1);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ques5PreviewActivity.this,
						ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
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
	 * Removes the first tile whose tag equals the deleted path and one matching entry from
	 * filePaths1.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// Removing and re-adding the add tile moves it to the end of the grid.
			mGridLayout1.removeView(imageAdd1);
			mGridLayout1.addView(imageAdd1);
		}
	}

	public void onEventMainThread(DeletePicEvent event) {
		// Only the first grid and existRealPaths change; the second grid's tiles are left as they
		// are.
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation and calls savePicture only after OK; errors while building or showing
	 * the dialog are printed and ignored.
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

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// Only a zero status from the save URL counts; other responses and failed saves leave
			// the screen open without a message.
			if (event.status == 0
					&& APIProtocol.PT_PATIENT_PTSHE_SAVE_URL
							.equals(event.requestParams.url)) {
				// The screen closes first, then ModifyQue5Event tells other subscribers the photos
				// were saved.
				Ques5PreviewActivity.this.finish();
				EventBus.getDefault().post(new ModifyQue5Event());
			}
		}
	}
}
