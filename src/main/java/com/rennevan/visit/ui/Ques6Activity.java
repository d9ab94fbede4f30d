/*
 * Runs the sixth of seven questionnaire steps, which collects photos for the record identified by
 * oid. onCreate builds two grids and then requests the record's stored images, and the event-bus
 * response adds them to the first grid. New photos come from the gallery or the camera through
 * onActivityResult and are queued in filePaths1. Delete events remove tiles and their list
 * entries. Next uploads the queued files together with the kept server ids, and a successful save
 * opens Ques7Activity.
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
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Ques6Activity extends QuesBaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;

	private Button btn_next;
	private Button btn_previous;
	private GridLayout mGridLayout1;
	private GridLayout mGridLayout2;
	private LinearLayout mCardContainer1;
	private LinearLayout mCardContainer2;
    /**
     * width, space and padding are pixel sizes for the first grid, computed in initViews and
     * reused by every tile added to that grid later.
     */
    private int width;
	private int space;
	private int padding;
	/**
	 * Counter appended to camera file names so each capture in this instance gets a new file; it
	 * starts at zero and is not kept in the saved instance state.
	 */
	private int PicNum;

	ImageView mUploadImgeView;
	ImageView imageAdd1;
	/**
	 * Path of the most recently added local photo; addUploadView1 uses it as the tile tag, so it
	 * must be set before that call.
	 */
	String mFilePath1;
	/**
	 * Target file for the camera's EXTRA_OUTPUT; it is saved in onSaveInstanceState so the capture
	 * result can still be read if the activity is recreated.
	 */
	File imageFile;
	private CameraDialog cameraDialog;

	private static final int GRID_SPACE_DIP = 20;

	private static final int GRID_PADDING_DIP = 5;

	private String docuid;
	/**
	 * Local files added on this screen that are waiting to be uploaded.
	 */
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Server ids of stored images still kept; the list response refills it, and DeletePicEvent
	 * shrinks it.
	 */
	private List<String> existRealPaths = new ArrayList<String>();

	/**
	 * Fixed ids shown only in the second grid; they are never uploaded.
	 */
	private List<String> existRealPaths1 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques6, "面照");

		docuid = getIntent().getStringExtra("docuid");
		// Restores the capture target so a camera result that arrives after recreation still finds
		// its file.
		if (savedInstanceState != null) {
			String savedImagePath = savedInstanceState.getString("imageFile");
			if (savedImagePath != null) {
				imageFile = new File(savedImagePath);
			}
		}

		existRealPaths1.add("d5cbb401173609ed3460ef6f798eb286");
		existRealPaths1.add("6f370e650e0fc69b0921a7aff5e8d29d");
		existRealPaths1.add("24e5428b415eafc7ba7db1f9e2ebc587");
		existRealPaths1.add("b887462d04077a08c6e9e838b55dd97d");

		// Views go first because the response handler reads width, padding and mGridLayout1.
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

	/**
	 * Ignores responses posted for other screens by comparing posterClass, and shows statusText on
	 * a nonzero status; empty data leaves the grid holding only the add tile.
	 */
	public void onEventMainThread(SheImgGetListResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
				return;
			}
			if (!event.data.isEmpty()) {
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				existRealPaths.clear();

				for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
					existRealPaths.add(item.realpath);
					ImageView image = new ImageView(this);

					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setPadding(padding, 0, padding, 0);

					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// Horizontal padding narrows the drawable area by 2*padding, so for width 280
					// and padding 15 the height is 250.
					params.height = width - 2 * padding;
					image.setLayoutParams(params);
					// The tag lets the DeletePicEvent handler find this view by its server id.
					image.setTag(item.realpath);
					
					StringBuilder urlBuilder = new StringBuilder();
					// Builds a 200x200 thumbnail request: MAP_URL?id=<realpath>&s=0&w=200&h=200.
					urlBuilder.append(APIProtocol.MAP_URL).append("?id=")
						.append(item.realpath).append("&s=0&w=")
						.append(200).append("&h=")
						.append(200);
					
					finalBitmap.display(image, urlBuilder.toString());
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ImageViewGestureUI.class);
							// The viewer opened for a stored image always allows deletion, unlike
							// the second grid and local tiles, which allow it only for user type
							// "doc".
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

	/**
	 * The result comes back as a SheImgGetListResponseBean event handled on the main thread.
	 */
	private void getSsImageContent() {
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTMIAN_GET_URL
				+ "?oid=" + oid, SheImgGetListResponseBean.class, this, null);
	}

	private void initViews() {
		Resources res = getResources();
        int mWidth = res.getDisplayMetrics().widthPixels;

        mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
        mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);

		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);// 间隙
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // Divides the screen width, minus one gap per column plus one, by the column count; for
        // example 1080px with a 60px gap and 3 columns gives (1080-240)/3 = 280.
        width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - 2 * padding;

		// Clearing the grid first makes the add tile its first child.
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
				// The first tap creates the dialog and routes its buttons to this activity's
				// onClick; later taps show the same instance again.
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(Ques6Activity.this);
					cameraDialog.setPositiveButton("", Ques6Activity.this);
				} else {
					cameraDialog.show();
				}
			}
		});

        mGridLayout1.addView(imageAdd1);
		

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_previous = (Button) findViewById(R.id.btn_previous);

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

		// Shows the step position in the title bar.
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("6/7");
		
		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);

		// This local variable shadows the field, so the second grid gets a 1dip gap while the
		// first grid keeps its own spacing.
		int space = DensityUtil.dip2px(this, 1.0F);// 间隙
        mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);
        // Same column formula as the first grid but with the 1dip gap, so these tiles come out
        // wider.
        int itemWidth = (mWidth - (mGridLayout2.getColumnCount() + 1)
                * space)
                / mGridLayout2.getColumnCount();
		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		for (final String realPath : existRealPaths1) {
			ImageView image = new ImageView(this);

			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setPadding(padding, 0, padding, 0);

			GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
			params1.width = itemWidth;
			params1.height = itemWidth - 2 * padding;
			image.setLayoutParams(params1);
			image.setTag(realPath);
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder
					.append(APIProtocol.MAP_URL)
					.append("?id=")
					.append(realPath)
					.append("&s=0&w=")
					.append(150)
					.append("&h=")
					.append(150);

			// Thumbnails here are requested at 150x150.
			finalBitmap.display(image, urlBuilder.toString());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ImageViewGestureUI.class);
					intent.putExtra("picUrl", realPath);
					// Only users of type "doc" get a delete option in the viewer.
					if ("doc".equals(VisitApp.getUserInfo().getType())) {
						intent.putExtra("needdelete", true);
					} else {
						intent.putExtra("needdelete", false);
					}
					mContext.startActivity(intent);
				}
			});

			mGridLayout2.addView(image);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the camera dialog's buttons; each dismisses the dialog before starting its
		// action.
		int id = v.getId();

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
	 * At least one kept server image or new local file is required. Local paths become File parts,
	 * and the kept ids are wrapped in SsImageSubmitBean, turned into JSON and then into Base64
	 * (DEFAULT also inserts line breaks). The reply arrives as a NewBaseResponseBean event.
	 */
	private void savePicture() {
		if (existRealPaths.isEmpty() && filePaths1.isEmpty()) {
			ToastFactory.showToast(this.getApplicationContext(), "请选择照片");
			return;
		}

		List<File> files = new ArrayList<File>();
		if (!filePaths1.isEmpty()) {
			for (String path : filePaths1) {
				files.add(new File(path));
			}
		}

		SsImageSubmitBean submitBean = new SsImageSubmitBean();
		submitBean.erealpaths = existRealPaths;

		Gson gson = new Gson();
		String jsonStr = gson.toJson(submitBean);

		Ques5SaveRequestBean saveRequestBean = new Ques5SaveRequestBean();
		saveRequestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(),
				Base64.DEFAULT);
		saveRequestBean.oid = oid;

		mHttpExecutor.executeUploadRequest(APIProtocol.PT_PATIENT_PTMIAN_SAVE_URL,
				saveRequestBean, files, NewBaseResponseBean.class, this, null);
	}
	
	/**
	 * The picked image comes back under REQUEST_CODE_SELECT_PICTURE1 with its content Uri in the
	 * result data.
	 */
	private void selectPhotoFromGallery(String tag) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);

		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	/**
	 * Does nothing unless external storage is mounted. The name is IMAGE_NAME1 followed by the
	 * counter and ".jpg", so the first capture uses counter 0 and then raises it to 1.
	 */
	private void takingPicture(String tag) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(Constants.IMAGE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			String str = Constants.IMAGE_NAME1 + PicNum++ + ".jpg";
			imageFile = new File(file, str);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes straight to imageFile, so the result branch
			// reads that file rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results add nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		try {
			// Pauses the calling thread for 200 ms before the result is handled.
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
					// Resolves the content Uri to a file path; when that path is empty, nothing is
					// queued.
					String path = AppUtil.handleSelectedPictureAndGetPath(uri,
							getApplicationContext());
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
			// imageFile was set in takingPicture or restored in onCreate.
			mFilePath1 = imageFile.getPath();
			filePaths1.add(mFilePath1);

			Bitmap bitmap = AppUtil.handleTakePicture(imageFile.getPath());

			addUploadView1(bitmap);
			break;
		}
	}

	/**
	 * Adds a tile the same size as the first grid's other tiles. It is tagged with mFilePath1 so
	 * DeleteLocalFileEvent can match it, and a click opens the local viewer for that path.
	 */
	private void addUploadView1(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - 2 * padding;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath1);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ques6Activity.this,
						ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String) v.getTag());
				if("doc".equals(VisitApp.getUserInfo().getType())){
					intent.putExtra("needdelete", true);
				}else {
					intent.putExtra("needdelete", false);
				}
				Ques6Activity.this.startActivity(intent);
			}
		});

		mGridLayout1.addView(image);

	}
	
	/**
	 * Removes the first tile tagged with the deleted path and its queued entry. The loop stops
	 * after one match because removing a child shifts the indexes after it. The add tile is then
	 * reattached if it has no parent.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			for (int index = 0, count = mGridLayout1.getChildCount(); index < count; index++) {
				View view = mGridLayout1.getChildAt(index);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// the add button may still be attached to the grid
			if (imageAdd1.getParent() == null) {
	            mGridLayout1.addView(imageAdd1);
			}
		}
	}
	
	/**
	 * Removing the id from existRealPaths keeps it out of erealpaths on the next save.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		if(!TextUtils.isEmpty(event.realPath)){
			for (int index = 0, count = mGridLayout1.getChildCount(); index < count; index++) {
				View view = mGridLayout1.getChildAt(index);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	  }
	
	/**
	 * Asks for confirmation before calling savePicture; exceptions while building the dialog are
	 * printed rather than thrown.
	 */
	private void showSaveConfirmDialog (){
		try{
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
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a successful reply to the save URL from this screen moves on, passing oid and docuid to
	 * the next step; other replies are ignored here.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass()
				&& event.status == 0) {
			if (APIProtocol.PT_PATIENT_PTMIAN_SAVE_URL.equals(event.requestParams.url)) {
				Intent intent = new Intent(this, Ques7Activity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("docuid", docuid);
				startActivity(intent);
			}
		}
	}

	/**
	 * Closes this step when the registration flow ends.
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		this.finish();
	}
}
