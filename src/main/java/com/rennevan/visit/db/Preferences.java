/*
 * Wraps one private SharedPreferences file that holds a client id string and three first-use
 * flags, reached through a lazily created singleton. Each getter and setter first reloads the
 * handle if it is null. A getter then reads with a default, and a setter writes through an editor
 * and commit(). cleanPrefs() empties the whole file, so afterwards getCid() returns an empty
 * string and every first-use flag reads true again.
 */
package com.rennevan.visit.db;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private SharedPreferences mPrefs;
    private Context mContext;

    public static final String PREFERENCE_CLIENT_ID = "AndroidClientIdPrefs";
    public static final String CLIENT_ID= "AndroidClientId";
    public static final String KEY_TIZHI_FIRST_USE = "KEY_TIZHI_FIRST_USE";
    public static final String KEY_TOUTONG_FIRST_USE = "KEY_TOUTONG_FIRST_USE";
    public static final String KEY_USER_BASE_INFO_FIRST_USE = "KEY_USER_BASE_INFO_FIRST_USE";

    private static Preferences mInstance;

    /**
     * Only the Context passed on the very first call is kept; the arguments of later calls are
     * ignored.
     */
    public static Preferences getInstance(Context mContext){
        if(mInstance == null){
            mInstance = new Preferences(mContext);
        }
        return mInstance;
    }

    private Preferences(Context mContext){
        this.mContext = mContext;
        doLoadPrefs();
    }

    /**
     * 加载
     */
    public void doLoadPrefs(){
        // Called from the constructor, so mPrefs is set before any getter or setter runs;
        // MODE_PRIVATE limits the file to this app.
        mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
    }

    /**
     * 注销清除配置信息
     */
    public void cleanPrefs(){
        if(mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.clear();
        // commit() writes synchronously and its boolean result is discarded here, so a failed
        // write is not reported to the caller.
        prefEditor.commit();
    }

    /**
     * 存储CID
     */
    public void saveCid(String cid){
        if(mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString(CLIENT_ID, cid);
        prefEditor.commit();
    }

    /**
     * 获取cid
     */
    public String getCid(){
        if(mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        // Returns an empty string when no id has been saved, or after cleanPrefs().
        return mPrefs.getString(CLIENT_ID, "");
    }

    public boolean isToutongFirstUse() {
        if(mPrefs == null){
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        // Defaults to true, so a fresh install or a cleared file reports first use until
        // setToutongFirstUse(false) is called.
        return mPrefs.getBoolean(KEY_TOUTONG_FIRST_USE, true);
    }

    public void setToutongFirstUse(boolean yes){
        if(mPrefs == null){
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(KEY_TOUTONG_FIRST_USE, yes);
        prefEditor.commit();
    }

    public boolean isUserBaseInfoFirstUse() {
        if(mPrefs == null){
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        return mPrefs.getBoolean(KEY_USER_BASE_INFO_FIRST_USE, true);
    }

    public void setUserBaseInfoFirstUse(boolean yes){
        if(mPrefs == null){
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(KEY_USER_BASE_INFO_FIRST_USE, yes);
        prefEditor.commit();
    }

    public boolean isTizhiFirstUse() {
        if(mPrefs == null){
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        return mPrefs.getBoolean(KEY_TIZHI_FIRST_USE, true);
    }

    public void setTizhiFirstUse(boolean yes){
        if(mPrefs == null){
            mPrefs = mContext.getSharedPreferences(PREFERENCE_CLIENT_ID, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putBoolean(KEY_TIZHI_FIRST_USE, yes);
        prefEditor.commit();
    }

}
