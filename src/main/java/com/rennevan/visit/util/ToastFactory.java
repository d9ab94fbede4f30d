/*
 * Builds short toasts and throttles showToast through the static isShow flag. A shown toast clears
 * the flag, and a handler message delayed by SHORT_DELAY sets it again, so calls in between create
 * a toast but do not show it.
 */
package com.rennevan.visit.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rennevan.visit.app.VisitApp;

/**
 * 通用toast显示工厂
 *
 */
public class ToastFactory {
	private static final String TAG = "ToastFactory";

	private static Context mContext = null;
	private static final int SHORT_DELAY = 2000; // 2 seconds

	private static Toast mToast = null;
	private static boolean isShow = true;
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class, and that
	 * looper delivers the re-enabling message.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isShow = true;
			super.handleMessage(msg);
		}
	};

	public static Toast getToast(Context context, String message) {
		// Falls back to the application instance when context is null, and it only builds the
		// toast without showing it.
		mToast = Toast.makeText(context == null ?
			VisitApp.getInstance() : context, message, Toast.LENGTH_SHORT);
		return mToast;
	}

	public static void showToast(Context context, String message) {
		// A null context makes the call do nothing at all: no toast is built and the throttle is
		// untouched.
		if (null != context) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			if (isShow) {
				mToast.show();
				isShow = false;
				mHandler.sendEmptyMessageDelayed(1, SHORT_DELAY);
			}
		}
	}
}
