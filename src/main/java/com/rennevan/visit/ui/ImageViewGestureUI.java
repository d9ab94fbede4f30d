/*
 * Shows one image full screen in a pinch-zoomable GestureImageView loaded through Universal Image
 * Loader, with a loading dialog open while it loads. A "picUrl" extra that starts with "http" is
 * used as given; any other value is treated as an id on APIProtocol.MAP_URL. When the "needdelete"
 * extra is true, a delete button posts a DeletePicEvent carrying the original extra and closes the
 * screen.
 */
package com.rennevan.visit.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

/**
 * 手势
 */
public class ImageViewGestureUI extends BaseActivity {

	protected GestureImageView view;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Keeps the extra exactly as received, not the built URL, so DeletePicEvent listeners can
	 * match it against what they passed in.
	 */
	private String mRealPath = "";
	private TextView deleteTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelayout);
		mContext = this;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mRealPath = getIntent().getStringExtra("picUrl");
		StringBuilder sb = new StringBuilder();
		if (mRealPath.startsWith("http")) {
			sb.append(mRealPath);
		} else {
			// Example: an extra of "abc" yields MAP_URL followed by "?id=abc".
			sb.append(APIProtocol.MAP_URL).append("?id=").append(mRealPath);
		}
		view = new GestureImageView(this);
		view.setLayoutParams(params);

		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		layout.addView(view);

		mImageLoader = ImageLoader.getInstance();
		// The shared loader is given its default configuration here, before the displayImage call
		// below uses it.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// Downloads are cached on disk, and the bitmap is scaled to the view's exact size.
		mOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
		mImageLoader.displayImage(sb.toString(), view, mOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View arg1) {
				// Each of the three end callbacks closes the dialog opened here, so it closes
				// whether the load succeeds, fails or is cancelled.
				showLoadingDialog();
			}

			@Override
			public void onLoadingFailed(String imageUri, View arg1, FailReason reason) {
				closeLoadingDialog();
			}

			@Override
			public void onLoadingComplete(String imageUri, View arg1, Bitmap bitmap) {
				closeLoadingDialog();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View arg1) {
				closeLoadingDialog();
			}
		});

		deleteTv = (TextView) findViewById(R.id.delete_tv);

		boolean isNeedDelete = getIntent().getBooleanExtra("needdelete", false);
		if (isNeedDelete) {
			deleteTv.setVisibility(View.VISIBLE);
			deleteTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeletePicEvent event = new DeletePicEvent();
					event.realPath = mRealPath;
					EventBus.getDefault().post(event);
					finish();
				}
			});
		}

	}

}
