/*
 * Hands out one shared object whose methods all work on a static SharedPreferences and one static
 * Editor. Both are opened on the first getInstance call that has a non-null Context, using a file
 * name built from a fixed prefix plus CommonUtil.getPackageName. getInstance must therefore run
 * with a non-null context before any other method is called. Each setter puts one key and commits
 * at once. Getters supply defaults: "" for strings, 1 for the log size, 0 for the record time and
 * true for the show-once flags, which stay true until their matching set* method stores false.
 */
package com.rennevan.visit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于读写设置内配置信息
 *
 */
public class SettingSharedPreferences {
	
	private static SharedPreferences saveInfo;
	private static SharedPreferences.Editor mSaveEditor;
	/**
	 * Created when the class loads, so getInstance returns this same object on every call.
	 */
	private static SettingSharedPreferences spUtil = new SettingSharedPreferences();
	private static Context mContext = null;
	/**
	 * 得到实例使用SharedPreferences
	 * 
	 * @param context
	 *            Context
	 * @return SettingSharedPreferences
	 */
	public synchronized static SettingSharedPreferences getInstance(Context context) 
	{
		// mContext is replaced on every call, but the file is opened only once, so a later context
		// never changes which file is used.
		mContext = context;
		// If the first call passes null, nothing is opened, and the next call with a non-null
		// context does the opening instead.
		if(saveInfo == null && mContext != null)
		{
			// The file name includes the package name.
			saveInfo = mContext.getSharedPreferences("agent_online_setting_" + CommonUtil.getPackageName(context),Context.MODE_PRIVATE);
			
			// This single editor is shared by every setter, and each setter commits right after
			// its put or remove.
			mSaveEditor = saveInfo.edit();
		}
		
		return spUtil;
	}

	/**
	 * 是否包括相关key的信息
	 * 
	 * @param key
	 *            key 的String
	 * @return boolean
	 */
	public boolean isContainKey(String key) {
		return saveInfo.contains(key);
	}

	/**
	 * 取值 String
	 * 
	 * @param key
	 *            key 的String
	 * @return 相关key的Value值
	 */
	public String getString(String key) {
		return saveInfo.getString(key, "");
	}

	/**
	 * 取值 String
	 * 
	 * @param key
	 *            key 的String
	 * @return 相关key的Value值
	 */
	public String getString(String key, String defaultValue) {
		return saveInfo.getString(key, defaultValue);
	}

	/**
	 * 根据键值Key 清除相关项的信息
	 * 
	 * @param key
	 *            String
	 * @return boolean
	 */
	public boolean clearItem(String key) {
		mSaveEditor.remove(key);
		// Returns commit's result, true when the removal reached storage.
		return mSaveEditor.commit();
	}

	/**
	 * 清除用户所有信息
	 * 
	 * @return boolean
	 */
	public boolean clearAllItem() {
		// Removes every key in this file, including the show-once flags, so all the is* methods
		// return true again afterwards.
		mSaveEditor.clear();
		return mSaveEditor.commit();
	}
	
	public void setLogMaxSize(long maxSize) {
    	mSaveEditor.putLong("LOG_MAX_SIZE", maxSize);
    	mSaveEditor.commit();
    }
    
    public long getLogMaxSize() {
    	// Returns 1 when no size has been stored.
    	return saveInfo.getLong("LOG_MAX_SIZE", 1);
    }
    
    public void setFileName(String name) {
    	mSaveEditor.putString("FILE_NAME", name);
    	mSaveEditor.commit();
    }
    
    public String getFileName() {
    	return saveInfo.getString("FILE_NAME", "");
    }
    
    public void setPreRecordTime(long time) {
    	mSaveEditor.putLong("PRE_RECORD_TIME", time);
    	mSaveEditor.commit();
    }
    
    public long getPreRecordTime() {
    	// Returns 0 when no time has been recorded.
    	return saveInfo.getLong("PRE_RECORD_TIME", 0);
    }
    
    public void setRecordImei(String imei) {
    	mSaveEditor.putString("RECORD_IMEI", imei);
    	mSaveEditor.commit();
    }
    
    public String getRecordImei() {
    	return saveInfo.getString("RECORD_IMEI", "");
    }
    
    public void setResolution(String resolution) {
    	mSaveEditor.putString("RESOLUTION", resolution);
    	mSaveEditor.commit();
    }
    
    public String getResolution() {
    	return saveInfo.getString("RESOLUTION", "");
    }
    
    public void setFirstComingGouda() {
    	mSaveEditor.putBoolean("firstComing", false);
    	mSaveEditor.commit();
    }
    
    public boolean isFirstComingGouda() {
    	return saveInfo.getBoolean("firstComing", true);
    }
    
    public void setFirstSwipeLeftGouda() {
    	mSaveEditor.putBoolean("firstSwipeLeft", false);
    	mSaveEditor.commit();
    }
    
    public boolean isFirstSwipeLeftGouda() {
    	return saveInfo.getBoolean("firstSwipeLeft", true);
    }
    
    public void setFirstSwipeRightGouda() {
    	mSaveEditor.putBoolean("firstSwipeRight", false);
    	mSaveEditor.commit();
    }
    
    public boolean isFirstSwipeRightGouda() {
    	return saveInfo.getBoolean("firstSwipeRight", true);
    }
    
    public void setFirstAlertResumeNotCompleted() {
    	// The key is named "resumeCompleted", but the stored false is what turns
    	// isFirstAlertResumeNotCompleted off.
    	mSaveEditor.putBoolean("resumeCompleted", false);
    	mSaveEditor.commit();
    }
    
    public boolean isFirstAlertResumeNotCompleted() {
    	return saveInfo.getBoolean("resumeCompleted", true);
    }
    
    public void setFirstAlertCollectSucceed() {
    	mSaveEditor.putBoolean("resumeCollectSucceed", false);
    	mSaveEditor.commit();
    }
    
    public boolean isFirstAlertCollectSucceed() {
    	return saveInfo.getBoolean("resumeCollectSucceed", true);
    }
    
    public void setFirstAlertAlreadyCollected() {
    	mSaveEditor.putBoolean("resumeAlreadyCollected", false);
    	mSaveEditor.commit();
    }
    
    public boolean isFirstAlertAlreadyCollected() {
    	return saveInfo.getBoolean("resumeAlreadyCollected", true);
    }
    
}
