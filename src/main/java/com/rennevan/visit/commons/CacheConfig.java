/*
 * Static values shared across the app: two mutable login strings, a doc/pat role pair, and int
 * codes for question kinds.
 */
package com.rennevan.visit.commons;

public class CacheConfig {

    /**
     * These two are not final, so any code can overwrite them at runtime.
     */
    public static String LOGINPHONENUMSTRING = "13800000000";

    public static String LOGINPWDSTRING = "YOUR_PASSWORD";

    public static final String DOC = "doc";
    public static final String PAT = "pat";
    /** 单问 */
    public static final int TYPE_SINGLE = 0;
    /** 多问 */
    public static final int TYPE_MULTY = 1;
    /** 拍照 */
    public static final int TYPE_PHOTO = 2;
    /** 录音 */
    public static final int TYPE_SOUND = 3;
    /** 视频 */
    public static final int TYPE_VIDEO = 4;
    /** 时间单问 */
    public static final int TYPE_TIME_SINGLE = 3;
    /** 时间多问 */
    public static final int TYPE_TIME_MULTY = 4;
    public static final int TYPE_TK = 5;


}
