/*
 * Shows a local image file from the "filepath" extra in a pinch-zoomable view. The file is decoded
 * on a new thread and handed back to the main thread through a Handler, with a loading dialog open
 * meanwhile. If "needdelete" is true, a delete button posts a DeleteLocalFileEvent with the path
 * and closes the screen. The decoded bitmap is recycled when the activity is destroyed.
 */
package com.rennevan.visit.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.polites.android.GestureImageView;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;

import de.greenrobot.event.EventBus;

/**
 * 手势
 */
public class ImageViewLocalGestureUI extends BaseActivity {

	protected GestureImageView view;
	private String mFilePath;
	private TextView deleteTv;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelayout);
		mContext = this;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mFilePath = getIntent().getStringExtra("filepath");
		view = new GestureImageView(this);
		view.setLayoutParams(params);

		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		layout.addView(view);

		deleteTv = (TextView) findViewById(R.id.delete_tv);

		boolean isNeedDelete = getIntent().getBooleanExtra("needdelete", false);
		if (isNeedDelete) {
			deleteTv.setVisibility(View.VISIBLE);
			deleteTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeleteLocalFileEvent event = new DeleteLocalFileEvent();
					event.filePath = mFilePath;
					EventBus.getDefault().post(event);
					finish();
				}
			});
		}

		showLoadingDialog();
		// The Handler is created on the main thread, so the runnable posted to it runs there,
		// where views may be changed.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// decodeFile returns null if the file is missing or is not a decodable image; that
				// null is passed to the view as is.
				mBitmap = BitmapFactory.decodeFile(mFilePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(mBitmap);
						closeLoadingDialog();
					}
				});
			}

		}).start();

	}

	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory at once instead of waiting for garbage
		// collection; the isRecycled check skips a bitmap that is already freed.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		super.onDestroy();
	}
}
