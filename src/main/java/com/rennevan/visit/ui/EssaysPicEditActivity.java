/*
 * Shows a list of local image paths, passed in through the "filePaths" extra, as thumbnails in a
 * grid, and lets the user add more from the gallery or the camera. Each new path is added to
 * filePaths and to the grid together. Every thumbnail carries its path as its view tag, which is
 * how a later DeleteLocalFileEvent finds the view and list entry to remove. mFilePath must hold
 * the current path before addUploadView runs, because that is where the tag comes from. When the
 * activity is destroyed, the final list is posted as a ChangeFilePathsEvent; a successful
 * topic-add response posts AddTopicEvent and closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.AddTopicEvent;
import com.rennevan.visit.eventbus.ChangeFilePathsEvent;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EssaysPicEditActivity extends BaseActivity implements View.OnClickListener{
	
	
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	
	/**
	 * Target file for the pending camera capture. It is saved in onSaveInstanceState and restored
	 * in onCreate so the camera result branch can still read it if the activity was recreated
	 * while the camera app was open.
	 */
	File imageFile;
	
	private GridLayout mGridLayout;
	private CameraDialog cameraDialog;
	private LinearLayout mCardContainer;
	/**
	 * The paths currently shown, in the same order as the grid children added for them.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private int PicNum = 0;
    /**
     * Path of the thumbnail about to be built; addUploadView copies it into the view tag.
     */
    String mFilePath;
    private int space;
    private int padding;
    /**
     * Cell width in pixels, computed once in onCreate and used for every thumbnail.
     */
    private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_essays_edit_pic, "编辑图片");
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		// The caller must supply the "filePaths" extra; addAll on a null list throws.
		ArrayList<String> list = getIntent().getStringArrayListExtra("filePaths");
		filePaths.addAll(list);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("添加");
		title_right_tv.setOnClickListener(this);
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
        mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
        
        int mWidth=getResources().getDisplayMetrics().widthPixels;
        
        mGridLayout.removeAllViews();

        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        mCardContainer.setPadding(space, space, space, space);
        mGridLayout.setDefaultGap(space);
        
        padding= DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // Splits the screen width into equal columns after one gap on each side and between cells.
        // For example, a 1080 px screen with 60 px gaps and 3 columns gives (1080 - 60*4) / 3 =
        // 280 px.
        width = (mWidth - space * (mGridLayout.getColumnCount() + 1))
                / mGridLayout.getColumnCount();
        
        
        if(!filePaths.isEmpty()){
        	for (String path : filePaths) {
        		// 图片的tag取自mFilePath
        		mFilePath = path;
        		Bitmap mBitmap = AppUtil.handleTakePicture(path);
				addUploadView(mBitmap);
			}  	
           }
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both the title button and the dialog's three buttons, because setPositiveButton
		// registers this activity as the dialog's listener.
		switch (v.getId()) {
		case R.id.tv_ablum:
			// 从相册选择
			cameraDialog.dismiss();
			selectPhotoFromGallery();
			break;
		case R.id.tv_camera:
			// 拍照
			cameraDialog.dismiss();
			takingPicture();
			break;
		case R.id.tv_cancel:
			cameraDialog.dismiss();
			break;
		case R.id.title_right_tv:
			// The dialog shows itself when the first tap creates it and registers this activity
			// for its buttons; later taps show it again.
			if (null == cameraDialog) {
				cameraDialog = new CameraDialog(this);
				cameraDialog.setPositiveButton("", this);
			} else {
				cameraDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 通过相册获取图片
	 */
	private void selectPhotoFromGallery() {
		// The picker's answer comes back to onActivityResult with REQUEST_CODE_SELECT_PICTURE,
		// where its data URI is turned into a file path.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	/**
	 * 拍照获取相片
	 */
	private void takingPicture() {
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, nothing happens and the user gets no message.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Constants.IMAGE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The counter gives each capture its own file name. It starts again at 0 whenever the
			// activity is created, so names of files the list already holds are skipped.
			do {
				// For example, if the list already holds the path ending in 0.jpg, the loop moves
				// on and uses 1.jpg.
				imageFile = new File(file, Constants.IMAGE_NAME1 + (PicNum++) + ".jpg");
			} while (filePaths.contains(imageFile.getPath()));
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT the camera writes to imageFile, so the result branch reads that
			// file rather than the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	@Override
	protected void onDestroy() {
		ChangeFilePathsEvent  mEvent = new ChangeFilePathsEvent();
		// The event carries this activity's own list object, not a copy.
		mEvent.list = filePaths;
		EventBus.getDefault().post(mEvent);
		super.onDestroy();
	}

	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // A cancelled pick or capture adds nothing; a cancelled capture leaves imageFile pointing
        // at a file that is never listed.
        if(resultCode == RESULT_OK){
             // Blocks the main thread for 200 ms before handling the result.
             try { Thread.sleep(200);} catch (InterruptedException e) {
                   e.printStackTrace();
             }
             Bitmap mBitmap = null;
             Uri uri;
             switch(requestCode){
                  case REQUEST_CODE_SELECT_PICTURE: // 相册选择返回
                         if(data!=null){
                               uri = data.getData();
                               if(uri != null){
                                     // 处理图片的选择
                                     String path = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
                                     // An empty or null resolved path is dropped without a
                                     // message.
                                     if(!TextUtils.isEmpty(path)){
                                            mFilePath = path;                                          
                                            filePaths.add(mFilePath);
                                            mBitmap = AppUtil.handleTakePicture(path);
                                            addUploadView(mBitmap);
                                     }
                               }
                         }   
                         break;   
                  case REQUEST_CODE_TAKE_PICTURE: // 拍照返回
                         // 将拍摄的图片展现在界面上
                  	mFilePath = imageFile.getPath();                  	
                	filePaths.add(mFilePath);
                 	mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
                  	addUploadView(mBitmap);
                         break;  
                default:
                         break;
                   }
      }
	}
	
	private void addUploadView(Bitmap bitmap) {
		ImageView image = new ImageView(EssaysPicEditActivity.this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        // Cells are shorter than they are wide by the side padding. For example, width 280 and
        // padding 15 give a 280 x 250 cell.
        params.height = width - padding * 2;
        image.setLayoutParams(params);
        image.setImageBitmap(bitmap);
        image.setTag(mFilePath);

        // 加入Listener
        image.setOnClickListener(new View.OnClickListener() {
	        // The viewer is opened with delete enabled; a deletion there reaches this activity as
	        // a DeleteLocalFileEvent carrying the same path.
	        public void onClick(View v) {
	        Intent mIntent1 = new Intent(EssaysPicEditActivity.this, ImageViewLocalGestureUI.class);
            mIntent1.putExtra("filepath", (String)v.getTag());
            mIntent1.putExtra("needdelete", true);
            EssaysPicEditActivity.this.startActivity(mIntent1);
        
        }
          } );
		mGridLayout.addView(image);		
	}

	public void onEventMainThread(NewBaseResponseBean responseBean) {
		// Only reacts to responses for requests this class posted, and only to the topic-add URL.
		// A non-zero status shows the server's text, and zero signals success.
		if (responseBean != null && responseBean.requestParams.posterClass == this.getClass()) {
			if(responseBean.requestParams.url.equals(APIProtocol.TOPIC_ADD)) {
				if(responseBean.status != 0) {
					ToastFactory.showToast(this, responseBean.statusText);
				}else {
					EventBus.getDefault().post(new AddTopicEvent());			
					this.finish();
					
				}	
			}
		}
	}

	public void onEventMainThread(DeleteLocalFileEvent event) {
		// An empty path is ignored.
		if(TextUtils.isEmpty(event.filePath)) {
			return;
		}
		// Removes only the first child whose tag matches, and List.remove drops only the first
		// equal path, so a duplicated path needs one event per copy. The loop stops right after
		// the removal, because removing a child shifts the indexes after it.
		for(int k = 0; k < mGridLayout.getChildCount(); k ++) {
			View view = mGridLayout.getChildAt(k);
			if(event.filePath.equals(view.getTag())) {
				mGridLayout.removeView(view);
				filePaths.remove(event.filePath);
				break;
			}
		}
	}
	
	
}
