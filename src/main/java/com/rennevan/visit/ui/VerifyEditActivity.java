/*
 * Shows a doctor's three certificate photo groups as tile grids filled from the server, plus a
 * fourth grid of fixed images, and lets the user add camera or gallery photos to each group when
 * the "verify" extra is true. initViews sizes and builds every grid, and the three getContent
 * calls then request each group's stored images, which come back through the
 * VerifyListResponseBean handler. Photos picked through the shared cameraDialog are routed by its
 * tag ("1", "3" or "4") to a request code, stored in filePaths1/3/4 and shown as local tiles.
 * Pressing next uploads group 1; each successful upload response starts the next group (1, then 3,
 * then 4), and the last one closes the screen and posts a VerifyEvent. Delete events remove tiles
 * by tag and drop the matching path from the local or server list.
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
import com.rennevan.visit.eventbus.VerifyEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.SsImageSubmitBean;
import com.rennevan.visit.http.requestBean.VerifySaveRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.VerifyListResponseBean;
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

/**
 * Receives click callbacks from CameraDialog through onClick, and EventBus delivers HTTP responses
 * and delete events to the onEventMainThread overloads.
 */
public class VerifyEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Add tiles for groups 1, 3 and 4; they open the photo-source dialog and are attached to their
	 * grids only when notVerify is true.
	 */
	ImageView imageAdd1,imageAdd3,imageAdd4;
	private Button btn_next;
	/**
	 * A fresh dialog is created on each add-tile click; its tag is later read back in onClick to
	 * tell which group the chosen photo belongs to.
	 */
	private CameraDialog cameraDialog;
	private LinearLayout mCardContainer1,mCardContainer2,mCardContainer3,mCardContainer4;
	private GridLayout mGridLayout1,mGridLayout2,mGridLayout3,mGridLayout4;
	private String docuid;
	// 拍照或相册选择
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
	/**
	 * Each group has a pick and a take request code, and onActivityResult matches on them to
	 * decide which list and grid receive the result.
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	public static final int REQUEST_CODE_TAKE_PICTURE3 = 106;
	public static final int REQUEST_CODE_SELECT_PICTURE3 = 105;
	public static final int REQUEST_CODE_TAKE_PICTURE4 = 108;
	public static final int REQUEST_CODE_SELECT_PICTURE4 = 107;
	ImageView mUploadImgeView;
	/**
	 * Path of the most recent photo per group; addUploadView reads it as the new tile's tag, so it
	 * must be set before that call.
	 */
	String mFilePath1,mFilePath3,mFilePath4;
	/**
	 * Local files waiting to be uploaded for group 1; savePicture1 turns each entry into a File
	 * part of the upload.
	 */
	private List<String> filePaths1 = new ArrayList<String>(); // 图片路径
	private List<String> filePaths3 = new ArrayList<String>();
	private List<String> filePaths4 = new ArrayList<String>();
	private static final int GRID_PADDING_DIP = 5;
	private static final int GRID_SPACE_DIP = 20;
	/**
	 * Target file of the pending camera capture; it is written into the saved state so that a
	 * take-picture result can still find it after the activity is recreated.
	 */
	File imageFile;
	/**
	 * Counter appended to capture file names; it starts at zero for each activity instance, so the
	 * first capture uses suffix 0, the next 1.
	 */
	private int PicNum;
	/**
	 * Server image ids already stored for group 1; they are sent back as JSON with each upload so
	 * the server keeps them.
	 */
	private List<String> existRealPaths1 = new ArrayList<String>();
	private List<String> existRealPaths3 = new ArrayList<String>();
	private List<String> existRealPaths4 = new ArrayList<String>();
	/**
	 * Fixed image ids shown in grid 2 only; they are never uploaded or deleted.
	 */
	private List<String> existRealPaths = new ArrayList<>();

	/**
	 * Taken from the "verify" intent extra; when true, the add tiles and the next button are
	 * shown.
	 */
	private boolean notVerify;

	/**
	 * Tile padding, grid gap and tile width in pixels, set once in initViews and reused by every
	 * tile built later.
	 */
	private int padding, space, width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_verify_edit, "执业资格证书");
		// Restores the pending capture target, so a camera result that arrives after the activity
		// was recreated still has imageFile.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}

		notVerify = getIntent().getBooleanExtra("verify", false);

		// 固定展示的图片标识
		existRealPaths.add("5448b333839d9f1237f63dc1172c0b93");
		existRealPaths.add("79a06f44f648b25a871887ce84c60d10");

		// initViews must run before the requests go out, because the response handler uses width,
		// padding and the grid fields it sets.
		initViews();
		getContent1();
		getContent3();
		getContent4();
	}

	/**
	 * Handles the stored-image lists for the three groups; the posterClass check drops responses
	 * that other screens requested on the shared event bus.
	 */
	public void onEventMainThread(VerifyListResponseBean event){
		if (event != null
				&& event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// An empty list leaves the group's id list untouched, including any entries it
				// already held.
				if (event.data.isEmpty()) {
					return;
				}

				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();

				ConfigOption c = event.requestParams.configOption;

				// The id set in getContent decides which list is cleared before this batch; the
				// tiles already in the grids are not removed here.
				switch (c.id) {
					case 1:
						existRealPaths1.clear();
						break;
					case 3:
						existRealPaths3.clear();
						break;
					case 4:
						existRealPaths4.clear();
						break;
				}

				for(final VerifyListResponseBean.VerifyListInternalResponseBean item : event.data){
					ImageView image = new ImageView(this);
					image.setScaleType(ScaleType.FIT_XY);
					image.setPadding(padding, 0, padding, 0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// Height minus both horizontal paddings keeps the visible image square, for
					// example a width of 280 with padding 15 gives 250 by 250.
					params.height = width - padding * 2;
					image.setLayoutParams(params);
					// The server id is the tag, so DeletePicEvent can find this tile by comparing
					// its realPath with the tag.
					image.setTag(item.realpath);
					// Builds the thumbnail URL from the id, for example id "abc" becomes MAP_URL +
					// "?id=abc&s=0&w=200&h=200".
					finalBitmap.display(image, new StringBuilder(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=0")
							.append("&w=").append(200).append("&h=").append(200).toString());

					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, ImageViewGestureUI.class);
							intent.putExtra("picUrl", item.realpath);
							// Lets the viewer offer deletion only when the logged-in user's type
							// is "doc".
							if ("doc".equals(VisitApp.getUserInfo().getType())) {
								intent.putExtra("needdelete", true);
							} else {
								intent.putExtra("needdelete", false);
							}

							mContext.startActivity(intent);
						}
					});

					// rztype 0, 1 and 2 place the item in groups 1, 3 and 4; any other value is
					// neither listed nor shown.
					switch (item.rztype){
						case 0:
							existRealPaths1.add(item.realpath);
							mGridLayout1.addView(image);
							break;
						case 1:
							existRealPaths3.add(item.realpath);
							mGridLayout3.addView(image);
							break;
						case 2:
							existRealPaths4.add(item.realpath);
							mGridLayout4.addView(image);
							break;
					}
				}
			} else {
				// A non-zero status only shows the server's status text; the grids and lists stay
				// as they were.
				ToastFactory.showToast(this, event.statusText);
			}
		}
	}


	/**
	 * The id on ConfigOption travels back on the response's requestParams, which is how the list
	 * handler tells the three replies apart.
	 */
	private void getContent1() {
		ConfigOption c = new ConfigOption();
		c.id = 1;
		mHttpExecutor.executeGetRequest(APIProtocol.DOC_ZY_IMG_DETAIL_URL, VerifyListResponseBean.class, this, c);
	}

	private void getContent3() {
		ConfigOption c = new ConfigOption();
		c.id = 3;
		mHttpExecutor.executeGetRequest(APIProtocol.DOC_ZG_IMG_DETAIL_URL, VerifyListResponseBean.class, this, c);
	}

	private void getContent4() {
		ConfigOption c = new ConfigOption();
		c.id = 4;
		mHttpExecutor.executeGetRequest(APIProtocol.DOC_ZC_IMG_DETAIL_URL, VerifyListResponseBean.class, this, c);
	}

	/**
	 * Builds all four grids; width is derived from grid 1's column count and reused for groups 3
	 * and 4 and for every later tile.
	 */
	private void initViews() {
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);

		mCardContainer3 = (LinearLayout) findViewById(R.id.cardContainer3);
		mGridLayout3 = (GridLayout) findViewById(R.id.grid_layout3);

		mCardContainer4 = (LinearLayout) findViewById(R.id.cardContainer4);
		mGridLayout4 = (GridLayout) findViewById(R.id.grid_layout4);

		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Splits the screen width into equal columns after one gap on each side and between
		// columns; for example 1080 px, a 60 px gap and 3 columns give (1080 - 240) / 3 = 280.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();

		GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
		params1.width = width;
		params1.height = width - padding * 2;


		// Clears anything the layout placed in the grid, so the add tile, when added, is the first
		// child and server tiles follow it.
		mGridLayout1.removeAllViews();

		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		imageAdd1 = new ImageView(this);
		imageAdd1.setScaleType(ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(params1);
		imageAdd1.setImageResource(R.drawable.add_white);

		imageAdd1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cameraDialog = new CameraDialog(VerifyEditActivity.this);
				cameraDialog.setTag("1");
				cameraDialog.setPositiveButton("", VerifyEditActivity.this);
				cameraDialog.show();

			}
		});

		// Without the "verify" extra the grids are read-only, and no photo can be added.
		if(notVerify) {
			mGridLayout1.addView(imageAdd1);
		}

		GridLayout.LayoutParams params3 = new GridLayout.LayoutParams();
		params3.width = width;
		params3.height = width - padding * 2;

		mGridLayout3.removeAllViews();
		mCardContainer3.setPadding(space, space, space, space);
		mGridLayout3.setDefaultGap(space);

		imageAdd3 = new ImageView(this);
		imageAdd3.setScaleType(ScaleType.CENTER_CROP);
		imageAdd3.setPadding(padding, 0, padding, 0);
		imageAdd3.setLayoutParams(params3);
		imageAdd3.setImageResource(R.drawable.add_white);

		imageAdd3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cameraDialog = new CameraDialog(VerifyEditActivity.this);
				cameraDialog.setTag("3");
				cameraDialog.setPositiveButton("", VerifyEditActivity.this);
				cameraDialog.show();

			}
		});

		if(notVerify) {
			mGridLayout3.addView(imageAdd3);
		}

		GridLayout.LayoutParams params4 = new GridLayout.LayoutParams();
		params4.width = width;
		params4.height = width - padding * 2;

		mGridLayout4.removeAllViews();
		mCardContainer4.setPadding(space, space, space, space);
		mGridLayout4.setDefaultGap(space);

		imageAdd4 = new ImageView(this);
		imageAdd4.setScaleType(ScaleType.CENTER_CROP);
		imageAdd4.setPadding(padding, 0, padding, 0);
		imageAdd4.setLayoutParams(params4);
		imageAdd4.setImageResource(R.drawable.add_white);

		imageAdd4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cameraDialog = new CameraDialog(VerifyEditActivity.this);
				cameraDialog.setTag("4");
				cameraDialog.setPositiveButton("", VerifyEditActivity.this);
				cameraDialog.show();

			}
		});

		if(notVerify) {
			mGridLayout4.addView(imageAdd4);
		}

		btn_next = (Button) findViewById(R.id.btn_next);
		// Hidden together with the add tiles, so only the editable mode can start an upload.
		btn_next.setVisibility(notVerify ? View.VISIBLE : View.GONE);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the upload chain with group 1; groups 3 and 4 are sent from the upload
				// response handler.
				savePicture1();
			}
		});



		// 添加到布局文件
		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);

		int space1 = DensityUtil.dip2px(this, 1);

		mCardContainer2.setPadding(space1, space1, space1, space1);
		mGridLayout2.setDefaultGap(space1);


		// Columns for the fixed grid use a 1-dip gap; for example 1080 px, 2 columns and a 3 px
		// gap give (1080 - 9) / 2 = 535.
		int globalWidth1 = (mWidth - (mGridLayout2.getColumnCount() + 1) * space1)
				/ mGridLayout2.getColumnCount();

		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();

		//配置返回图片
		for (final String item : existRealPaths){
			ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = globalWidth1;
			// Makes a 3:2 tile minus the padding; with 535 and padding 15 this gives 535 * 2 / 3 =
			// 356, then 326.
			params.height = globalWidth1 * 2 / 3 - padding * 2;
			image.setLayoutParams(params);
			image.setTag(item);
			finalBitmap.display(image, new StringBuilder(APIProtocol.MAP_URL).append("?id=").append(item).append("&s=0")
					.append("&w=").append(400).append("&h=").append(300).toString());

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ImageViewGestureUI.class);
					intent.putExtra("picUrl", item);
					// The fixed images are always opened without the delete option.
					intent.putExtra("needdelete", false);
					mContext.startActivity(intent);
				}
			});

			mGridLayout2.addView(image);
		}
	}


	/**
	 * Handles the buttons of CameraDialog, which was given this activity as its listener; the
	 * dialog's tag is read before the photo source starts.
	 */
	@Override
	public void onClick(View arg0) {
		int vId = arg0.getId();
		if (vId == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery(cameraDialog.getTag());
		} else if (vId == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture(cameraDialog.getTag());
		}else if (vId == R.id.tv_cancel) {
			cameraDialog.dismiss();
		}
	}


	/**
	 * Uploads group 1; if there are neither stored ids nor new files it only shows a toast, and
	 * the chain does not start.
	 */
	private void savePicture1() {
		if (existRealPaths1.isEmpty() && filePaths1.isEmpty()) {
			ToastFactory.showToast(getApplicationContext(), "请选择照片");
			return;
		}
		List<File> files = new ArrayList<File>();
		if (!filePaths1.isEmpty()) {
			for (String path : filePaths1) {
				files.add(new File(path));
			}
		}
		SsImageSubmitBean b = new SsImageSubmitBean();
		// The id list keeps the server-side images that were not deleted; it is wrapped in a bean,
		// turned into JSON and then Base64-encoded with the platform default charset.
		b.erealpaths = existRealPaths1;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(b);

		VerifySaveRequestBean requestBean = new VerifySaveRequestBean();
		requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(),
				Base64.DEFAULT);

		// 提交图片和信息
		mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ZY_IMG_UPLOAD_URL,
				requestBean, files, NewBaseResponseBean.class, this, null);

	}

	/**
	 * Called only after group 1 succeeded; an empty group 3 stops the chain here with a toast, so
	 * group 4 is not sent.
	 */
	private void savePicture3() {
		if (existRealPaths3.isEmpty() && filePaths3.isEmpty()) {
			ToastFactory.showToast(getApplicationContext(), "请选择照片");
			return;
		}
		List<File> files = new ArrayList<File>();
		if (!filePaths3.isEmpty()) {
			for (String path : filePaths3) {
				files.add(new File(path));
			}
		}
		SsImageSubmitBean b = new SsImageSubmitBean();
		b.erealpaths = existRealPaths3;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(b);

		VerifySaveRequestBean requestBean = new VerifySaveRequestBean();
		requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(),
				Base64.DEFAULT);

		// 提交图片和信息
		mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ZG_IMG_UPLOAD_URL,
				requestBean, files, NewBaseResponseBean.class, this, null);

	}

	/**
	 * Unlike the other two groups it has no empty check, so the request is sent even when there
	 * are no ids and no files.
	 */
	private void savePicture4() {
		List<File> files = new ArrayList<File>();
		if (!filePaths4.isEmpty()) {
			for (String path : filePaths4) {
				files.add(new File(path));
			}
		}
		SsImageSubmitBean b = new SsImageSubmitBean();
		b.erealpaths = existRealPaths4;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(b);

		VerifySaveRequestBean requestBean = new VerifySaveRequestBean();
		requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(),
				Base64.DEFAULT);

		// 提交图片和信息
		mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ZC_IMG_UPLOAD_URL,
				requestBean, files, NewBaseResponseBean.class, this, null);

	}

	// 从相册选择图片
	private void selectPhotoFromGallery(String cameraTag) {
		// Builds a gallery pick intent with extra keys that are only hints for the picking app;
		// the tag picks one of the three request codes.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);

		if(cameraTag.equals("1")){
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
		}
		if(cameraTag.equals("3")){
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE3);
		}
		if(cameraTag.equals("4")){
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE4);
		}
	}

	/**
	 * Saves only the path of the capture target; the lists of picked photos and the tiles are not
	 * saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	// 拍照
	private void takingPicture(String cameraTag) {
		// When external storage is not mounted, nothing happens and no message is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = new File(Constants.IMAGE_PATH);
			if (!path.exists()) {
				path.mkdirs();
			}
			// The file name is built from the fixed prefix, the counter and ".jpg", so the second
			// capture in a session ends in "1.jpg".
			String fileName = Constants.IMAGE_NAME1+(PicNum++)+".jpg";
			imageFile = new File(path, fileName);

			// The camera app writes the full image to this file Uri, which is why the take-picture
			// result reads imageFile rather than the intent data.
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			if(cameraTag.equals("1")){
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
			}
			if(cameraTag.equals("3")){
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE3);
			}
			if(cameraTag.equals("4")){
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE4);
			}
		}
	}




	/**
	 * Any result other than RESULT_OK is ignored, and a pick with no data, no Uri or no resolvable
	 * path adds nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// Waits 200 ms on the calling thread before the result is read.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (requestCode) {
				case REQUEST_CODE_SELECT_PICTURE1:// 选择照片返回
					if (data != null) {
						Uri selectedImageUri = data.getData();
						if (selectedImageUri != null) {
							Bitmap mBitmap = null;
							String lastPath = AppUtil
									.handleSelectedPictureAndGetPath(
											selectedImageUri, getApplicationContext());

							// When the picked Uri yields no path, nothing joins filePaths1 and no
							// tile is added.
							if (!TextUtils.isEmpty(lastPath)) {
								mBitmap = AppUtil.handleTakePicture(lastPath);
								mFilePath1 = lastPath;
								filePaths1.add(mFilePath1);
								addUploadView1(mBitmap);
							}
						}
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE1:// 拍照返回
					// Uses imageFile as set by takingPicture or restored in onCreate, since the
					// camera returns no path of its own.
					mFilePath1 = imageFile.getPath();
					filePaths1.add(mFilePath1);
					Bitmap mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
					addUploadView1(mBitmap);
					break;
				case REQUEST_CODE_SELECT_PICTURE3:// 选择照片返回
					if (data != null) {
						Uri selectedImageUri = data.getData();
						if (selectedImageUri != null) {
							Bitmap mBitmap3 = null;
							String lastPath = AppUtil
									.handleSelectedPictureAndGetPath(
											selectedImageUri, getApplicationContext());

							if (!TextUtils.isEmpty(lastPath)) {
								mBitmap3 = AppUtil.handleTakePicture(lastPath);
								mFilePath3 = lastPath;
								filePaths3.add(mFilePath3);
								addUploadView3(mBitmap3);
							}
						}
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE3:// 拍照返回
					mFilePath3 = imageFile.getPath();
					filePaths3.add(mFilePath3);
					Bitmap mBitmap3 = AppUtil.handleTakePicture(imageFile.getPath());
					addUploadView3(mBitmap3);
					break;
				case REQUEST_CODE_SELECT_PICTURE4:// 选择照片返回
					if (data != null) {
						Uri selectedImageUri = data.getData();
						if (selectedImageUri != null) {
							Bitmap mBitmap4 = null;
							String lastPath = AppUtil
									.handleSelectedPictureAndGetPath(
											selectedImageUri, getApplicationContext());

							if (!TextUtils.isEmpty(lastPath)) {
								mBitmap4 = AppUtil.handleTakePicture(lastPath);
								mFilePath4 = lastPath;
								filePaths4.add(mFilePath4);
								addUploadView4(mBitmap4);
							}
						}
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE4:// 拍照返回
					mFilePath4 = imageFile.getPath();
					filePaths4.add(mFilePath4);
					Bitmap mBitmap4 = AppUtil.handleTakePicture(imageFile.getPath());
					addUploadView4(mBitmap4);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Adds a tile for a new local photo in group 1; its tag comes from mFilePath1, so the caller
	 * sets that field first.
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
		// The local path as tag lets DeleteLocalFileEvent find this tile and remove the same entry
		// from filePaths1.
		image.setTag(mFilePath1);

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VerifyEditActivity.this, ImageViewLocalGestureUI.class);
				// The path is read from the clicked view's tag rather than mFilePath1, which
				// changes with each new photo.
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

	private void addUploadView3(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath3);

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VerifyEditActivity.this, ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				if ("doc".equals(VisitApp.getUserInfo().getType())) {
					intent.putExtra("needdelete", true);
				} else {
					intent.putExtra("needdelete", false);
				}
				startActivity(intent);
			}
		});

		mGridLayout3.addView(image);
	}

	private void addUploadView4(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath4);

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VerifyEditActivity.this, ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				if ("doc".equals(VisitApp.getUserInfo().getType())) {
					intent.putExtra("needdelete", true);
				} else {
					intent.putExtra("needdelete", false);
				}
				startActivity(intent);
			}
		});

		mGridLayout4.addView(image);
	}

	/**
	 * Removes the first tile in each grid whose tag equals the deleted path and drops that path
	 * from the matching list. The add tile is appended again to any of the three grids that lacks
	 * it when notVerify is set, whichever grid held the file.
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
			if(notVerify && imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}

			for (int i = 0; i < mGridLayout3.getChildCount(); i++) {
				View view = mGridLayout3.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout3.removeView(view);
					filePaths3.remove(event.filePath);
					break;
				}
			}
			if(notVerify && imageAdd3.getParent() == null) {
				mGridLayout3.addView(imageAdd3);
			}

			for (int i = 0; i < mGridLayout4.getChildCount(); i++) {
				View view = mGridLayout4.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout4.removeView(view);
					filePaths4.remove(event.filePath);
					break;
				}
			}
			if(notVerify && imageAdd4.getParent() == null) {
				mGridLayout4.addView(imageAdd4);
			}
		}
	}

	/**
	 * Removes the first tile in each of the three editable grids whose tag equals the deleted
	 * server id, and drops that id from the group's list so the next upload no longer keeps it.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths1.remove(event.realPath);
					break;
				}
			}

			for (int i = 0; i < mGridLayout3.getChildCount(); i++) {
				View view = mGridLayout3.getChildAt(i);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout3.removeView(view);
					existRealPaths3.remove(event.realPath);
					break;
				}
			}

			for (int i = 0; i < mGridLayout4.getChildCount(); i++) {
				View view = mGridLayout4.getChildAt(i);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout4.removeView(view);
					existRealPaths4.remove(event.realPath);
					break;
				}
			}
		}
	}

	/**
	 * Shows a confirm dialog in which both buttons only close it; any error while building it is
	 * printed and ignored.
	 */
	private void showSaveConfirmDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认保存？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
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

	/**
	 * Drives the upload chain: each successful upload, matched by its URL, starts the next group,
	 * and a non-zero status does nothing.
	 */
	public void onEventMainThread(NewBaseResponseBean event){
		if (event != null
				&& event.requestParams.posterClass == getClass()) {

			if(event.status == 0){
				if (APIProtocol.DOC_ZY_IMG_UPLOAD_URL
						.equals(event.requestParams.url)) {
					ToastFactory.showToast(getApplicationContext(), "上传医师执业证书成功");
					// Group 3 is sent only after group 1 succeeded, so the uploads never run at
					// the same time.
					savePicture3();
				}
				if (APIProtocol.DOC_ZG_IMG_UPLOAD_URL
						.equals(event.requestParams.url)) {
					ToastFactory.showToast(getApplicationContext(), "上传执业资格证书成功");
					savePicture4();
				}
				if (APIProtocol.DOC_ZC_IMG_UPLOAD_URL
						.equals(event.requestParams.url)) {
					ToastFactory.showToast(getApplicationContext(), "上传完毕,请等待审核");
					// The VerifyEvent is posted after finish(), so other subscribers learn that
					// all three groups were sent.
					finish();
					EventBus.getDefault().post(new VerifyEvent());
				}
			}
		}
	}
}
