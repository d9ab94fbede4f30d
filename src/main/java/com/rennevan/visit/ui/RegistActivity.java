/*
 * Registers a new patient through a chain of requests, each started by the previous reply. A click
 * with a non-empty name and password asks for the server's public key. A background thread then
 * RSA-encrypts a JSON body holding the password and device id, Base64-encodes it and posts the
 * register request back on the main thread. The register reply saves a partial user holding the
 * token and uuid and requests the profile, and the profile reply saves the full user, clears the
 * activity stack and opens the main screen. mToken carries the token between those last two steps.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.app.ActivityManager;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.http.requestBean.RegistRequestBean;
import com.rennevan.visit.http.responseBean.LoginResponseBean;
import com.rennevan.visit.http.responseBean.PubKeyResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.rsa.RSAKey;
import com.rennevan.visit.rsa.RSATool;
import com.rennevan.visit.rsa.RSAToolFactory;
import com.rennevan.visit.util.CommonUtil;
import com.rennevan.visit.util.ToastFactory;

import java.io.File;

import org.bouncycastle.util.encoders.Base64;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {

	private EditText username_et, pwd_et;
	private Button regist_bt;
	private String mobile;
	/**
	 * Created with the activity on the main thread, so the runnables posted from the worker thread
	 * run on the main thread, where requests and UI calls are made.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mobile number from the previous screen; it is sent in the register request and
		// stored again in the saved profile.
		mobile = getIntent().getStringExtra("mobile");
		setContentView(R.layout.layout_regist, "注册");
		username_et = (EditText) findViewById(R.id.username_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		regist_bt = (Button) findViewById(R.id.regist_bt);
		regist_bt.setOnClickListener(new View.OnClickListener() {

			/**
			 * <pre>
			 * 1.获取公钥
			 * 2.获取到公钥以后加密
			 * 3.注册
			 * </pre>
			 */
			@Override
			public void onClick(View arg0) {
				// Both fields are checked after trimming, so input made only of spaces counts as
				// empty and no request is sent.
				if (!TextUtils.isEmpty(username_et.getText().toString().trim())
						&& !TextUtils.isEmpty(pwd_et.getText().toString().trim())) {
					mHttpExecutor.executeGetRequest(APIProtocol.GET_PUB_KEY, PubKeyResponseBean.class,
							RegistActivity.this, null);
				} else {
					ToastFactory.showToast(getApplicationContext(), "用户名或密码不能为空");
				}
			}
		});
	}

	/**
	 * 获取到公钥以后加密
	 * 
	 * @param event
	 */
	public void onEventMainThread(PubKeyResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				// 获取到公钥以后加密
				final String pubkey = event.data;
				showLoadingDialog();
				// Backslashes are escaped before quotes so the escapes added for quotes are not
				// doubled. Example: a password of a"b becomes a\"b inside the pwd value.
				final String s = String.format("{\"pwd\":\"%s\",\"sn\":\"%s\"}",
						pwd_et.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\""),
						VisitApp.mDeviceId);
				// The RSA work runs on a new thread so the main thread is not blocked; the loading
				// dialog is already showing.
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							RSATool tool = RSAToolFactory.getRSATool();
							try {
								tool.generateKeyPair(
										new File(Environment.getExternalStorageDirectory() + "/public_moa.pem"),
										new File(Environment.getExternalStorageDirectory() + "/private_moa.pem"));
								// The server's key from the public-key response is what encrypts
								// the JSON; the result is Base64-encoded to travel as the pwd
								// string.
								RSAKey publicKey = tool.loadPublicKey(pubkey);
								byte[] encoded = (tool.encryptWithKey(s.getBytes(), publicKey));
								final String base64 = new String(Base64.encode(encoded));

								String devicename = android.os.Build.MODEL;
								String OSVersion = android.os.Build.VERSION.RELEASE;
								StringBuffer sbmodel = new StringBuffer();
								// Builds model as MODEL,android,RELEASE,android, taken from the
								// device build values.
								sbmodel.append(devicename).append(",android").append(",").append(OSVersion).append(",")
										.append("android");
								final RegistRequestBean requestBean = new RegistRequestBean();
								requestBean.mobile = mobile;
								requestBean.pwd = base64;

								requestBean.version = CommonUtil.getVersionName(RegistActivity.this);
								requestBean.model = sbmodel.toString();
								requestBean.name = username_et.getText().toString().trim();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// 注册
										mHttpExecutor.executePostRequest(APIProtocol.PATIENT_REGISTER, requestBean,
												LoginResponseBean.class, RegistActivity.this, null);
									}
								});

							} catch (Exception e) {
								// On any failure here no register request is sent; the dialog is
								// closed and a failure message is shown.
								e.printStackTrace();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										closeLoadingDialog();
										ToastFactory.showToast(getApplicationContext(), "注册失败");
									}
								});
							}
						}
					}).start();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * 注册返回的token
	 */
	private String mToken;

	public void onEventMainThread(LoginResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			if (event.status != 0) {
				if (!TextUtils.isEmpty(event.statusText)) {
					ToastFactory.showToast(getApplicationContext(), event.statusText);
				}
			} else {
				// The token is kept in mToken because the later profile save rebuilds UserInfo from
				// scratch and needs it again.
				mToken = event.data.token;
				// Replaces any cached user with one that holds only the new token and uuid, before
				// the profile request is sent.
				DataCacheManager.getInstance(this).clearTableDataCache(UserInfo.class);
				UserInfo u = new UserInfo();
				u.setToken(mToken);
				u.setUuid(event.data.uuid);
				DataCacheManager.getInstance(this).saveUserInfo(u);
				// 获取用户基本信息
				mHttpExecutor.executeGetRequest(APIProtocol.USER_INFO, UserInfoResponseBean.class, this, null);
			}

		}
	}

	public void onEventMainThread(UserInfoResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			if (event.status == 0) {
				UserInfoResponseBean.UserInfoInternBean bean = event.data;
				// 将用户的信息保存起来
				DataCacheManager.getInstance(this).clearTableDataCache(UserInfo.class);
				UserInfo u = new UserInfo();
				u.setToken(mToken);
				u.setUid(bean.uuid);
				u.setMobile(mobile);
				u.setType(bean.type);
				u.setAssisflag(bean.assisflag);
				u.setRealpath(bean.realpath);
				u.setName(bean.name);
				u.setUuid(bean.uuid);
				u.setSign(bean.sign);
				u.setPositionname(bean.positionname);
				DataCacheManager.getInstance(this).saveUserInfo(u);
				// Clears the activity stack before starting the main screen, so the login and
				// registration screens are not left behind it.
				ActivityManager.getInstance().clearAllActivities();
				Intent intent = new Intent(RegistActivity.this, VisitMainActivity.class);
				startActivity(intent);
				finish();
				ToastFactory.showToast(getApplicationContext(), "注册成功");
			}
		}
	}
}
