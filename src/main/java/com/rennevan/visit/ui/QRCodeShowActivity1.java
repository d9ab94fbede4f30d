/*
 * Shows a QR code for joining a specific doctor's disease group, with the doctor's photo, name,
 * hospital and department above it, and lets the user save the code to the gallery. Everything is
 * set up in onCreate from Intent extras. The header photo is shown through the app's shared
 * FinalBitmap. The QR image is fetched asynchronously through ImageLoader. The loaded bitmap is
 * kept in mBitmap, which is the only state the title-bar "save" click depends on.
 */
package com.rennevan.visit.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ImageUtils;
import com.rennevan.visit.util.ToastFactory;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class QRCodeShowActivity1 extends BaseActivity {

	private String realpath;
	private String disname;
	private String diskey;
	private String hosname;
	private String docname;
	private String docuid;
	private String depname;
	private TextView des_tv;
	private ImageView me_iv_myhead;
	private ImageView qrcode_iv;
	private TextView docNameTextView;
	private TextView statusTextView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All extras are read before the layout is inflated. A missing extra gives null, and the
		// string concatenations below would then show the literal text "null".
		realpath = getIntent().getStringExtra("realpath");
		disname = getIntent().getStringExtra("disname");
		diskey = getIntent().getStringExtra("diskey");
		hosname = getIntent().getStringExtra("hosname");
		docname = getIntent().getStringExtra("docname");
		docuid = getIntent().getStringExtra("docuid");
		depname = getIntent().getStringExtra("depname");

		setContentView(R.layout.layout_qrcode_show, "病症二维码");

		des_tv = (TextView) findViewById(R.id.des_tv);
		// The caption embeds the disease name, so it reads "scan to join the <disname> disease
		// group".
		des_tv.setText("扫一扫二维码，加入到" + disname + "专病");
		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
		docNameTextView = (TextView) findViewById(R.id.tv_username);
		statusTextView = (TextView) findViewById(R.id.tv_status);
		docNameTextView.setText(docname);
		statusTextView.setText(hosname + "-" + depname);

		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();

		StringBuilder builder = new StringBuilder();
		// Builds the photo URL from realpath with a fixed 200 by 200 size. FinalBitmap loads it
		// into the header view asynchronously.
		builder.append(APIProtocol.MAP_URL).append("?id=").append(realpath).append("&s=0").append("&w=").append(200).append("&h=").append(200);
		finalBitmap.display(me_iv_myhead, builder.toString(), new BitmapDisplayConfig());

		// The QR id joins diskey and docuid with a dash. For example, diskey k1 and docuid d7 give
		// "k1-d7", so the code identifies both the disease and the doctor.
		String qrid = new StringBuilder().append(diskey).append("-").append(docuid).toString();
		// Falls back to 1000 when the screen width is not yet known (zero or negative). The
		// requested size is double the width: a 1080 px screen asks for 2160, and the fallback
		// asks for 2000.
		int width = VisitApp.mScreenWidth > 0 ? VisitApp.mScreenWidth : 1000;
		String url = new StringBuilder().append(APIProtocol.IMGXQ_MAKE_URL).append("?id=").append(qrid).append("&s=3").append("&size=").append(width*2).toString();
		// loadImage only fetches and decodes the image and is not bound to a view. The listener
		// therefore puts the bitmap into qrcode_iv itself.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				// Every end state (cancelled, complete, failed) closes the loading dialog opened
				// in onLoadingStarted, so the dialog never stays on screen.
				closeLoadingDialog();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				closeLoadingDialog();
				// The bitmap is kept in a field so the save button can write the exact image that
				// is displayed.
				mBitmap = loadedImage;
				qrcode_iv.setImageBitmap(mBitmap);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				closeLoadingDialog();
				ToastFactory.showToast(getApplicationContext(), "二维码生成失败,请检查网络");
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				showLoadingDialog();
			}
		});
		// title_right_tv is the inherited title-bar button, reused here as "save".
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("保存");
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until loading completes, or after the bitmap is recycled, tapping save does
				// nothing and gives no message.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					ImageUtils.saveImageToGallery(getApplicationContext(), mBitmap);
				}
			}
		});
	}
}
