/*
 * Lets a user view the photos stored on the server for one detail record and, for the "doc" user
 * type, add more from the gallery or camera and save the set. On creation it requests the server
 * list, and the reply fills the grid with tiles tagged by real path and records those paths in
 * existRealPaths. Picked or captured pictures become tiles tagged by local path, and those paths
 * go into filePaths1. Delete events remove a tile and its path by matching the tag. Saving uploads
 * both lists together and closes the screen once the server accepts.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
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
import com.rennevan.visit.eventbus.ModifyQueBlEvent;
import com.rennevan.visit.http.requestBean.BlPhotoSaveRequestBean;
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

public class BlphotoAddActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
	private static final int GRID_PADDING_DIP = 5;
	private static final int GRID_SPACE_DIP = 20;
	private Button btn_next, btn_previous;// 下一步，上一步按钮
	private CameraDialog cameraDialog;// 相机对话框
	
	/**
	 * Pixel sizes computed in initViews and reused for every tile: padding is each image's
	 * horizontal inset, space is the gap and container padding, and width is the tile width.
	 */
	private int padding;
	private int space;
	private int width;

	private GridLayout mGridLayout1;
	private LinearLayout mCardContainer1;
	
	ImageView mUploadImgeView;
	String mFilePath1;
	File imageFile;
	/**
	 * Local paths of pictures added on this screen and still shown; savePicture uploads each one
	 * as a file.
	 */
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Server real paths of stored photos still shown; refilled from the list reply, trimmed by
	 * DeletePicEvent, and sent back on save as the set to keep.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	
	ImageView imageAdd1;

	/**
	 * Detail record id from the launching intent, 0 when the extra is missing; it selects both the
	 * list fetched and the record saved.
	 */
	private int mdetailid;
	/**
	 * Counter appended to camera file names so each capture gets a new file.
	 */
	private int PicNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bl_photo_add, "病例照片");
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		// Restoring the counter and the pending camera file lets a capture finish after the
		// activity is recreated while the camera app runs, since onActivityResult reads imageFile.
		if (savedInstanceState != null) {
			PicNum = savedInstanceState.getInt("picNum", 0);
			String savedImagePath = savedInstanceState.getString("imageFilePath");
			if (savedImagePath != null) {
				imageFile = new File(savedImagePath);
			}
		}
		initViews();
		getSsImageContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("picNum", PicNum);
		if (imageFile != null) {
			outState.putString("imageFilePath", imageFile.getPath());
		}
	}
	

	
	/**
	 * Fills the grid with the server's stored photos. Only replies to requests posted by this
	 * class are handled, and a nonzero status shows statusText as a toast. Each tile is tagged
	 * with its real path so DeletePicEvent can find it. A click opens the gesture viewer, with
	 * delete allowed only for "doc" users.
	 */
	public void onEventMainThread(SheImgGetListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {
				if (!event.data.isEmpty()) {
					FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
					// Clearing first keeps the list in step with this reply rather than adding to
					// an earlier one.
					existRealPaths.clear();
					for (final SheImgGetListInternalResponseBean item : event.data) {
						existRealPaths.add(item.realpath);
						ImageView image = new ImageView(this);
						image.setScaleType(ScaleType.FIT_XY);
						image.setPadding(padding, 0, padding, 0);
						LayoutParams params = new LayoutParams();
						params.width = width;
						params.height = width - padding * 2;
						image.setLayoutParams(params);
						image.setTag(item.realpath);
						// Loads a 200 by 200 rendition from MAP_URL, keyed by the real path.
						finalBitmap.display(
								image,
								APIProtocol.MAP_URL + "?id=" + item.realpath
										+ "&s=0" + "&w=" + 200 + "&h=" + 200);
						image.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, ImageViewGestureUI.class);
								intent.putExtra("picUrl", item.realpath);
								if("doc".equals(VisitApp.getUserInfo().getType()))
									intent.putExtra("needdelete", true);
								else intent.putExtra("needdelete", false);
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
	 * Asks the server for this record's photos; the reply arrives as a SheImgGetListResponseBean
	 * event.
	 */
	private void getSsImageContent() {
		mHttpExecutor.executeGetRequest(
				APIProtocol.TEAM_DOC_BL_GET_URL + "?mdetailid=" + mdetailid,
				SheImgGetListResponseBean.class, this, null);

	}

	private void initViews() {
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		
		// 取出GridLayout中的2个控件
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Tiles share the screen width after one gap per column plus one. With a 1080 px screen, 3
		// columns and a 60 px space, width = (1080 - 60 * 4) / 3 = 280; with a 15 px padding each
		// tile is 280 - 30 = 250 px tall.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
		
		LayoutParams params1 = new LayoutParams();
		params1.width = width;
		params1.height = width - padding * 2;
		// Clearing the grid before adding the add tile makes that tile the first child, so server
		// and local photos follow it.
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
			public void onClick(View v) {
				// The dialog is created on the first tap and later taps call show on the same one.
				// This activity is its button listener, so its row clicks reach onClick below.
				if(cameraDialog == null){
					cameraDialog = new CameraDialog(BlphotoAddActivity.this);
					cameraDialog.setPositiveButton("", BlphotoAddActivity.this);
				}else{
					cameraDialog.show();
				}
			}
		});
		// Only the "doc" user type gets the add tile, the save button and the intro section; other
		// users only view the photos.
		if("doc".equals(VisitApp.getUserInfo().getType())){
			mGridLayout1.addView(imageAdd1);
		}
		btn_next = (Button) findViewById(R.id.btn_next);
		if("doc".equals(VisitApp.getUserInfo().getType())){
			btn_next.setText("保存");
		}else{
			btn_next.setVisibility(View.GONE);
		}
		btn_previous = (Button) findViewById(R.id.btn_previous);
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
		findViewById(R.id.intro_ll).setVisibility(
				"doc".equals(VisitApp.getUserInfo().getType()) ? View.VISIBLE
						: View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (viewID == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery(cameraDialog.getTag());
		} else if (viewID == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture(cameraDialog.getTag());
		} else if (viewID == R.id.tv_cancel) {
			cameraDialog.dismiss();
		}
	}

	private void savePicture() {
		// When nothing is kept on the server and nothing is new, it stops with a toast instead of
		// sending an empty save.
		if (existRealPaths.isEmpty() && filePaths1.isEmpty()) {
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
		// The kept server paths travel as JSON, Base64-encoded into one field, while the new local
		// files are passed to the upload request as files.
		b.erealpaths = existRealPaths;

		Gson gson = new Gson();

		String jsonStr = gson.toJson(b);
		BlPhotoSaveRequestBean requestBean = new BlPhotoSaveRequestBean();
		// Base64.DEFAULT wraps the output with line breaks every 76 characters.
		requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
		requestBean.mdetailid = mdetailid;
		// A successful reply is handled by the NewBaseResponseBean event handler, which finishes
		// the screen.
		mHttpExecutor.executeUploadRequest(APIProtocol.TEAM_DOC_BL_ADD_URL,
				requestBean, files, NewBaseResponseBean.class, this, null);
	}
	

	/**
	 * Opens a picker for any image type; the chosen URI comes back in onActivityResult under
	 * REQUEST_CODE_SELECT_PICTURE1.
	 */
	private void selectPhotoFromGallery(String tag) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*"); // 设置文件类型
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);

		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	@SuppressLint("SdCardPath")
	private void takingPicture(String tag) {
		// Nothing happens unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Post-increment gives names ending 0.jpg, then 1.jpg and so on, and the saved counter
			// carries on after recreation.
			String picName = Constants.IMAGE_NAME1+(PicNum++)+".jpg";
			imageFile = new File(dir, picName);
			Uri imageUri = Uri.fromFile(imageFile);

			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo to imageFile, so the result handler reads that file
			// instead of the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image
																// file name
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. The thread sleeps 200 ms before reading the
		// picture, and an interrupt only prints its stack trace.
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
						// The URI is resolved to a file path, and an empty path adds nothing.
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
				// imageFile was set by takingPicture or restored in onCreate.
				mFilePath1 = imageFile.getPath();
				filePaths1.add(mFilePath1);
				Bitmap bitmap = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView1(bitmap);
				break;

			default:
				break;
			}

		}
	}

	
	/**
	 * Appends a tile for the latest local picture, tagged with mFilePath1 so DeleteLocalFileEvent
	 * can match it; callers set mFilePath1 first. A click opens the local viewer with the tag as
	 * the path.
	 */
	private void addUploadView1(Bitmap bitmap) {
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
				Intent intent = new Intent(BlphotoAddActivity.this, ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				if("doc".equals(VisitApp.getUserInfo().getType()))
					intent.putExtra("needdelete", true);
				else intent.putExtra("needdelete", false);
				BlphotoAddActivity.this.startActivity(intent);
				
			}
		});
		mGridLayout1.addView(image);

	}

	/**
	 * Removes the first tile whose tag equals the deleted local path and drops that path from
	 * filePaths1, so it is not uploaded. If the add tile then has no parent, it is appended at the
	 * end.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View v = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(v.getTag())) {
					mGridLayout1.removeView(v);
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
	 * Uses the same matching for server photos; the removed real path leaves existRealPaths, so a
	 * later save no longer lists it as kept.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View v = mGridLayout1.getChildAt(i);
				if (event.realPath.equals(v.getTag())) {
					mGridLayout1.removeView(v);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation and saves on the positive button; any exception while building the
	 * dialog is only printed.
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

	/**
	 * Only a successful reply to this class's save request closes the screen, after which a
	 * ModifyQueBlEvent is posted on the default bus.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (APIProtocol.TEAM_DOC_BL_ADD_URL.equals(event.requestParams.url)) {
					finish();
					EventBus.getDefault().post(new ModifyQueBlEvent());
				}
			}
		}
	}

}
