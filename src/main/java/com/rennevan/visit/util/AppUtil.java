/*
 * Collects device identification and picture-handling helpers as static methods with no shared
 * state. getDeviceId tries several device identifiers in a fixed order and passes whichever it
 * finds through checkDeviceId, so every result has the same prefix and length cap.
 * handleSelectedPictureAndGetPath turns a picked image Uri into a local file path, and the
 * handleTakePicture overloads all funnel into the four-argument version, which scales the photo
 * and rotates it when the file reports a nonzero degree.
 */
package com.rennevan.visit.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class AppUtil {
	/**
	 * 获取当前机器唯一标识id
	 * @param m_context
	 * @return
	 */
	public static String getDeviceId(Context m_context) {
		// ANDROID_ID is tried first; the telephony, Wi-Fi and constant fallbacks below run only
		// when it is null or empty.
		final String android_id = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(android_id)) {
			return checkDeviceId(android_id);
		}

		// 设备的imei
		try {
			// Any exception here, such as a missing permission or a null manager, is swallowed so
			// control falls through to the MAC lookup.
			TelephonyManager tm = ((TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE));
			String imei = tm.getDeviceId();
			if (!TextUtils.isEmpty(imei))
				return checkDeviceId(imei);

			// 设备的sn
			String sn = tm.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn))
				return checkDeviceId(sn);
		} catch (Exception e) {
		}

		// 设备的mac
		try {
			// Reached only when no telephony identifier was found; failures again fall through to
			// the constant identifier.
			WifiManager wm = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo != null) {
				String macAddress = wifiInfo.getMacAddress();
				if (!TextUtils.isEmpty(macAddress))
					return checkDeviceId(macAddress);
			}
		} catch (Exception e) {
		}
		// 客户端自己生成的机器标识
		return checkDeviceId("clientId_android");
	}

	/**
	 * Prefixes "2" and cuts the result to at most 20 characters; for example "clientId_android"
	 * (16 characters) becomes "2clientId_android" (17), while a 25-character value becomes 26 and
	 * is cut to its first 20.
	 */
	private static String checkDeviceId(String id) {
		id = "2" + id;
		if (id.length() > 20) {
			id = id.substring(0, 20);
		}
		return id;
	}
	
	/**
	 * Builds one comma-separated "KEY: value" string from static Build fields, so it needs no
	 * Context and can be called at any time.
	 */
	public static String getCurrentPhoneInfo(){
		String info = "BOARD: " + Build.BOARD;
		info += ", BOOTLOADER: " + Build.BOOTLOADER;
		info += ", BRAND: " + Build.BRAND;
		info += ", CPU_ABI: " + Build.CPU_ABI;
		info += ", CPU_ABI2: " + Build.CPU_ABI2;
		info += ", DEVICE: " + Build.DEVICE;
		info += ", DISPLAY: " + Build.DISPLAY;
		info += ", FINGERPRINT: " + Build.FINGERPRINT;
		info += ", HARDWARE: " + Build.HARDWARE;
		info += ", HOST: " + Build.HOST;
		info += ", ID: " + Build.ID;
		info += ", MANUFACTURER: " + Build.MANUFACTURER;
		info += ", MODEL: " + Build.MODEL;
		info += ", PRODUCT: " + Build.PRODUCT;
		info += ", RADIO: " + Build.RADIO;
		info += ", RADITAGSO: " + Build.TAGS;
		info += ", TIME: " + Build.TIME;
		info += ", TYPE: " + Build.TYPE;
		info += ", USER: " + Build.USER;
		info += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
		info += ", VERSION.CODENAME: " + Build.VERSION.CODENAME;
		info += ", VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL;
		info += ", VERSION.SDK: " + Build.VERSION.SDK;
		info += ", VERSION.SDK_INT: " + Build.VERSION.SDK_INT;
		return info;
	}
	
	/** 处理选中的图片 */
	public static String handleSelectedPictureAndGetPath(Uri mImageUri,Context m_Context) {
		String path = "";
		try {
			// A null scheme throws here and is caught below, so the method shows the failure toast
			// and returns "".
			String scheme = mImageUri.getScheme();
			String imagePath = String.valueOf(mImageUri);
			if (scheme.equalsIgnoreCase("file")) {
				imagePath = mImageUri.getPath();
			} else if (scheme.equalsIgnoreCase("content")) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				CursorLoader loader = new CursorLoader(m_Context, mImageUri, filePathColumn, null, null, null);
				// loadInBackground runs the query on the calling thread, and the finally block
				// closes the cursor even when the column lookup throws.
				Cursor cursor = loader.loadInBackground();
				try {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					imagePath = cursor.getString(column_index);
				} finally {
					cursor.close();
				}
			}
			// For schemes other than file and content, imagePath is still the full Uri string, so
			// the existence check normally fails and "" is returned with a toast.
			File file = new File(imagePath);
			if (file.exists()) {
				path = imagePath;
			} else {
				ToastFactory.showToast(m_Context, "文件不存在");
			}
		} catch (Exception e) {
			Toast.makeText(m_Context, "获取文件失败", Toast.LENGTH_LONG).show();
		}
		return path;
	}
	
	/**
	 * 处理拍照后产生的照片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap handleTakePicture(String path) {
		// Defaults to a 1024x1024 bound and a compression value of 80, whereas the three-argument
		// overload passes 100.
		return handleTakePicture(path, 1024, 1024, 80);
	}

	/**
	 * 处理拍照后的照片
	 * @param path
	 * @param maxwidth 最大宽
	 * @param maxHeight 最大高
	 * @return
	 */
	public static Bitmap handleTakePicture(String path, int maxwidth, int maxHeight) {
		return handleTakePicture(path, maxwidth, maxHeight, 100);
	}
	
	/**
	 * 处理拍照后的照片
	 * @param path
	 * @param maxwidth 最大宽
	 * @param maxHeight 最大高
	 * @param compress 压缩值
	 * @return
	 */
	public static Bitmap handleTakePicture(String path, int maxwidth, int maxHeight, int compress) {
		// The degree is read before zoomImgDown receives the same path as both source and target,
		// so it reflects the file as it was passed in.
		int degree = AsyncLoaderImage.readPictureDegree(path);
		Bitmap bitmap = ImageUtils.zoomImgDown(path, path,maxwidth,maxHeight,compress);
		// When rotation is needed, the file is decoded again in RGB_565, rotated, and saved back
		// to path, and the zoomed bitmap is replaced by the saved result.
		if(degree!=0){
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap mOriginaBitmap = BitmapFactory.decodeFile(path, newOpts);
			bitmap = AsyncLoaderImage.rotaingImageView(degree, mOriginaBitmap);
			bitmap = ImageUtils.saveBitmapToFile(bitmap,path);
		}
		return bitmap;
	}
}
