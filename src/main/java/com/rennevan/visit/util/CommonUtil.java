/*
 * Gathers static queries about the device, network, running tasks and the app's own package
 * metadata. Most methods first check a permission through checkPermissions; when it is not granted
 * they log through LogUtil under TAG and return "", false or 0 rather than throwing. getDeviceID
 * combines getImei and getMacAddress with a random identifier persisted in
 * SettingSharedPreferences, and getResolution caches its last measured value in the same
 * preferences. Several network checks differ subtly: some use isAvailable and others isConnected,
 * and some match the type name "WIFI" while others compare the numeric type.
 */
package com.rennevan.visit.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * [工具类: 提供程序中常用的操作]
 */
public class CommonUtil {

	public static final String OS_NAME = "Android";
	/**
	 * Log tag shared by every LogUtil call in this class.
	 */
	private static final String TAG = CommonUtil.class.getName();

	/**
	 * Both getImei and getMacAddress return "" rather than null when they fail, so the isEmpty
	 * checks cover missing permissions as well as missing hardware values.
	 */
	public static String getDeviceID(Context mCon) {
		String imei = CommonUtil.getImei(mCon);
		if (TextUtils.isEmpty(imei)) {
			imei = CommonUtil.getMacAddress(mCon);
		}

		if (TextUtils.isEmpty(imei)) {// 没有imei和mac时, 生成一个随机标识存到本地
			SettingSharedPreferences sspUtil = SettingSharedPreferences.getInstance(mCon);
			String recordImei = sspUtil.getRecordImei();
			if (TextUtils.isEmpty(recordImei)) {
				// Math.random() times 8999999999 plus 1000000000, rounded, always gives a 10-digit
				// number; for example 0.5 gives 5499999999.5, which rounds to "DIMEI5500000000".
				// It is stored so later calls return the same value.
				recordImei = "DIMEI" + Math.round(Math.random() * 8999999999L + 1000000000L);
				sspUtil.setRecordImei(recordImei);
			}
			imei = recordImei;
		}

		return imei;
	}

	/**
	 * [权限检测]
	 * 
	 * @param context
	 * @param permission
	 * @return boolean true=存在 false=不存在
	 */
	public static boolean checkPermissions(Context context, String permission) {
		PackageManager localPackageManager = context.getPackageManager();
		// Checks the permission against this app's own package name and returns true only for
		// PERMISSION_GRANTED.
		return localPackageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * wifi是否连接
	 * 
	 * @param paramContext
	 * @return boolean
	 */
	public static boolean isWiFiActive(Context paramContext) {
		boolean bool = false;
		// Without ACCESS_WIFI_STATE the method logs and returns false without consulting the
		// connectivity service.
		if (checkPermissions(paramContext, "android.permission.ACCESS_WIFI_STATE")) {
			ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (localConnectivityManager != null) {
				NetworkInfo[] arrayOfNetworkInfo = localConnectivityManager.getAllNetworkInfo();
				if (arrayOfNetworkInfo != null) {
					// Scans every network whose type name is exactly "WIFI" and stops at the first
					// connected one; a null array or no match leaves the result false.
					for (int i = 0;; i++) {
						if (i >= arrayOfNetworkInfo.length) {
							break;
						}
						if (!arrayOfNetworkInfo[i].getTypeName().equals("WIFI"))
							continue;
						if (arrayOfNetworkInfo[i].isConnected()) {
							bool = true;
							break;
						}
					}
				}
			}
		} else {
			LogUtil.e(TAG, "isWiFiActive--->" + "android.permission.ACCESS_WIFI_STATE");
		}
		return bool;
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		// Uses isAvailable, unlike checkNetWorkStatus, which requires isConnected, so the two can
		// disagree while a network is still connecting.
		if (checkPermissions(context, "android.permission.INTERNET")) {
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				result = true;
			} else {
				LogUtil.e(TAG, "isNetworkAvailable--->Network error");
			}
		} else {
			LogUtil.e(TAG, "isNetworkAvailable--->" + "android.permission.INTERNET");
		}
		return result;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return String
	 */
	public static String getTime() {
		Date date = new Date();
		// A new formatter is created on each call, so concurrent callers never share
		// SimpleDateFormat state; it uses the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * 获取app key
	 * 
	 * @param context
	 * @return String
	 */
	public static String getAppKey(Context context) {
		Object object = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo != null) {
				// metaData is null when the manifest declares no meta-data; the resulting
				// NullPointerException is caught below, so "" is returned.
				object = appInfo.metaData.getString("DJ_APP_KEY");
				if (object != null) {
					return (String) object;
				} else {
					LogUtil.e(TAG, "getAppKey---> Could not read APPKEY");
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getAppKey--->" + e.getMessage());
		}

		return "";
	}

	/**
	 * 获取app market
	 * 
	 * @param context
	 * @return String
	 */
	public static String getAppMarket(Context context) {
		Object object = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo != null) {
				// Follows the same lookup-and-fallback path as getAppKey with a different
				// meta-data key; missing metadata or a failed lookup yields "".
				object = appInfo.metaData.getString("UMENG_CHANNEL");
				if (object != null) {
					return (String) object;
				} else {
					LogUtil.e(TAG, "getAppMarket---> Could not read APP_MARKET");
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getAppMarket--->" + e.getMessage());
		}

		return "";
	}

	/**
	 * 获取http version
	 * 
	 * @param context
	 * @return float
	 */
	public static float getHttpVersion(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo != null) {
				// getFloat returns 0 for a missing key, so an absent value and a declared 0 are
				// both treated as unreadable and 0.0f is returned.
				float httpVersion = appInfo.metaData.getFloat("DJ_HTTP_VERSION");
				if (httpVersion != 0) {
					return httpVersion;
				} else {
					LogUtil.e(TAG, "getHttpVersion---> Could not read HTTP_VERSION");
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getHttpVersion--->" + e.getMessage());
		}

		return 0.0f;
	}

	/**
	 * 检测网络状态
	 * 
	 * @param context
	 */
	public static boolean checkNetWorkStatus(Context context) {
		// 判断是否打开网络连接
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No permission check is made here, and a null active network counts as disconnected.
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		return (netinfo != null && netinfo.isConnected());
	}

	/**
	 * 获取 vendor
	 * 
	 * @param context
	 * @return String
	 */
	public static String getVendor(Context context) {
		Object object = null;
		try {

			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo != null) {
				object = appInfo.metaData.getString("DJ_VENDOR");
				if (object != null) {
					return (String) object;
				} else {
					LogUtil.e(TAG, "getVendor---> Could not read VENDOR");
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getVendor--->" + e.getMessage());
		}

		return "";
	}

	/**
	 * 获取当前activity名称
	 * 
	 * @param context
	 * @return String
	 */
	public static String getActivityName(Context context) {
		String str = "";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (checkPermissions(context, "android.permission.GET_TASKS")) {
			// Reads only the top task; with GET_TASKS granted, getShortClassName drops the package
			// prefix when the class lies inside the package, such as ".MainActivity".
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			str = cn.getShortClassName();
		} else {
			LogUtil.e(TAG, "getActivityName--->" + "android.permission.GET_TASKS");
		}
		return str;
	}

	/**
	 * 获取顶层包名
	 * 
	 * @param context
	 * @return String
	 */
	public static String getPackageName(Context context) {
		String packageName = "";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (checkPermissions(context, "android.permission.GET_TASKS")) {
			// Returns the package of whichever app owns the top task, which need not be this app.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			packageName = cn.getPackageName();
		} else {
			LogUtil.e(TAG, "getPackageName--->" + "android.permission.GET_TASKS");
		}
		return packageName;
	}

	/**
	 * 获取操作系统版本号
	 * 
	 * @param context
	 * @return String
	 */
	public static String getOsVersion(Context context) {
		String str = "";

		if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
			// Gated on READ_PHONE_STATE even though it only reads Build.VERSION.RELEASE; without
			// the permission it returns "".
			str = Build.VERSION.RELEASE;
			LogUtil.d(TAG, "getOsVersion--->" + str);
		} else {
			LogUtil.e(TAG, "getDeviceID--->" + "android.permission.READ_PHONE_STATE");
		}
		return str;
	}

	/**
	 * 获取imei
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getImei(Context paramContext) {
		String str = "";

		if (checkPermissions(paramContext, "android.permission.READ_PHONE_STATE")) {
			TelephonyManager localTelephonyManager = (TelephonyManager) paramContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null device id is normalized to "" below, so callers only need an isEmpty check.
			str = localTelephonyManager.getDeviceId();

			if (str != null) {
				LogUtil.d(TAG, "getDeviceID--->" + str);
			} else {
				LogUtil.e(TAG, "getDeviceID--->" + "deviceId is null");
				str = "";
			}
		} else {
			LogUtil.e(TAG, "getDeviceID--->" + "android.permission.READ_PHONE_STATE");

		}
		return str;
	}

	/**
	 * 获取mac地址
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getMacAddress(Context paramContext) {
		String str = "";

		if (checkPermissions(paramContext, "android.permission.ACCESS_WIFI_STATE")) {
			WifiManager wm = (WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo != null) {
				str = wifiInfo.getMacAddress();
				LogUtil.d(TAG, "getMacAddress--->" + str);
				if (str != null) {
					// Colons are removed, so six colon-separated pairs become 12 hex characters; a
					// null address becomes "".
					str = str.replace(":", "");
				} else {
					str = "";
				}
			} else {
				LogUtil.e(TAG, "getMacAddress--->" + "wifiInfo is null");
				str = "";
			}
		} else {
			LogUtil.e(TAG, "getMacAddress--->" + "android.permission.ACCESS_WIFI_STATE");

		}
		return str;
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getSdkVersion(Context paramContext) {
		String str = "";

		if (checkPermissions(paramContext, "android.permission.READ_PHONE_STATE")) {
			// Returns the same release string as getOsVersion, not the numeric SDK level.
			str = Build.VERSION.RELEASE;
			LogUtil.d(TAG, "getSdkVersion--->" + str);
		} else {
			LogUtil.e(TAG, "getDeviceID--->" + "android.permission.READ_PHONE_STATE");
		}
		return str;
	}

	/**
	 * 获取版本号
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getCurVersion(Context paramContext) {
		String curversion = "";
		try {
			PackageManager pm = paramContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(paramContext.getPackageName(), 0);
			curversion = pi.versionName;
			// A null or empty versionName becomes "", and a failed lookup also leaves "".
			if (curversion == null || curversion.length() <= 0) {
				curversion = "";
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getCurVersion--->" + e.getMessage());
		}
		return curversion;
	}

	/**
	 * 获取当前版本的versionCode
	 * 
	 * @param paramContext
	 * @return int
	 */
	public static int getCurVersionCode(Context paramContext) {
		int versionCode = 0;
		try {
			PackageManager pm = paramContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(paramContext.getPackageName(), 0);
			// Stays 0 when the package lookup throws.
			versionCode = pi.versionCode;

		} catch (Exception e) {
			LogUtil.e(TAG, "getCurVersion--->" + e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 获取上报策略模式
	 * 
	 * @param context
	 * @return int
	 */
	public static int getReportPolicyMode(Context context) {
		String packageName = context.getPackageName();
		// Reads an int from a per-package preferences file named with the "agent_online_setting_"
		// prefix plus the package name; 0 is returned when nothing has been stored.
		return context.getSharedPreferences("agent_online_setting_" + packageName, Context.MODE_PRIVATE).getInt(
				"agent_online_setting_", 0);
	}

	/**
	 * 判断是否有重力感应器
	 * 
	 * @param paramContext
	 * @return boolean
	 */
	public static boolean isHaveGravity(Context paramContext) {
		// Returns true only when the sensor service reports a default accelerometer.
		SensorManager localSensorManager = (SensorManager) paramContext.getSystemService("sensor");
		return localSensorManager != null && localSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getNetworkType(Context paramContext) {
		TelephonyManager manager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
		int type = manager.getNetworkType();
		// Each check is an independent if, and the constants are distinct, so at most one matches;
		// any network type not listed keeps the default label.
		String typeString = "UNKOWN";
		if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
			typeString = "CDMA";
		}
		if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
			typeString = "EDGE";
		}
		if (type == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			typeString = "EVDO_0";
		}
		if (type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			typeString = "EVDO_A";
		}
		if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
			typeString = "GPRS";
		}
		if (type == TelephonyManager.NETWORK_TYPE_UMTS) {
			typeString = "UMTS";
		}
		if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			typeString = "UNKOWN";
		}
		return typeString;
	}

	/**
	 * 判断网络是否为wifi
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkTypeWifi(Context context) {

		boolean result = false;
		if (checkPermissions(context, "android.permission.INTERNET")) {
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();

			// Requires the INTERNET permission and an available active network whose type name is
			// exactly "WIFI".
			if (info != null && info.isAvailable() && info.getTypeName().equals("WIFI")) {
				result = true;
			} else {
				LogUtil.e(TAG, "isNetworkTypeWifi--->Network not wifi");
			}
		} else {
			LogUtil.e(TAG, "isNetworkTypeWifi--->" + "android.permission.INTERNET");
		}
		return result;
	}

	/** 有网时，获取网络类型 */
	public static String getNetworkType1(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();

		// Any state other than an available Wi-Fi network, including having no network at all, is
		// reported as "3G".
		if (info != null && info.isAvailable() && info.getTypeName().equals("WIFI")) {
			return "WIFI";
		} else {
			return "3G";
		}
	}

	/**
	 * 获取设备制造商
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getManufacturer(Context paramContext) {
		String str = "";

		if (checkPermissions(paramContext, "android.permission.READ_PHONE_STATE")) {
			// Build.MANUFACTURER is returned only when READ_PHONE_STATE is granted; getProduct
			// below follows the same rule for Build.PRODUCT.
			str = Build.MANUFACTURER;
		} else {
			LogUtil.e(TAG, "getManufacturer--->" + "android.permission.READ_PHONE_STATE");
		}
		return str;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param paramContext
	 * @return String
	 */
	public static String getProduct(Context paramContext) {
		String str = "";

		if (checkPermissions(paramContext, "android.permission.READ_PHONE_STATE")) {
			str = Build.PRODUCT;
		} else {
			LogUtil.e(TAG, "getProduct--->" + "android.permission.READ_PHONE_STATE");
		}
		return str;
	}

	/**
	 * 获取分辨率
	 * 
	 * @param m_Context
	 */
	public static String getResolution(Context m_Context) {
		String resolution;

		SettingSharedPreferences sspUtil = SettingSharedPreferences.getInstance(m_Context);
		try {
			// The cast throws when the Context is not an Activity; the catch then returns the last
			// cached resolution instead of measuring.
			Display display = ((Activity) m_Context).getWindowManager().getDefaultDisplay();
			resolution = display.getWidth() + "x" + display.getHeight();
			// Each successful measurement overwrites the cached value, so the fallback always
			// reflects the last Activity measured.
			sspUtil.setResolution(resolution);
			LogUtil.i(TAG, "getResolution-->" + resolution);

		} catch (Exception e) {
			String tempResolution = sspUtil.getResolution();
			if (TextUtils.isEmpty(tempResolution)) {
				// Used only when no resolution has ever been cached.
				resolution = "480x800";
			} else {
				resolution = tempResolution;
			}
			LogUtil.e(TAG, "getResolution-->" + e.getMessage());
		}

		return resolution;
	}

	/**
	 * 判断是否连接了wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkWIFIConnected(Context context) {
		// 判断是否打开网络连接
		boolean b = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		// Compares the numeric type with TYPE_WIFI and requires isConnected, whereas
		// isNetworkTypeWifi matches the type name and accepts isAvailable.
		if (netinfo != null && netinfo.isConnected() && netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}
	
	/**
	 * 检测是否有跨站脚本
	 * @param string
	 * @return boolean false = 没有 ; true = 有
	 */
	public static boolean hasCrossScriptRisk(String string)
	{
		Pattern pattern = null;
		Matcher matcher = null;
		boolean result = false;
		String regularExpression = null;

		if (string != null)
		{
			string = string.trim();

			// Builds an alternation of single symbols, including the ASCII characters ! @ # $ % ^
			// & * ( ) _ + |, with the regex metacharacters escaped. find reports a match anywhere
			// in the trimmed string; for example "a_b" returns true because of "_", while "abc
			// 123" returns false. Null input returns false.
			regularExpression = "!"+"|"+"\uff01"+"|"+"@"+"|"+"\u25ce"+"|"+"#"+"|"+"\uff03"+"|"+"(\\$)"+"|"+"\uffe5"+"|"+"%"+"|"+"\uff05"+"|"+"(\\^)"+"|"+"\u2026\ufffd?"+"|"+"(\\&)"+
			"|"+"\u203b"+"|"+"(\\*)"+"|"+"\u00d7"+"|"+"(\\()"+"|"+"\uff08"+"|"+"(\\))"+"|"+"\uff09"+
			"|"+"_"+"|"+"\u2014\ufffd?"+"|"+"(\\+)"+"|"+"\uff0b"+"|"+"(\\|)"+"|"+"\u00a7";    
			
			pattern = Pattern.compile(regularExpression,Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(string);
			result = matcher.find();
		}
		return result;
}
	
	/**
	 * 前后台切换 判断
	 * @param context
	 * @return TRUE：应用在前台  FALSE：应用在后台
	 */
	 public static boolean appIsRunning(Context context){
		 	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	        // An empty task list is treated as running in the foreground, and only the top task's
	        // package is compared with this app's package.
	        if(!tasks.isEmpty()){
	            ComponentName topActivity = tasks.get(0).topActivity;
	            if(!topActivity.getPackageName().equals(context.getPackageName())){
	                return false;
	            }
	        }
	        return true;
	    }
	 
	 /**
	  * 获取IMSI
	  * @param context
	  * @return
	  */
	 
	 public static String getIMSI(Context context)
	 {
		 String imsi = "";
		 try
		 {
			 // Returns "" when the manager is null or the call throws; otherwise it returns
			 // getSubscriberId's result unchanged, without normalizing null.
			 TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			 if (mTelephonyMgr != null)
			 {
				imsi = mTelephonyMgr.getSubscriberId();
			 }
		 }
		 catch (Exception e)
		 {}
		 return imsi;
	 }
	 
	 /**
	  * 判断手机里是否安装了指定app
	  */
	 
	 public static boolean isAppInstalled(Context context, String packageName)
	 {
	  PackageManager pm = context.getPackageManager();
	  boolean installed = false;
	  try {
	   // Only NameNotFoundException is treated as not installed; any other exception propagates to
	   // the caller.
	   pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
	   installed = true;
	  } catch(PackageManager.NameNotFoundException e) {
	   installed = false;
	  }
	  return installed;
	 }
	 
	 /**
		 * 获取版本号
		 * 
		 * @return 当前应用的版本号
		 */
		public static String getVersionName(Context context) {
			// Returns "-1" when the lookup fails, unlike getCurVersion, which returns "".
			String version = "-1";
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				 version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return version;
		}
}
