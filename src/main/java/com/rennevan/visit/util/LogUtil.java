package com.rennevan.visit.util;

import android.util.Log;

import com.rennevan.visit.protocol.APIProtocol;

/**
 * android.util.Log wrapper; debug and info lines are written only in test-server builds.
 */
public class LogUtil {

	private static final boolean DEBUG = APIProtocol.DEBUG_TEST_SERVER;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
