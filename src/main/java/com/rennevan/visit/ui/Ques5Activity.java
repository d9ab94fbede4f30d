/*
 * Runs the fifth of seven photo screens (the title shows "5/7"). It shows photos already stored on
 * the server for this oid, new photos picked from the gallery or taken with the camera, and a
 * second grid of fixed sample images. onCreate lays out the grids and then requests the stored
 * list; the event-bus reply fills grid one and records each realpath in existRealPaths. Camera and
 * gallery results add local paths to filePaths1 and add a tile tagged with that path, and delete
 * events remove tiles by tag. "Next" uploads the local files plus the remaining stored ids, and a
 * successful save reply opens Ques6Activity.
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
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean.SheImgGetListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Ques5Activity extends QuesBaseActivity implements OnClickListener {
	ImageView mUploadImgeView;
	private Button btn_next;
	private Button btn_previous;
	/**
	 * Counter appended to each camera file name; it goes up once per capture and starts again at 0
	 * in every new activity instance, because it is not saved in state.
	 */
	private int PicNum;
	// 相机
	private  CameraDialog cameraDialog;

	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;// 拍照标识
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;// 选择照片标识
	private LinearLayout mCardContainer1, mCardContainer2;
	private GridLayout mGridLayout1, mGridLayout2;
	/**
	 * Local paths of new photos to upload; each path is also the tag of its tile in grid one.
	 */
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Server ids of stored photos shown in grid one; it is cleared and refilled on a non-empty
	 * list reply and sent as erealpaths on save.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	/**
	 * Fixed image ids shown in the sample grid; filled in onCreate before initViews reads them.
	 */
	private List<String> existRealPaths1 = new ArrayList<String>();
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	/**
	 * Tile width in px for grid one, set in initViews; tile height is this width minus twice
	 * padding.
	 */
	private int width;
	private int space;
	private int padding;
	ImageView imageAdd1;
	/**
	 * Path of the last added local photo; addUploadView1 reads it as the tile tag, so it must be
	 * set before that call.
	 */
	String mFilePath1;
	private String docuid;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques5, "舌照");
		docuid = getIntent().getStringExtra("docuid");
		// If the activity was recreated while the camera app was in front, the capture result
		// still needs the target file saved in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		existRealPaths1.add("129860a7a866c21c75f94e61a5829800");
		existRealPaths1.add("c888dc68ec309da6f944d2214ea26c6b");
		existRealPaths1.add("05fd480d40b1490681f88f9af1dfaf2a");
		existRealPaths1.add("ac324470ceca0853aad49f3f5ba0e6b4");
		
		// initViews must run first, because the list reply uses width, padding and mGridLayout1.
		initViews();
		getSsImageContent();
	}

	@SuppressWarnings("deprecation")
	public void onEventMainThread(SheImgGetListResponseBean event) {
		// Every subscriber gets the same event, so replies to requests posted by other classes are
		// ignored.
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status != 0) {
			ToastFactory.showToast(this, event.statusText);
		} else {
			if(!event.data.isEmpty()){
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				// Clearing stops ids from being listed twice when a reply arrives again.
				existRealPaths.clear();
				for(final SheImgGetListInternalResponseBean item : event.data){
					existRealPaths.add(item.realpath);
					ImageView image = new ImageView(this);
					image.setScaleType(ScaleType.FIT_XY);
					image.setPadding(padding, 0, padding, 0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// With width 280 and padding 15, each stored tile is 280 by 250 px.
					params.height = width - padding * 2;
					image.setLayoutParams(params);
					image.setTag(item.realpath);
					// Loads a 200 by 200 thumbnail by passing the stored id in the query string.
					finalBitmap.display(image, APIProtocol.MAP_URL + "?" + "id="
							+ item.realpath + "&s=" + 0 + "&w=" + 200 + "&h=" + 200);
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mContext,
									ImageViewGestureUI.class);
							intent.putExtra("picUrl", item.realpath);
							if ("doc".equals(VisitApp
									.getUserInfo().getType())) {
								intent.putExtra("needdelete", true);
							} else {
								intent.putExtra("needdelete", false);
							}
							intent.putExtra("needdelete", true);
							mContext.startActivity(intent);
						}
					});
					// Tiles are appended after the add tile, so the add tile stays first.
					mGridLayout1.addView(image);
				}
			}
		}
	}

	/**
	 * Builds the GET URL with the inherited oid; the reply comes back as a
	 * SheImgGetListResponseBean event.
	 */
	private void getSsImageContent() {
		StringBuilder sb = new StringBuilder(
				APIProtocol.PT_PATIENT_PTSHE_GET_URL);
		sb.append("?").append("oid").append("=").append(this.oid);
		mHttpExecutor.executeGetRequest(sb.toString(),
				SheImgGetListResponseBean.class, this, null);
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mWidth = dm.widthPixels;
		// 添加照片
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Example: 1080 px screen, density 3, 3 columns gives space 60 and width (1080 - 60*4)/3 =
		// 280.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		// Removes any children declared in the layout, so the add tile becomes the first child.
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
			public void onClick(View view) {
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(Ques5Activity.this);
					// This activity is the listener for the dialog's buttons; onClick picks the
					// action by view id.
					cameraDialog.setPositiveButton("", Ques5Activity.this);
				} else {
					cameraDialog.show();
				}

			}
		});
		mGridLayout1.addView(imageAdd1);

		// 下一步，回到上一布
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

		// 右上角添加文本
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("5/7");
		
		
		// 示例图片
		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
		// This local space hides the field, so the sample grid uses a 1 dip gap while the field
		// keeps the 20 dip value.
		int space = DensityUtil.dip2px(this, 1);
		mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);
		// Same column formula as grid one, but with the 1 dip gap.
		final int gridWidth = (mWidth - (mGridLayout2.getColumnCount() + 1)
				* space)
				/ mGridLayout2.getColumnCount();
		final FinalBitmap finalBitmap = VisitApp.getInstance()
				.getFinalBitmap();
		for(final String item : existRealPaths1){
			ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
			params1.width = gridWidth;
			params1.height = gridWidth - padding * 2;
			image.setLayoutParams(params1);
			image.setTag(item);
			finalBitmap.display(image, APIProtocol.MAP_URL + "?" + "id="
					+ item + "&s=" + 0 + "&w=" + 150 + "&h=" + 150);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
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

	@Override
	public void onClick(View v) {
		// These ids belong to the camera dialog's views, so cameraDialog already exists when they
		// fire.
		switch (v.getId()) {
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

	private void savePicture() {
		// Saving needs at least one photo, stored or new.
		if(existRealPaths.isEmpty() && filePaths1.isEmpty()){
			ToastFactory.showToast(getApplicationContext(), "请选择照片");
		} else {
			List<File> files = new ArrayList<File>();
			if(!filePaths1.isEmpty()){
				for(String item : filePaths1){
					files.add(new File(item));
				}
			}
			SsImageSubmitBean b = new SsImageSubmitBean();
			// The stored ids are wrapped in a bean, turned into JSON and then Base64 encoded into
			// the request.
			b.erealpaths = existRealPaths;
			Gson gson = new Gson();
			String jsonStr = gson.toJson(b);
			Ques5SaveRequestBean requestBean = new Ques5SaveRequestBean();
			// Base64.DEFAULT adds line breaks to the output.
			requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
			requestBean.oid = this.oid;
			// Sends the bean with the local files; the reply arrives as a NewBaseResponseBean
			// event.
			mHttpExecutor.executeUploadRequest(APIProtocol.PT_PATIENT_PTSHE_SAVE_URL,
					requestBean, files, NewBaseResponseBean.class, this, null);
		}	
	}

	private void selectPhotoFromGallery(String tag) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// 为Intent设置Type属性
		intent.setType("image/*");
	
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	File imageFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture target path so that onCreate can rebuild imageFile after recreation.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	private void takingPicture(String tag) {
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, nothing is captured and the user gets no message.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Example: the first capture is named IMAGE_NAME1 + "0.jpg" and the next one
			// IMAGE_NAME1 + "1.jpg".
			String picPath = Constants.IMAGE_NAME1
					+ PicNum++
					+ ".jpg";
			imageFile = new File(dir, picPath);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent takePictureIntent = new Intent();
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the image to imageFile, which is why the
			// capture case reads imageFile rather than data.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE1);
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
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE1:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Bitmap mBitmap = null;
						// Turns the content URI into a file path; if the path is empty, no tile or
						// path is added.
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
			case REQUEST_CODE_TAKE_PICTURE1:
				// imageFile comes from takingPicture or from restored state.
				mFilePath1 = imageFile.getPath();
				filePaths1.add(mFilePath1);
				Bitmap bitmap2 = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView1(bitmap2);
				break;
			}
		}
	}

	/**
	 * Adds a tile for a new local photo; tapping it opens the local viewer, which allows deletion
	 * only for the "doc" user type.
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
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ques5Activity.this,
						ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				if ("doc".equals(VisitApp
						.getUserInfo().getType())) {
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
			// Tiles are matched by tag; only the first match is removed, together with one copy of
			// its path.
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);

				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// Re-attaches the add tile if it has no parent; it is then added at the end of the
			// grid.
			if (imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}
			return;
		}

	}
	
	public void onEventMainThread(DeletePicEvent event) {

		// Removes a stored photo's tile and its id, so the next save no longer sends that id.
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);

				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					return;
				}
			}
		}
	}
	
	/**
	 * Asks for confirmation before calling savePicture; any error while building the dialog is
	 * only printed.
	 */
	private void showSaveConfirmDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认保存？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							savePicture();
						}
					});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn,
					new OnClickListener() {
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
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		// Only a successful reply to the save URL moves on; other replies posted by this class are
		// ignored here.
		if (event.status == 0
				&& APIProtocol.PT_PATIENT_PTSHE_SAVE_URL.equals(event.requestParams.url)) {
			Intent intent = new Intent(this,Ques6Activity.class);
			// Passes oid and docuid forward so the next screen works on the same record.
			intent.putExtra("oid", oid);
			intent.putExtra("docuid", docuid);
			startActivity(intent);
		}
	}
	
	/**
	 * Closes this screen when the registration-end event is posted.
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		finish();
	}
}
