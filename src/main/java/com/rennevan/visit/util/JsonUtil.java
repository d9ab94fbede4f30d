package com.rennevan.visit.util;

import android.util.Base64;

import com.rennevan.visit.bean.PushDataBean;
import com.rennevan.visit.im.GsonUtils;

import java.io.UnsupportedEncodingException;

/**
 * Gson helpers for request fields and push payloads.
 */
public class JsonUtil {

	/** The JSON of object, UTF-8, Base64 encoded as the other request fields are (Base64.DEFAULT). */
	public static String toJsonAndBase64(Object object) {
		try {
			return Base64.encodeToString(GsonUtils.toJson(object).getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The push message in the JSON text data, or null when data is not one. */
	public static PushDataBean getPushDataBean(String data) {
		return GsonUtils.parseAll(data, PushDataBean.class);
	}
}
