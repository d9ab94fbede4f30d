/*
 * Lets the user edit a case's description and its set of pictures, then uploads them. onCreate
 * reads the detail id, the existing server picture ids and the description from the intent, fills
 * the text box, and builds a grid of thumbnails loaded from the map URL. Album or camera results
 * come back through onActivityResult, which adds each local path to filePaths and a tile tagged
 * with that path. Event-bus delete events remove the tile whose tag matches and drop the entry
 * from filePaths or existRealPaths, so the lists sent on save match the grid. Save posts Base64
 * JSON of the text and remaining ids plus the new files, and a success response posts
 * RefreshCaseEvent and closes the screen; with from_patient true, editing, saving and adding are
 * all turned off.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.RefreshCaseEvent;
import com.rennevan.visit.http.requestBean.SheSubmitBean;
import com.rennevan.visit.http.requestBean.SheSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SheEditActivity extends BaseActivity implements OnClickListener{

	/** 拍照返回码 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	/** 相册返回码 */
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	
	
	EditText mInputeEditText;
	ImageView mUploadImgeView;
	
	/**
	 * Path of the most recently added local picture; addUploadView uses it as the new tile's tag,
	 * so it must be set before that call.
	 */
	String mFilePath;

	private CameraDialog cameraDialog;

	/**
	 * Dip sizes, turned into pixels once in onCreate.
	 */
	private static final int GRID_PADDING_DIP = 5;

	private static final int GRID_SPACE_DIP = 20;
	
	private LinearLayout mCardContainer;
	
	private GridLayout mGridLayout;
	
	/**
	 * Pixel sizes computed in onCreate and reused by addUploadView, so added tiles match the tiles
	 * built at start.
	 */
	private int padding;
	private int space;
	private int width;
	
	/**
	 * Detail id sent as mdetailid with the upload; 0 when the extra is missing.
	 */
	private int mdetailid;
	
	private boolean isFromPatient;
	
	/**
	 * Local files picked in this session; each one becomes an upload file on save, and
	 * DeleteLocalFileEvent removes entries.
	 */
	private List<String> filePaths = new ArrayList<String>();
	
	/**
	 * Server ids of pictures already attached, replaced in onCreate by the intent's list; sent as
	 * erealpaths, and DeletePicEvent removes entries.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	
	/**
	 * Counter appended to camera file names so each capture gets a new file; it is not saved in
	 * the instance state, so it restarts at 0 after recreation.
	 */
	private int PicNum = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_she_edit,"病例舌象");
		// Restores the camera target so onActivityResult can still read imageFile if the activity
		// was recreated while the camera was open.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		existRealPaths = getIntent().getStringArrayListExtra("realpaths");
		String desc = getIntent().getStringExtra("desc");
		isFromPatient = getIntent().getBooleanExtra("from_patient", false);
		
		mInputeEditText = (EditText) findViewById(R.id.content_et);
		
		if(isFromPatient){
			mInputeEditText.setEnabled(false);
		}
		
		// An empty description, or one that starts with the placeholder prefix, counts as not
		// filled in, so the hint is shown instead of the text.
		if(TextUtil.isEmpty(desc)||desc.startsWith("还没")){
			
			mInputeEditText.setHint("还没填写舌象内容，点击此处编辑");
		}else{
			mInputeEditText.setText(desc);
			mInputeEditText.setSelection(desc.length());
		}
		
		if(!isFromPatient){
			title_right_tv.setText("保存");
			title_right_tv.setOnClickListener(this);
		}
		
		
		
		mUploadImgeView = (ImageView) findViewById(R.id.she_add_upload_iv);
		
		if(isFromPatient){
			mUploadImgeView.setVisibility(View.GONE);
		}

		mUploadImgeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first tap only creates the dialog and makes this activity the listener for
				// its buttons, which land in onClick below; later taps show the existing dialog.
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(SheEditActivity.this);
					cameraDialog.setPositiveButton("", SheEditActivity.this);
				} else {
					cameraDialog.show();
				}
			}
		});
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
		mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
		
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		mGridLayout.removeAllViews();
		
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		mCardContainer.setPadding(space , space, space, space);
		mGridLayout.setDefaultGap(space);
		
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Tile width fills the row after gaps on both sides and between columns; for example 1080
		// px wide, space 60 px, 3 columns gives (1080 - 60*4) / 3 = 280, and the height is 280 -
		// 2*padding.
		width = (mWidth - space * (mGridLayout.getColumnCount() + 1)) / mGridLayout.getColumnCount();
		
		for(String realPath : existRealPaths){
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = width;
			params.height = width - padding * 2;
			image.setLayoutParams(params);
			// Tagged with the server id so DeletePicEvent can find this tile.
			image.setTag(realPath);
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(APIProtocol.MAP_URL).append("?id=").append(realPath)
			.append("&s=0")
			.append("&w=").append(200)
			.append("&h=").append(200);
			mFinalBitmap.display(image, urlBuilder.toString());
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ImageViewGestureUI.class);
					intent.putExtra("picUrl", realPath);
					intent.putExtra("needdelete", true);
					mContext.startActivity(intent);
				}
			});
			mGridLayout.addView(image);
			
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Album, camera and cancel ids come from the camera dialog's buttons; title_right_tv is
		// the save button.
		case R.id.tv_ablum:
			cameraDialog.dismiss();
			selectPhotoFromGallery();

			break;
		case R.id.tv_camera:
			cameraDialog.dismiss();
			takingPicture();

			break;
		case R.id.tv_cancel:
			cameraDialog.dismiss();
			break;
		case R.id.title_right_tv:
			
			String content = mInputeEditText.getText().toString().trim();
			
			// Only whitespace counts as empty here; a toast is shown and no request is sent.
			if(TextUtils.isEmpty(content)){
				
				ToastFactory.showToast(this, "内容不能为空");
				return;
			}
			
			List<File> files = new ArrayList<File>();
			if(!filePaths.isEmpty()){
				for(String  s: filePaths){
					files.add(new File(s));
				}
			}
			
			SheSubmitBean submitBean = new SheSubmitBean();
			submitBean.descs = content;
			submitBean.erealpaths = existRealPaths;
			
			Gson gson = new Gson();
			String jsonStr = gson.toJson(submitBean);
			
			SheSubmitRequestBean requestBean = new SheSubmitRequestBean();
			// Base64.DEFAULT wraps its output with line breaks, and getBytes uses the platform
			// default charset.
			requestBean.shedetail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
			requestBean.mdetailid = mdetailid;
			
			// The reply comes back as a NewBaseResponseBean event, handled in onEventMainThread at
			// the end of this class.
			mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ADD_SHE_URL, requestBean, files, NewBaseResponseBean.class, this, null);
			
			break;
		default:
			break;
		}

	}
	
	/**
	 * 从相册选取照片
	 */
	private void selectPhotoFromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*"); // 设置文件类型
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}
	
	File imageFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera's target path across recreation; onCreate reads it back.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	/**
	 * 拍照
	 */
	private void takingPicture() {
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, no camera is started and no message is shown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File path = new File(Constants.IMAGE_PATH);
			if (!path.exists()) {
				path.mkdirs();
			}
			// For example, with PicNum 0 the name is IMAGE_NAME1 + "0.jpg", and the next capture
			// uses "1.jpg".
			String imageName = Constants.IMAGE_NAME1+(String.valueOf(PicNum++))+".jpg";
			imageFile = new File(path, imageName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent i = new Intent();
			i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into imageFile, so the result handler reads that file rather than
			// the returned intent.
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(i, REQUEST_CODE_TAKE_PICTURE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Canceled results are ignored, so nothing is added to the grid or to filePaths.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// Blocks the calling thread for 200 ms before the picture file is read.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (requestCode) {
			case SheEditActivity.REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {

						String fileStr = AppUtil
								.handleSelectedPictureAndGetPath(uri,
										getApplicationContext());

						Bitmap mBitmap = null;

						// When the picked URI cannot be resolved to a path, nothing is added.
						if (!TextUtils.isEmpty(fileStr)) {
							mFilePath = fileStr;
							filePaths.add(mFilePath);
							mBitmap = AppUtil.handleTakePicture(fileStr);
							addUploadView(mBitmap);
						}
					}
				}
				break;
			case SheEditActivity.REQUEST_CODE_TAKE_PICTURE:
				// Relies on imageFile having been set by takingPicture or restored in onCreate.
				mFilePath = imageFile.getPath();
				filePaths.add(mFilePath);
				Bitmap mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
				addUploadView(mBitmap);

				break;
				
			}
		}
	}
	
	/**
	 * Builds a tile the same size as the ones made in onCreate, shows the bitmap, and tags it with
	 * mFilePath so later delete events can find it.
	 */
	private void addUploadView(Bitmap bitmap) {

		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath);
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SheEditActivity.this,
						ImageViewLocalGestureUI.class);
				// Reads the tag at click time, which is the local path that was current when the
				// tile was built.
				intent.putExtra("filepath", (String)v.getTag());
				intent.putExtra("needdelete", true);
				startActivity(intent);
			}
		});
		mGridLayout.addView(image);
	}

	/**
	 * Removes only the first tile whose tag equals the path, along with one matching entry in
	 * filePaths; if the same file was picked twice, one event removes one tile and one entry.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		
		if(!TextUtils.isEmpty(event.filePath)){
			
			for(int i = 0 ; i < mGridLayout.getChildCount() ; i++){
				
				View v = mGridLayout.getChildAt(i);
				if(event.filePath.equals(v.getTag())){
					
					mGridLayout.removeView(v);
					filePaths.remove(event.filePath);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Same matching as for local files, but against server ids, keeping existRealPaths in step
	 * with the grid.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		
		if(!TextUtils.isEmpty(event.realPath)){
			
			for(int i = 0 ; i < mGridLayout.getChildCount() ; i++){
				
				View v = mGridLayout.getChildAt(i);
				if(event.realPath.equals(v.getTag())){
					
					mGridLayout.removeView(v);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
		
	}
	

	/**
	 * Acts only on replies posted for this class and the upload URL; a nonzero status leaves the
	 * screen open with nothing shown here.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == this.getClass()
				&& event.requestParams.url.equals(APIProtocol.DOC_ADD_SHE_URL)) {
			if (event.status == 0) {
				EventBus.getDefault().post(new RefreshCaseEvent());
				finish();
			}
		}
	}


}
