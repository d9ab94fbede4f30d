/*
 * Shows the last questionnaire step (7/7), a grid of lab-sheet images for the current `oid`, where
 * the user can add new images and the screen uploads them. onCreate builds the grid with an add
 * tile and requests the images already saved on the server. Server images are tagged with their
 * `realpath` and recorded in `existRealPaths`; gallery and camera picks are tagged with their
 * local path and queued in `filePaths1`. Delete events from the image viewers use those tags to
 * remove both the tile and its list entry. Next uploads the queued files plus the kept server
 * paths, and a successful save opens the preview screen.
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
import com.rennevan.visit.eventbus.EndRegistrationEvent;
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
import com.rennevan.visit.widget.gridlayout.GridLayout.LayoutParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Ques7Activity extends QuesBaseActivity implements View.OnClickListener {

	/**
	 * Read from the launching intent and passed on unchanged to the preview screen.
	 */
	private String docuid;

	private Button btn_next, btn_previous;
	private CameraDialog cameraDialog;

	private LinearLayout mCardContainer1;
	private GridLayout mGridLayout1;
	ImageView mUploadImgeView;
	ImageView imageAdd1;
	/**
	 * Pixel sizes set in initViews; every tile is `width` wide and `width - 2 * padding` tall.
	 */
	private int space, padding, width;
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;

	/**
	 * Local paths picked or shot in this session and not yet uploaded; each one is also the tag of
	 * exactly one grid tile.
	 */
	private List<String> filePaths1 = new ArrayList<String>();

	// 已经保存了的图片
	private List<String> existRealPaths = new ArrayList<String>();

	// 图像选择
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	// 拍照
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;

	/**
	 * Most recently added local path; addUploadView1 uses it as the new tile's tag, so it must be
	 * set before that call.
	 */
	String mFilePath1;

	/**
	 * Suffix for camera file names so successive shots get distinct files; it is not saved with
	 * the instance state and restarts at 0 for a new instance.
	 */
	private int PicNum;
	/**
	 * File the camera app writes to; kept in the saved state because onActivityResult reads it
	 * after the activity may have been recreated.
	 */
	File imageFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques7, "化验单");
		// Restores the pending camera target so the take-picture result can still find its file.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		docuid = getIntent().getStringExtra("docuid");
		initViews();
		// Must follow initViews, because the response handler adds tiles to `mGridLayout1` using
		// `width` and `padding`.
		getSsImageContent();
	}

	public void onEventMainThread(SheImgGetListResponseBean event) {
		// The event bus delivers every reply of this type to all subscribers, so only replies to
		// requests posted by this class are handled.
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(Ques7Activity.this, event.statusText);
			} else {
				// The add tile was placed first in initViews, so server images are appended after
				// it.
				if (!event.data.isEmpty()) {
					FinalBitmap finalBitmap = VisitApp.getInstance()
							.getFinalBitmap();
					existRealPaths.clear();
					for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {

						existRealPaths.add(item.realpath);

						ImageView image = new ImageView(this);
						image.setScaleType(ScaleType.FIT_XY);
						image.setPadding(padding, 0, padding, 0);
						LayoutParams params = new LayoutParams();
						params.width = width;
						// Same tile size as the add tile, so all cells line up.
						params.height = width - padding * 2;
						image.setLayoutParams(params);
						// The tag is the key DeletePicEvent matches when this image is deleted in
						// the viewer.
						image.setTag(item.realpath);
						StringBuilder sb = new StringBuilder();
						// Builds `MAP_URL?id=<realpath>&s=0&w=200&h=200` for a 200 by 200
						// thumbnail.
						sb.append(APIProtocol.MAP_URL).append("?id=")
								.append(item.realpath).append("&s=0&w=")
								.append(200).append("&h=").append(200);
						finalBitmap.display(image, sb.toString());
						image.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										ImageViewGestureUI.class);
								intent.putExtra("picUrl", item.realpath);
								// The viewer may delete the image; that comes back as a
								// DeletePicEvent.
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

	/**
	 * 获取所有化验单
	 */
	private void getSsImageContent() {
		StringBuilder url = new StringBuilder();
		url.append(APIProtocol.PT_PATIENT_PTHISHY_GET_URL);
		url.append("?oid=").append(oid);
		mHttpExecutor.executeGetRequest(url.toString(),
				SheImgGetListResponseBean.class, Ques7Activity.this, null);
	}

	private void initViews() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int mWidth = metric.widthPixels; // 屏幕宽度（像素）
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Splits the screen width into equal columns with a gap on each side. For example, on a
		// 1080 px screen at density 3 with a 3-column grid, space is 60 and padding is 15, so
		// width is (1080 - 60*4)/3 = 280 and the tile height is 250.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
		// Clears any children from the layout so the add tile is the first cell.
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		LayoutParams params = new LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		
		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(params);
		imageAdd1.setImageResource(R.drawable.add_white);
		imageAdd1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created once and reused on later taps.
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(Ques7Activity.this);
					// Registers this activity as the handler, so the dialog's album, camera and
					// cancel clicks reach onClick below.
					cameraDialog.setPositiveButton("", Ques7Activity.this);
				} else {
					cameraDialog.show();
				}
			}
		});
		mGridLayout1.addView(imageAdd1);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_previous = (Button) findViewById(R.id.btn_previous);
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
		title_right_tv.setText("7/7");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The dialog tag is passed along, but neither picker method reads its argument.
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

	/**
	 * 保存化验单
	 */
	private void savePicture() {

		// With no kept server images and no new files, nothing is sent and the preview opens
		// directly.
		if (existRealPaths.isEmpty() && filePaths1.isEmpty()) {
			Intent intent = new Intent(Ques7Activity.this,
					QuesPreviewActivity.class);
			intent.putExtra("oid", oid);
			intent.putExtra("docuid", docuid);
			startActivity(intent);
		} else {

		// Only newly added local files are uploaded as files; server images that are kept travel
		// as paths in `erealpaths`.
		List<File> files = new ArrayList<File>();
		if (!filePaths1.isEmpty()) {
			for (String path : filePaths1) {
				files.add(new File(path));
			}
		}

			SsImageSubmitBean ssImageSubmitBean = new SsImageSubmitBean();
			ssImageSubmitBean.erealpaths = existRealPaths;
		Gson gson = new Gson();
			String str = gson.toJson(ssImageSubmitBean);
		Ques5SaveRequestBean requestBean = new Ques5SaveRequestBean();
			// The kept server paths are serialized to JSON and Base64-encoded. Images deleted
			// earlier have already been dropped from `existRealPaths` by DeletePicEvent, so their
			// paths are not sent.
			requestBean.erealpaths = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
		requestBean.oid = oid;
		// The reply arrives as a NewBaseResponseBean in the matching onEventMainThread below.
		mHttpExecutor.executeUploadRequest(
				APIProtocol.PT_PATIENT_PTHISHY_SAVE_URL, requestBean, files,
				NewBaseResponseBean.class, Ques7Activity.this, null);
	}
	}

	/**
	 * 从图库选择图片
	 */
	private void selectPhotoFromGallery(String str) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		// The picked image URI is handled in onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	/**
	 * 拍照上传
	 */
	private void takingPicture(String str) {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage the tap does nothing and shows no message.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File imgDir = new File(Constants.IMAGE_PATH);
			if (!imgDir.exists()) {
				imgDir.mkdirs();
			}
			// Produces names like `IMAGE_NAME1` followed by 0.jpg, then 1.jpg, and so on.
			String imageName = Constants.IMAGE_NAME1 + PicNum++ + ".jpg";
			imageFile = new File(imgDir, imageName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes to `imageFile`, so the result intent's data is
			// not needed.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and nothing is queued.
		if (resultCode == RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Uri uri;
			Bitmap mBitmap;
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE1:
				if (data != null) {
					uri = data.getData();
					if (uri != null) {
						mBitmap = null;
						String filename = AppUtil
								.handleSelectedPictureAndGetPath(uri,
										getApplicationContext());
						// If no path is resolved, nothing is queued for upload and no tile is
						// added.
						if (!TextUtils.isEmpty(filename)) {
							mBitmap = AppUtil.handleTakePicture(filename);
							mFilePath1 = filename;
							filePaths1.add(mFilePath1);
							addUploadView1(mBitmap);
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE1:
				// Uses the `imageFile` chosen in takingPicture, or the one restored in onCreate
				// after recreation.
				mFilePath1 = imageFile.getPath();
				filePaths1.add(mFilePath1);
				Bitmap mBitmap1 = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView1(mBitmap1);
				break;
			}
		}
	}

	private void addUploadView1(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		LayoutParams params = new LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		// The tag is the key DeleteLocalFileEvent matches to remove this tile.
		image.setTag(mFilePath1);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ques7Activity.this, ImageViewLocalGestureUI.class);
				// Reads the clicked view's own tag rather than `mFilePath1`, which may point to a
				// later image by the time of the click.
				intent.putExtra("filepath", (String) v.getTag());
				// Only users of type "doc" are offered deletion in the local viewer.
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

	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			// Removes the first tile whose tag equals the path, along with one matching entry from
			// the upload queue.
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// Re-adds the add tile at the end of the grid if it has no parent.
			if (imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}
		}
	}

	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				// Removes the matching server image tile and its path, so the next save no longer
				// sends that path as kept.
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then runs the same save as the Next button.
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

	public void onEventMainThread(final NewBaseResponseBean event) {
		// Handles only replies to requests this class posted.
		if (event != null
				&& event.requestParams.posterClass == this.getClass()) {

			// Only a successful reply to the save request moves on to the preview; a failed
			// save shows the server's status text.
			if (event.status == 0
					&& APIProtocol.PT_PATIENT_PTHISHY_SAVE_URL
							.equals(event.requestParams.url)) {
				Intent intent = new Intent(Ques7Activity.this,
						QuesPreviewActivity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("docuid", docuid);
				startActivity(intent);
			} else if (APIProtocol.PT_PATIENT_PTHISHY_SAVE_URL
					.equals(event.requestParams.url)) {
				ToastFactory.showToast(Ques7Activity.this, event.statusText);
			}
		}
	}

	/**
	 * Closes this step when the registration flow signals its end.
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		finish();
	}

}
