/*
 * Shows a team's name, team number, avatar and QR code, and lets the user save the code to the
 * gallery. The avatar and the QR image both come from server URLs built from intent extras and the
 * user id. The QR download opens and closes the loading dialog and stores the bitmap that the 保存
 * button writes out.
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

public class QRCodeShowActivity extends BaseActivity {
	private String realpath;
	private String teamName;
	private String tKey;
	private ImageView me_iv_myhead;
	private TextView docNameTextView;
	private TextView statusTextView;
	private ImageView qrcode_iv;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamName = getIntent().getStringExtra("teamname");
		tKey = getIntent().getStringExtra("tkey");
		realpath = getIntent().getStringExtra("realpath");
		setContentView(R.layout.layout_qrcode_show, "团队二维码");
		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
		docNameTextView = (TextView) findViewById(R.id.tv_username);
		statusTextView = (TextView) findViewById(R.id.tv_status);
		docNameTextView.setText(teamName);
		statusTextView.setText("团队号：" + tKey);
		
		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		StringBuilder sb3 = new StringBuilder();
		// Requests a 200 by 200 avatar for realpath: MAP_URL?id=<path>&s=0&w=200&h=200.
		sb3.append(APIProtocol.MAP_URL).append("?id")
				.append("=").append(realpath)
				.append("&s=0").append("&w=").append(200)
				.append("&h=").append(200);
		finalBitmap.display(me_iv_myhead,sb3.toString(), new BitmapDisplayConfig());
		
		//生成二维码图片
		String qrid = tKey + "-"+ VisitApp.getUserInfo().getUid();
		// The QR size is twice the screen width, or 2000 when the width is not yet known; e.g. a
		// 1080-pixel screen requests size=2160.
		int pixel  = VisitApp.mScreenWidth > 0 ? VisitApp.mScreenWidth : 1000 ;
		String url = APIProtocol.IMGXQ_MAKE_URL + "?id=" + qrid + "&s=2" + "&size=" + (pixel * 2);
		
		// The loading dialog opens when loading starts and is closed in each of the completion,
		// failure and cancellation callbacks.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				closeLoadingDialog();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				closeLoadingDialog();
				// Kept for saving; it stays null until the download succeeds.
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
		
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("保存");
		title_right_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Saving does nothing until the QR bitmap has loaded, and skips a recycled
						// bitmap.
						if(mBitmap!=null&&!mBitmap.isRecycled()){
							ImageUtils.saveImageToGallery(getApplicationContext(), mBitmap);
						}
					}
		});
	}

}
