/*
 * Shows a QR code for joining a group chat, with the group's avatar, name and owner above it, and
 * lets the user save the code to the gallery. onCreate reads the group's sid, owner name and group
 * name from the Intent. It loads the avatar through the shared FinalBitmap and requests the QR
 * image asynchronously through ImageLoader. The resulting bitmap is stored in mBitmap and used by
 * the title-bar save action.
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

public class QRCodeShowGroupChatActivity extends BaseActivity {

	private String mname;
	private String sid;
	private String  groupname;
	private TextView des_tv;
	private ImageView me_iv_myhead;
	private ImageView qrcode_iv;
	private TextView docNameTextView;
	private TextView statusTextView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mname is the owner's name, shown as "group owner: <mname>". sid identifies the group for
		// both the avatar and the QR code.
		mname = getIntent().getStringExtra("mname");
		sid = getIntent().getStringExtra("sid");
		groupname = getIntent().getStringExtra("groupname");

		setContentView(R.layout.layout_qrcode_show, "群聊二维码");

		des_tv = (TextView) findViewById(R.id.des_tv);
		des_tv.setText("扫一扫二维码，可以快速加入群聊");
		me_iv_myhead = (ImageView) findViewById(R.id.me_iv_myhead);
		qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
		docNameTextView = (TextView) findViewById(R.id.tv_username);
		statusTextView = (TextView) findViewById(R.id.tv_status);
		// The name and status views from the shared layout are reused here for the group name and
		// the owner line.
		docNameTextView.setText(groupname);
		statusTextView.setText("群主："+mname);

		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();

		StringBuilder builder = new StringBuilder();
		// The avatar URL uses sid as the id, with a fixed 100 by 100 size, and FinalBitmap loads
		// it asynchronously into the header.
		builder.append(APIProtocol.MAP_URL).append("?id=").append(sid).append("&s=3").append("&w=").append(100).append("&h=").append(100);
		finalBitmap.display(me_iv_myhead, builder.toString(), new BitmapDisplayConfig());

		// When the screen width is unknown (not positive), 1000 is used instead. The size sent is
		// twice the width, so a 720 px screen requests 1440.
		int width = VisitApp.mScreenWidth > 0 ? VisitApp.mScreenWidth : 1000;
		// Unlike the disease QR screen, the QR id here is just the group's sid, with no extra key
		// joined to it.
		String url = new StringBuilder().append(APIProtocol.IMGXQ_MAKE_URL).append("?id=").append(sid).append("&s=4").append("&size=").append(width*2).toString();
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				// The dialog opened in onLoadingStarted is closed on cancel, completion and
				// failure, so every outcome dismisses it.
				closeLoadingDialog();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				closeLoadingDialog();
				// The bitmap is stored before it is displayed, so the save click and the image
				// view always refer to the same object.
				mBitmap = loadedImage;
				qrcode_iv.setImageBitmap(mBitmap);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				closeLoadingDialog();
				// On failure qrcode_iv stays empty and mBitmap stays null, so the save action
				// below has nothing to save.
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
			public void onClick(View v) {
				// Save only runs once a non-recycled bitmap has arrived. Earlier taps are ignored.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					ImageUtils.saveImageToGallery(getApplicationContext(), mBitmap);
				}
			}
		});
	}
}
