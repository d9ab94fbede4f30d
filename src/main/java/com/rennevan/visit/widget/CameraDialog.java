package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lannevo.tt.R;

/**
 * Bottom sheet offering album (tv_ablum), camera (tv_camera) and cancel (tv_cancel); it shows as
 * soon as it is created. The tag tells the listener which picture slot asked.
 */
public class CameraDialog extends Dialog {

	private String mTag;

	public CameraDialog(Context context) {
		super(context);
		Window window = CustomDialog.frame(this, R.layout.camera_options, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		show();
	}

	/** The listener gets the clicks of all three options; callers pass "" as text. */
	public void setPositiveButton(String text, View.OnClickListener listener) {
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
