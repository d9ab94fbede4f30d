package com.rennevan.visit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.rennevan.visit.commons.Constants;

import java.io.IOException;

/**
 * Local picture helpers: read, save, EXIF rotation.
 */
public class AsyncLoaderImage {

	/** The picture at path, or null. */
	public static Bitmap getPicFromPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Saves bitmap as Constants.IMAGE_PATH + name (JPEG); false when it can't be written. */
	public static boolean savePicToSdcard(Bitmap bitmap, String name) {
		return ImageUtils.saveBitmapToFile(bitmap, Constants.IMAGE_PATH + name) != null;
	}

	/** Clockwise rotation (0, 90, 180 or 270) the EXIF orientation of the photo at path asks for. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** bitmap turned clockwise by angle degrees; null stays null. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
