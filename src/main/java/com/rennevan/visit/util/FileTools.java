package com.rennevan.visit.util;

import android.os.Environment;

import java.io.File;

/**
 * File system helpers.
 */
public class FileTools {

	/** True when external storage is mounted for reading and writing. */
	public static boolean isExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Makes the directory dir and its parents if missing; true when it exists afterwards. */
	public static boolean checkAndMakeDir(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}
}
