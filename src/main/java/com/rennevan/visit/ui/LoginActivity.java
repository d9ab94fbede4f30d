/*
 * Runs the login and registration screen, switching between the two forms with the tabs. Login
 * first fetches a server public key, then a worker thread RSA-encrypts the password and device id
 * and posts the LOGIN request back on the UI thread; a successful login saves token and uuid,
 * requests USER_INFO, stores the full user record and opens the main screen. Registration fetches
 * a separate key, encrypts platform, mobile and timestamp to request an SMS code, and starts a
 * 60-second countdown once the send succeeds; validating the code opens RegistActivity. All
 * results arrive through the onEventMainThread overloads, which ignore events posted for other
 * screens.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.AppIdModel;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.requestBean.CodeCheckRequestBean;
import com.rennevan.visit.http.requestBean.GetCodeRequestBean;
import com.rennevan.visit.http.requestBean.LoginRequestBean;
import com.rennevan.visit.http.responseBean.CodePubKeyResponseBean;
import com.rennevan.visit.http.responseBean.LoginResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PubKeyResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.rsa.RSAKey;
import com.rennevan.visit.rsa.RSATool;
import com.rennevan.visit.rsa.RSAToolFactory;
import com.rennevan.visit.util.CommonUtil;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;

import java.io.File;

/**
 * 登陆界面
 *
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageView showImg1, showImg2;
	private Button loginTab, registTab, loginBt, registBt;
	private LinearLayout login_layout, regist_layout;

	private TextView tv_copyright;

	/**
	 * Filled from the login inputs only when the login button is pressed; the worker thread and
	 * the user-info handler read them later, so edits made after pressing do not affect that
	 * attempt.
	 */
	private String loginPhoneNumString;
	private String loginPwdString;
	private String registPhoneNumString;
	private String registPwdString;
	private String authCode;

	private EditText loginAccount, loginPwd, registPhone, registCode;
	private TextView loginAccountErrorTV, loginPhonErrorTV, phoneRegistErrorTV, registPwdErrorTV, codeErrorTV;

	private TextView forgetTV, getAuthCodeTV;
	private ImageView regist_underimg_left, regist_underimg_right;

	private LinearLayout thirdlogin_sina, thirdlogin_tencen, thirdlogin_renren, thirdlogin_dajie;

	/**
	 * Token from the last successful login response, kept so the user-info handler can write it
	 * again when it rebuilds the cached user record.
	 */
	private String mToken;
	private Boolean flag = false;

	/**
	 * Created while the activity is constructed on the UI thread, so the worker threads below post
	 * through it to send requests and show toasts on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Countdown on the get-code button; started only after the server confirms the code was sent,
	 * and cancelled in onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initViews();
	}

	private void initViews() {
		tv_copyright = (TextView) findViewById(R.id.tv_copyright);
		showImg1 = (ImageView) findViewById(R.id.showImg1);
		showImg2 = (ImageView) findViewById(R.id.showImg2);
		showImg2.setVisibility(View.INVISIBLE);

		regist_underimg_left = (ImageView) findViewById(R.id.regist_underimg_left);
		regist_underimg_right = (ImageView) findViewById(R.id.regist_underimg_right);

		showImg2.setVisibility(View.INVISIBLE);

		loginAccount = (EditText) findViewById(R.id.login_account_edit);
		loginPwd = (EditText) findViewById(R.id.login_pwd_edit);
		registPhone = (EditText) findViewById(R.id.regist_phone);
		// Swaps the right underline image while the phone field has focus.
		registPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 此处为得到焦点时的处理内容
					regist_underimg_right.setBackgroundResource(R.drawable.input_right_press);
				} else {// 此处为失去焦点时的处理内容
					regist_underimg_right.setBackgroundResource(R.drawable.input_right_normal);
				}
			}
		});
		registCode = (EditText) findViewById(R.id.regist_auth_code);
		loginAccountErrorTV = (TextView) findViewById(R.id.login_account_error_tip);
		loginPhonErrorTV = (TextView) findViewById(R.id.login_error_tip);
		phoneRegistErrorTV = (TextView) findViewById(R.id.phone_regist_error_tip);
		registPwdErrorTV = (TextView) findViewById(R.id.pass_regist_error_tip);
		codeErrorTV = (TextView) findViewById(R.id.code_regist_error_tip);
		forgetTV = (TextView) findViewById(R.id.login_forget_tip);

		getAuthCodeTV = (TextView) findViewById(R.id.regist_getauth_code);

		loginTab = (Button) findViewById(R.id.login_tab);
		registTab = (Button) findViewById(R.id.regist_tab);
		loginBt = (Button) findViewById(R.id.login_bt);
		registBt = (Button) findViewById(R.id.regist_bt);

		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		regist_layout = (LinearLayout) findViewById(R.id.regist_layout);

		loginTab.setOnClickListener(this);
		registTab.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		registBt.setOnClickListener(this);
		forgetTV.setOnClickListener(this);
		getAuthCodeTV.setOnClickListener(this);

		// 60 000 ms total with a tick every 1 000 ms, so the button counts down about 60 seconds.
		time = new TimeCount(60000, 1000);

		switch (0) {
		case 0:
			tv_copyright.setText(getString(R.string.app_name));
			break;
		case 1:
			tv_copyright.setText(getString(R.string.app_name_doc));
			break;
		case 2:
			tv_copyright.setText("中医院针灸科");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		int i = v.getId();
		if (i == R.id.login_tab) {// 登陆页
			login_layout.setVisibility(View.VISIBLE);
			regist_layout.setVisibility(View.GONE);
			loginTab.setTextColor(mContext.getResources().getColor(R.color.login_orange));
			registTab.setTextColor(mContext.getResources().getColor(R.color.login_black));
			showImg2.setVisibility(View.INVISIBLE);
			showImg1.setVisibility(View.VISIBLE);
		} else if (i == R.id.regist_tab) {// 注册页
			login_layout.setVisibility(View.GONE);
			regist_layout.setVisibility(View.VISIBLE);
			loginTab.setTextColor(mContext.getResources().getColor(R.color.login_black));
			registTab.setTextColor(mContext.getResources().getColor(R.color.login_orange));
			showImg2.setVisibility(View.VISIBLE);
			showImg1.setVisibility(View.INVISIBLE);
		} else if (i == R.id.login_bt) {
			loginPhoneNumString = loginAccount.getText().toString();
			loginPwdString = loginPwd.getText().toString();

			// The phone is checked before the password, so one toast appears per press; only when
			// both pass is the public key fetched, and the actual LOGIN request is sent from the
			// PubKeyResponseBean handler.
			if (!TextUtil.checkPhoneNum(loginPhoneNumString)) {
				ToastFactory.showToast(getApplicationContext(), "请输入合法手机号");
			} else if (TextUtils.isEmpty(loginPwdString)) {
				ToastFactory.showToast(getApplicationContext(), "密码不能为空");
			} else {
				mHttpExecutor.executeGetRequest(APIProtocol.GET_PUB_KEY, PubKeyResponseBean.class, this, null);
			}
		} else if (i == R.id.regist_bt) {
			// Asks the server to validate the entered code; on status 0 the NewBaseResponseBean
			// handler opens RegistActivity with this mobile.
			if (!TextUtil.checkPhoneNum(registPhone.getText().toString())) {
				ToastFactory.showToast(getApplicationContext(), "请输入合法手机号");
			} else if (TextUtils.isEmpty(registCode.getText().toString())) {
				ToastFactory.showToast(getApplicationContext(), "验证码不能为空");
			} else {
				CodeCheckRequestBean bean = new CodeCheckRequestBean();
				bean.mobile = registPhone.getText().toString();
				bean.val = registCode.getText().toString();
				mHttpExecutor.executePostRequest(APIProtocol.DX_VAL_VALIDATE_URL, bean, NewBaseResponseBean.class, this,
						null);
			}
		} else if (i == R.id.login_forget_tip) {
			Intent intent = new Intent(this, PasswordResetActivity.class);
			startActivity(intent);
		} else if (i == R.id.regist_getauth_code) {
			if (!TextUtil.checkPhoneNum(registPhone.getText().toString())) {
				ToastFactory.showToast(getApplicationContext(), "请输入合法手机号");
			} else {
				// The AppIdModel is serialised to JSON and Base64-encoded into the detail query
				// parameter; the returned key is handled in the CodePubKeyResponseBean handler,
				// which sends the code request.
				Gson gson = new Gson();

				String jsonStr = gson.toJson(new AppIdModel());

				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);

				mHttpExecutor.executeGetRequest(APIProtocol.TIJ_PUBKEY_URL + "?detail=" + jsonStr,
						CodePubKeyResponseBean.class, this, null);

			}

		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks from writing to the button after the activity
		// is gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		// Events are broadcast to every subscriber, so only those whose posterClass is this
		// activity are handled.
		if (requestStatusEvent.requestParams.posterClass == this.getClass()) {
			switch (requestStatusEvent.requestStatus) {
			// Only status 2 on the public-key request gets a toast here; the base handler is still
			// called for every matching event.
			case 2:
				String url = requestStatusEvent.requestParams.url;
				if (url.equals(APIProtocol.GET_PUB_KEY)) {
					ToastFactory.showToast(this, "登录失败");
				}
				break;
			default:
				break;
			}
			super.onEventMainThread(requestStatusEvent);
		}
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			// One handler serves both SMS endpoints, told apart by URL; a non-zero status is
			// ignored without any message.
			if (event.status == 0) {
				if (event.requestParams.url.equals(APIProtocol.DX_VAL_SEND_URL)) {
					ToastFactory.showToast(getApplicationContext(), "验证码已经发送");
					time.start();
				}
				if (event.requestParams.url.equals(APIProtocol.DX_VAL_VALIDATE_URL)) {
					Intent intent = new Intent(this, RegistActivity.class);
					intent.putExtra("mobile", registPhone.getText().toString());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onEventMainThread(final PubKeyResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			// event.data holds the server public key used only for this encryption.
			final String pubkey = event.data;
			showLoadingDialog();

			// 生成字符串
			final String format = "{\"pwd\":\"%s\",\"sn\":\"%s\"}";
			// Backslashes are escaped before quotes so the added backslashes are not doubled; a
			// password a"b\c becomes a\"b\\c inside the JSON string.
			final String params = String.format(format,
					loginPwdString.replace("\\", "\\\\").replace("\"", "\\\""), VisitApp.mDeviceId);

			try {

				// Key generation and encryption run on this worker thread; every UI or request
				// call is posted back through mHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {

						RSATool rsaTool = RSAToolFactory.getRSATool();

						try {
							rsaTool.generateKeyPair(
									new File(LoginActivity.this.getFilesDir(), "public_moa.pem"),
									new File(LoginActivity.this.getFilesDir(), "private_moa.pem"));

							RSAKey publicKey = rsaTool.loadPublicKey(pubkey);

							// The JSON bytes are encrypted with the server key and Base64-encoded
							// with Bouncy Castle to form the pwd field.
							byte[] result = rsaTool.encryptWithKey(params.getBytes(), publicKey);
							final String pwd = new String(org.bouncycastle.util.encoders.Base64.encode(result));

							String devicename = Build.MODEL;
							String OSVersion = android.os.Build.VERSION.RELEASE; // 系统的版本号

							// Builds MODEL,android,RELEASE,android; a model X1 on release 13 gives
							// X1,android,13,android.
							StringBuffer sbmodel = new StringBuffer();
							sbmodel.append(devicename).append(",android").append(",").append(OSVersion).append(",")
									.append("android");

							final LoginRequestBean requestBean = new LoginRequestBean();
							requestBean.mobile = loginPhoneNumString;
							requestBean.pwd = pwd;
							requestBean.version = CommonUtil.getVersionName(LoginActivity.this);
							requestBean.model = sbmodel.toString();

							// The request is sent from the UI thread; the loading dialog is not
							// closed on this path.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mHttpExecutor.executePostRequest(APIProtocol.LOGIN, requestBean, LoginResponseBean.class,
											LoginActivity.this, null);
								}
							});

						} catch (Exception e) {
							// On failure no LOGIN request is sent; the dialog is closed and a
							// login failure message is shown.
							e.printStackTrace();
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									closeLoadingDialog();
									ToastFactory.showToast(getApplicationContext(), "登录失败");
								}
							});
						}

					}
				}).start();
			} catch (Exception e) {
			}
		}
	}

	public void onEventMainThread(LoginResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			// A failed login shows the server's statusText when present and otherwise shows
			// nothing.
			if (event.status != 0) {
				if (!TextUtils.isEmpty(event.statusText)) {
					ToastFactory.showToast(getApplicationContext(), event.statusText);
				}
			} else {

				// The cached UserInfo table is cleared and a record with only token and uuid is
				// saved before the full profile is requested.
				mToken = event.data.token;
				DataCacheManager.getInstance(this).clearTableDataCache(UserInfo.class);
				UserInfo userInfo = new UserInfo();
				userInfo.setToken(mToken);
				userInfo.setUuid(event.data.uuid);
				DataCacheManager.getInstance(this).saveUserInfo(userInfo);

				mHttpExecutor.executeGetRequest(APIProtocol.USER_INFO, UserInfoResponseBean.class, this, null);
			}
		}
	}

	public void onEventMainThread(UserInfoResponseBean event) {
		if (event != null && event.requestParams.posterClass == this.getClass()) {
			// A non-zero status leaves the user on this screen with no message.
			if (event.status == 0) {
				final UserInfoResponseBean.UserInfoInternBean bean = event.data;
				// This replaces the partial record. The token comes from mToken, the mobile from the
				// last login press, and uid and uuid both from bean.uuid.
				DataCacheManager.getInstance(this).clearTableDataCache(UserInfo.class);
				UserInfo userInfo = new UserInfo();
				userInfo.setToken(mToken);
				userInfo.setUid(bean.uuid);
				userInfo.setMobile(loginPhoneNumString);
				userInfo.setType(bean.type);
				userInfo.setAssisflag(bean.assisflag);
				userInfo.setRealpath(bean.realpath);

				userInfo.setName(bean.name);
				userInfo.setUuid(bean.uuid);
				userInfo.setSign(bean.sign);
				userInfo.setPositionname(bean.positionname);

				DataCacheManager.getInstance(this).saveUserInfo(userInfo);

				// finish() removes the login screen so going back does not return to it.
				Intent intent = new Intent(this, VisitMainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	public void onEventMainThread(final CodePubKeyResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			final String pubkey = event.data;
			if (!TextUtils.isEmpty(pubkey)) {
				// The key text is normalised before loading: CRLF becomes LF, "[a]" becomes z and
				// "[A]" becomes Z.
				final String pubkey1 = pubkey.replace("\r\n", "\n").replace("[a]", "z").replace("[A]", "Z");
				if (!TextUtils.isEmpty(pubkey1)) {
					showLoadingDialog();

					String platform = "";

					// With the constant 0 the platform is always ZB_TT_PAT.
					switch (0) {
					case 0:
						platform = "ZB_TT_PAT";
						break;
					case 1:
						platform = "ZB_TT_DOC";
						break;
					case 2:
						platform = "ZB_TT_DOC";
						break;
					default:
						break;
					}

					// 生成字符串
					final String format = "{\"platform\":\"%s\",\"mobile\":\"%s\",\"ts\":\"%d\"}";
					// ts is the current time in milliseconds and the mobile is read from the field
					// now, not when the code button was pressed.
					final String params = String.format(format, platform, registPhone.getText().toString(),
							System.currentTimeMillis());

					try {

						new Thread(new Runnable() {

							@Override
							public void run() {

								RSATool rsaTool = RSAToolFactory.getRSATool();

								try {
									rsaTool.generateKeyPair(
											new File(LoginActivity.this.getFilesDir(), "public_moa.pem"),
											new File(LoginActivity.this.getFilesDir(), "private_moa.pem"));

									RSAKey publicKey = rsaTool.loadPublicKey(pubkey1);

									byte[] result = rsaTool.encryptWithKey(params.getBytes(), publicKey);
									final String detail = new String(org.bouncycastle.util.encoders.Base64.encode(result));

									final GetCodeRequestBean requestBean = new GetCodeRequestBean();
									requestBean.detail = detail;

									mHandler.post(new Runnable() {

										@Override
										public void run() {
											// The dialog closes before the send request; the
											// countdown starts only when that request's response
											// has status 0.
											closeLoadingDialog();
											mHttpExecutor.executePostRequest(APIProtocol.DX_VAL_SEND_URL, requestBean,
													NewBaseResponseBean.class, LoginActivity.this, null);

										}
									});

								} catch (Exception e) {
									e.printStackTrace();
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											closeLoadingDialog();
											ToastFactory.showToast(getApplicationContext(), "验证码发送失败");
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
	}

	/**
	 * Countdown that disables the get-code button while running and re-enables it at the end; it
	 * runs on the UI thread and touches views directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the button text to 重新发送 and makes it clickable again.
		 */
		@Override
		public void onFinish() { // 计时完毕时触发
			getAuthCodeTV.setText("重新发送");
			getAuthCodeTV.setClickable(true);
		}

		/**
		 * Shows whole seconds left by integer division, so 45 999 ms displays 45秒; clickability is
		 * reset on every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			getAuthCodeTV.setClickable(false);
			getAuthCodeTV.setText((millisUntilFinished / 1000) + "秒");
		}
	}

}
