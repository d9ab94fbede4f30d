package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lannevo.tt.R;

/**
 * Bottom sheet offering album (tv_ablum), camera (tv_camera) and cancel (tv_cancel). It shows as
 * soon as it is created; the listener given to setPositiveButton gets the three clicks and starts
 * the gallery or camera itself. The tag tells the listener which picture slot asked.
 */
public class CameraDialog extends Dialog {

	private String mTag;
	private TextView mTitleView;

	public CameraDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_options);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitleView = (TextView) findViewById(R.id.title);
		setCanceledOnTouchOutside(true);
		show();
	}

	/**
	 * Sets the listener of the three options; a non-empty text is shown as the sheet's title.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		mTitleView.setText(text);
		mTitleView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.tv_ablum).setOnClickListener(listener);
		findViewById(R.id.tv_camera).setOnClickListener(listener);
		findViewById(R.id.tv_cancel).setOnClickListener(listener);
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}
}
