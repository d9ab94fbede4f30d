package com.rennevan.visit.app;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.db.Preferences;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;
import com.rennevan.visit.http.responseBean.MQTTConfigInfoResponseBean;
import com.rennevan.visit.http.responseBean.MqttUnreadDetailListResponseBean;
import com.rennevan.visit.http.responseBean.MqttUnreadListResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PlanResponseBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.receivers.GE_PushReceiver;
import com.rennevan.visit.ui.LoginActivity;
import com.rennevan.visit.util.CommonUtil;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: device facts, the shared HttpExecutor and image loader, the logged-in user
 * and the chat service.
 */
public class VisitApp extends Application {

	private static VisitApp instance;

	public static UserInfo mUserInfo;
	public static int mScreenWidth;
	public static float mDensity;
	public static String mVersion;
	public static String mDeviceId;
	public static String cid;

	public HttpExecutor httpExecutor;
	public List<QuesModel.Opts1> selectOpts1;
	public List<YfSubmitInternalBean> yfSubmitList = new ArrayList<YfSubmitInternalBean>();
	public PlanResponseBean.PlanInternalResponseBean mPlanResponseBean;

	private FinalBitmap mFinalBitmap;
	private IMService2 mRunningIMService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mUserInfo = null;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mDensity = metrics.density;
		mVersion = CommonUtil.getVersionName(this);
		mDeviceId = CommonUtil.getDeviceID(this);
		httpExecutor = new HttpExecutor(this);
		mFinalBitmap = FinalBitmap.create(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EventBus.getDefault().register(this);
	}

	public static VisitApp getInstance() {
		return instance;
	}

	/**
	 * The user DataCacheManager saved at login, or null when logged out. DataCacheManager keeps
	 * mUserInfo in step with its table, so the table is read only when nothing is held.
	 */
	public static UserInfo getUserInfo() {
		if (mUserInfo == null) {
			List<UserInfo> users = DataCacheManager.getInstance(instance).selectAll(UserInfo.class);
			mUserInfo = users.isEmpty() ? null : users.get(0);
		}
		return mUserInfo;
	}

	public FinalBitmap getFinalBitmap() {
		return mFinalBitmap;
	}

	/**
	 * Fetches the MQTT settings; the answer starts the chat service.
	 */
	public void getIMConfig() {
		httpExecutor.executeGetRequest(APIProtocol.MQTT_CONFIG_URL, MQTTConfigInfoResponseBean.class, this, null);
	}

	public void onEventMainThread(MQTTConfigInfoResponseBean event) {
		if (event.requestParams.posterClass == getClass() && event.status == 0 && event.data != null) {
			Intent intent = new Intent(this, IMService2.class);
			intent.setAction("COM.PHOTO_ME.MOBILE.ANDROID.IM.START");
			intent.putExtra("INTENT_DATA_KEY_MQTT_CONFIG", event.data);
			startService(intent);
		}
	}

	/**
	 * The chat service connects with a clean session, so messages sent while the user was offline
	 * are fetched from the server: first the conversations with unread messages, then their
	 * messages, which the running service handles as if they had just arrived.
	 */
	public void getIMOffLineMessage() {
		httpExecutor.executeGetRequest(APIProtocol.MQTT_UNREAD_SID_LIST_URL, MqttUnreadListResponseBean.class, this, null);
	}

	public void onEventMainThread(MqttUnreadListResponseBean event) {
		if (event.requestParams.posterClass == getClass() && event.status == 0 && event.data != null) {
			for (MqttUnreadListResponseBean.MqttUnreadListInternalResponseBean unread : event.data) {
				if (unread.unumber > 0) {
					httpExecutor.executeGetRequest(APIProtocol.MQTT_UNREAD_DETAIL_LIST_URL + "?sid=" + unread.sid,
							MqttUnreadDetailListResponseBean.class, this, null);
				}
			}
		}
	}

	public void onEventMainThread(MqttUnreadDetailListResponseBean event) {
		if (event.requestParams.posterClass == getClass() && event.status == 0 && event.data != null
				&& mRunningIMService != null) {
			for (MqttUnreadDetailListResponseBean.MqttUnreadDetailListInternalResponseBean message : event.data) {
				mRunningIMService.handleMessage(message.msg, false);
			}
		}
	}

	/**
	 * GE_PushReceiver sends a new push client id to the server; once the server has it, it is kept
	 * so that the same id is not sent again.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event.requestParams.posterClass == GE_PushReceiver.class && event.status == 0
				&& APIProtocol.CID_UPDATE.equals(event.requestParams.url)) {
			Preferences.getInstance(this).saveCid(cid);
		}
	}

	public void setRunningIMService(IMService2 service) {
		mRunningIMService = service;
	}

	public IMService2 getRunningIMService() {
		return mRunningIMService;
	}

	/**
	 * Forgets the user, stops the chat service, closes every screen and opens the login screen.
	 */
	public void logOut() {
		DataCacheManager.getInstance(this).clearTableDataCache(UserInfo.class);
		mUserInfo = null;
		if (mRunningIMService != null) {
			mRunningIMService.stopSelf();
			mRunningIMService = null;
		}
		ActivityManager.getInstance().clearAllActivities();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
