/*
 * Shared string keys for values passed between screens, plus static image capture path, file names
 * and a size pair.
 */
package com.rennevan.visit.commons;

public class Constants {

    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";



    // 来自推送
    public static final String INTENT_KEY_FROM_NOTIFICATION = "from_push";
    public static final String MESSAGE_INDEX = "message_index";




    public static final String INTENT_AVATAR = "avatar";



    public static final String INTENT_DATA_UID = "uid";



    /**
     * These are not final, so any class can reassign them at runtime, and every later reader sees
     * the new value.
     */
    public static String IMAGE_PATH = "/sdcard/DCIM/Camera/";
    public static String IMAGE_NAME = "tmp_capture.jpg";

    public static String IMAGE_NAME1 = "tmp_capture";
    public static int W = 150;
    public static int H = 150;


}
