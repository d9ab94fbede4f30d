/*
 * Lets the user supply a prescription image, either picked from the gallery or taken with the
 * camera, and hands its file path to SfLoadingActivity for recognition. A camera capture is
 * written to a file under Constants.IMAGE_PATH. That File is kept in imageFile and saved across
 * recreation, so onActivityResult can still read it after the camera returns. When
 * SfLoadingActivity reports failure through a SfFailEvent, a dialog lets the user either close
 * this screen or stay and retake the picture.
 */
package com.rennevan.visit.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lannevo.tt.R;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.SfFailEvent;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CustomDialog;

import java.io.File;

public class SfActivity extends BaseActivity {

	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;

	private CameraDialog cameraDialog;

	File imageFile;
	String mFilePath;
	private Button sf_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera app is in front, so the capture path is
		// restored here; without it, the REQUEST_CODE_TAKE_PICTURE branch would dereference a null
		// imageFile.
		if (savedInstanceState != null) {
			String savedImagePath = savedInstanceState.getString("imageFile");
			if (savedImagePath != null) {
				imageFile = new File(savedImagePath);
			}
		}
		setContentView(R.layout.layout_sf, "识方");
		// The right-hand title text becomes the gallery entry point.
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("相册");
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoFromGallery();
			}
		});

		sf_bt = (Button) findViewById(R.id.sf_bt);
		sf_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takingPicture();
			}
		});
		
		// This button skips image recognition and opens YfRecommendActivity directly.
		findViewById(R.id.sf_bt_input).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SfActivity.this, YfRecommendActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending or finished capture has a path to keep; onCreate reads it back under the
		// same "imageFile" key.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void selectPhotoFromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		// The picked image comes back in onActivityResult as a content Uri in data.getData().
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	/**
	 * Does nothing unless external storage is mounted. Every capture uses the same name,
	 * Constants.IMAGE_NAME, so a new photo replaces the previous one.
	 */
	private void takingPicture() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File targetPath = new File(Constants.IMAGE_PATH);
			if (!targetPath.exists()) {
				targetPath.mkdirs();
			}
			String picName = Constants.IMAGE_NAME;
			imageFile = new File(targetPath, picName);
			Uri uri = Uri.fromFile(imageFile);

			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera app writes the full image into imageFile, so the result
			// Intent carries no image for the capture case.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks and captures are ignored.
		if (Activity.RESULT_OK == resultCode) {
			try {
				// This pauses the main thread for 200 ms before the image is read; an interruption
				// is only logged.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// Resolves the picked Uri to a file path through AppUtil. Gallery images
						// are passed with a 2048 by 2048 bound, while camera images below get 1024
						// by 1024.
						String imagepath = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
						AppUtil.handleTakePicture(imagepath, 2048, 2048);
						if (!TextUtils.isEmpty(imagepath)) {
							Intent intent = new Intent(this, SfLoadingActivity.class);
							intent.putExtra("filepath", imagepath);
							startActivity(intent);
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// This depends on imageFile having been set by takingPicture or restored in
				// onCreate.
				mFilePath = imageFile.getPath();
				AppUtil.handleTakePicture(mFilePath, 1024, 1024);
				Intent i = new Intent(this, SfLoadingActivity.class);
				i.putExtra("filepath", mFilePath);
				startActivity(i);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the main thread when SfLoadingActivity posts SfFailEvent just before it finishes, so
	 * the dialog shows once this screen is back in front.
	 */
	public void onEventMainThread(SfFailEvent event) {
		showDialog();
	}

	private void showDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage("无法识别您的药方");
			// The positive button closes this screen as well; the negative button only dismisses
			// the dialog, leaving the user here to shoot again.
			dialog.setPositiveButton("输入药方", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.setNegativeButton("重新拍摄药方", new View.OnClickListener() {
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
}
