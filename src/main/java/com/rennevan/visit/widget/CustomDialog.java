/*
 * Builds confirm dialogs whose content comes from a layout with a title, a message, two button
 * views and a divider. The static frame method gives any dialog its content layout, no title and a
 * transparent window with an optional width share, and CameraDialog, LoadingDialog and the list
 * and gender dialogs call it as well. A CustomDialog is framed first and then looks up its views,
 * so a layout passed by a subclass must hold the same ids.
 */
package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lannevo.tt.R;

/**
 * Confirm dialog: optional title, a message and up to two buttons. A button stays hidden until it
 * is set; its listener decides whether to dismiss.
 */
public class CustomDialog extends Dialog {

	private TextView mTitleView;
	private TextView mMessageView;
	private TextView mPositiveButton;
	private TextView mNegativeButton;
	private View mButtonDivider;

	public CustomDialog(Context context) {
		this(context, R.layout.dlg_custom);
	}

	/**
	 * Subclasses pass their own layout here; it must contain title, tv_msg, btnOk, btnCancel and
	 * line_v, or the setters below fail.
	 */
	protected CustomDialog(Context context, int layoutResId) {
		super(context);
		frame(this, layoutResId, 0.8f);
		mTitleView = (TextView) findViewById(R.id.title);
		mMessageView = (TextView) findViewById(R.id.tv_msg);
		mPositiveButton = (TextView) findViewById(R.id.btnOk);
		mNegativeButton = (TextView) findViewById(R.id.btnCancel);
		mButtonDivider = findViewById(R.id.line_v);
	}

	/**
	 * Gives the dialog the layout, no title and a transparent window; a widthShare above 0 makes
	 * the window that share of the screen's width.
	 */
	static Window frame(Dialog dialog, int layoutResId, float widthShare) {
		// The Android framework throws if a window feature is requested after the content is set,
		// so this must come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutResId);
		Window window = dialog.getWindow();
		// A transparent window leaves only the layout's own background visible, for example its
		// rounded corners.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The window takes that share of the screen width, for example 0.8 of 1080 px is 864 px; a
		// share of 0 keeps the size the window already has.
		if (widthShare > 0) {
			window.setLayout((int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * widthShare),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return window;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		// An empty or null title hides the title view entirely rather than leaving a blank row.
		mTitleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		mMessageView.setText(message);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getText(resId));
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		setButton(mPositiveButton, text, listener);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setPositiveButton(getContext().getText(resId), listener);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		setButton(mNegativeButton, text, listener);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setNegativeButton(getContext().getText(resId), listener);
	}

	private void setButton(TextView button, CharSequence text, View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
		// Checked after this button is made visible, so the divider shows only once both buttons
		// have been set.
		boolean both = mPositiveButton.getVisibility() == View.VISIBLE
				&& mNegativeButton.getVisibility() == View.VISIBLE;
		mButtonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
	}
}
