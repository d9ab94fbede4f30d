/*
 * Keeps one lazily created instance that wraps the private preferences file named by
 * PREFERENCE_VISIT and stores a phone number string and a first-use flag. The constructor opens
 * the SharedPreferences handle, and each accessor reopens it if it is null before reading with a
 * default or writing through commit.
 */
package com.rennevan.visit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储类
 * 用于记录手机号、是否第一次使用等简单数据
 *
 */
public class Preferences {

    public static final String PREFERENCE_VISIT = "AndroidVisitPrefs";
    private SharedPreferences mPrefs;
    public static final String PHONE_KEY = "phone_key";
    public static final String FIRST_USE = "first_use";
    private Context mContext;
    private static Preferences	mInstance = null;

    /**
     * The Context given on the first call is kept for the life of the instance, and later calls
     * ignore their argument.
     */
    public static Preferences getInstance(Context context) {
        if (null == mInstance)
            mInstance = new Preferences(context);
        return mInstance;
    }

    /**
     * 记得每次进入先doLoadPrefs
     *
     * @param context
     */
    private Preferences(Context context) {
        mContext = context;
        doLoadPrefs();
    }

    /**
     * Fetches the handle for the same file again, so calling it more than once only replaces
     * mPrefs with a handle to the same data.
     */
    public void doLoadPrefs() {

        mPrefs = mContext.getSharedPreferences(PREFERENCE_VISIT,
                Context.MODE_PRIVATE);
    }

    public void setPhoneNumber(String number) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_VISIT,
                    Context.MODE_PRIVATE);
        }
        // commit writes synchronously, and its success result is not checked here.
        mPrefs.edit().putString(PHONE_KEY, number).commit();
    }

    public String getPhoneNumber() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_VISIT,
                    Context.MODE_PRIVATE);
        }
        // Returns an empty string when no number has been stored or after clearPhoneNumber.
        return mPrefs.getString(PHONE_KEY, "");
    }

    public void clearPhoneNumber() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_VISIT,
                    Context.MODE_PRIVATE);
        }
        mPrefs.edit().remove(PHONE_KEY).commit();
    }


    /**
     * 当前应用是否第一次使用
     *
     * @return true 第一次使用，false 不是第一次使用
     */
    public boolean isFirstUse() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_VISIT,
                    Context.MODE_PRIVATE);
        }
        // Defaults to true, so a fresh install reports first use until setFirstUse(false) has been
        // committed.
        return mPrefs.getBoolean(FIRST_USE, true);
    }

    /**
     * 设置当前应用是否第一次使用
     */
    public void setFirstUse(boolean has) {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_VISIT,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(FIRST_USE, has);
        prefEditor.commit();
    }
}
