package com.rennevan.visit.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling and saving of images.
 */
public class ImageUtils {

	/**
	 * Decodes srcPath scaled down to fit maxWidth x maxHeight (never up) and, when destPath is not
	 * null, writes it there as JPEG of the given quality. Null when srcPath can't be decoded.
	 */
	public static Bitmap zoomImgDown(String srcPath, String destPath, int maxWidth, int maxHeight, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		if (destPath != null && !writeJpeg(bitmap, destPath, quality)) {
			return null;
		}
		return bitmap;
	}

	/** Writes bitmap to path as JPEG (quality 100) and returns it; null when it can't be written. */
	public static Bitmap saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null || !writeJpeg(bitmap, path, 100)) {
			return null;
		}
		return bitmap;
	}

	/** Saves bitmap as a JPEG in the public Pictures folder, announces it to the gallery and says so. */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "visit");
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		if (writeJpeg(bitmap, file.getPath(), 100)) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			LogUtil.e("ImageUtils", "writeJpeg " + path + ": " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
