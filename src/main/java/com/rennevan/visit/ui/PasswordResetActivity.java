/*
 * Resets a forgotten password in two request chains driven by event callbacks. Getting a code:
 * after a phone check, an app-id request fetches a public key. The key is cleaned up and used on a
 * background thread to encrypt the platform, phone and timestamp, and that ciphertext is posted to
 * the SMS send endpoint. A successful send starts a 60-second lockout on the get-code link.
 * Submitting: after field checks, the code is validated first. Success fetches a second public
 * key, which encrypts the new password with the device id and posts the reset. A successful reset
 * closes the screen.
 */
package com.rennevan.visit.ui;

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
import com.google.gson.JsonObject;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.AppIdModel;
import com.rennevan.visit.http.requestBean.CodeCheckRequestBean;
import com.rennevan.visit.http.requestBean.GetCodeRequestBean;
import com.rennevan.visit.http.requestBean.PwdResetRequestBean;
import com.rennevan.visit.http.responseBean.CodePubKeyResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PubKeyResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.rsa.RSAKey;
import com.rennevan.visit.rsa.RSATool;
import com.rennevan.visit.rsa.RSAToolFactory;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;

import java.io.File;

/**
 * 忘记密码，通过短信验证码重置密码
 */
public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
	private Boolean flag = false;
	/**
	 * Created as a field while the activity is built on the main thread, so Runnables posted from
	 * the worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	// 注册
	private TextView forgetTV, loginPhonErrorTV, loginAccountErrorTV, phoneRegistErrorTV, codeErrorTV, registPwdErrorTV,
			getAuthCodeTV;

	private EditText loginAccount, loginPwd, registPhone, registCode, registPwd;
	private EditText registPwdNew;

	// 注册
	private LinearLayout regist_layout;

	private Button registBt;

	private String authCode;

	/**
	 * Created in initViews and started only after a send succeeds.
	 */
	private TimeCount time;

	private ImageView showImg1, showImg2;

	private ImageView regist_underimg_left, regist_underimg_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pwd_reset, "忘记密码");

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they no longer update the get-code link once the screen is gone.
		time.cancel();
		super.onDestroy();
	}

	private void initViews() {

		regist_underimg_left = (ImageView) findViewById(R.id.regist_underimg_left);
		regist_underimg_right = (ImageView) findViewById(R.id.regist_underimg_right);
		registPhone = (EditText) findViewById(R.id.regist_phone);
		// 右侧线条随焦点变化
		registPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				regist_underimg_right.setBackgroundResource(hasFocus ? R.drawable.input_right_press
						: R.drawable.input_right_normal);
			}
		});
		registPwd = (EditText) findViewById(R.id.regist_pass);
		registPwdNew = (EditText) findViewById(R.id.regist_pass_new);
		registCode = (EditText) findViewById(R.id.regist_auth_code);
		phoneRegistErrorTV = (TextView) findViewById(R.id.phone_regist_error_tip);
		registPwdErrorTV = (TextView) findViewById(R.id.pass_regist_error_tip);
		codeErrorTV = (TextView) findViewById(R.id.code_regist_error_tip);
		getAuthCodeTV = (TextView) findViewById(R.id.regist_getauth_code);
		registBt = (Button) findViewById(R.id.regist_bt);
		regist_layout = ((LinearLayout) findViewById(R.id.regist_layout));
		registBt.setOnClickListener(this);
		getAuthCodeTV.setOnClickListener(this);

		// 60000 ms total with 1000 ms ticks gives a 60-second lockout with the label updated each
		// second.
		time = new TimeCount(60000, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.regist_getauth_code:
			if (!TextUtil.checkPhoneNum(registPhone.getText().toString())) {
				ToastFactory.showToast(getApplicationContext(), "请输入合法手机号");
			} else {
				// The app-id model is sent as Base64 of its JSON in the detail query parameter.
				// The response arrives in the CodePubKeyResponseBean handler.
				Gson gson = new Gson();
				String json = gson.toJson(new AppIdModel());
				json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
				mHttpExecutor.executeGetRequest(APIProtocol.TIJ_PUBKEY_URL + "?detail=" + json,
						CodePubKeyResponseBean.class, this, null);

			}
			break;
		case R.id.regist_bt:

			// Checks run in order and only the first failure is shown. The two password fields are
			// compared after trimming.
			if (!TextUtil.checkPhoneNum(registPhone.getText().toString().trim())) {
				ToastFactory.showToast(getApplicationContext(), "请输入合法手机号");
			} else if (TextUtils.isEmpty(registCode.getText().toString())) {
				ToastFactory.showToast(getApplicationContext(), "验证码不能为空");
			} else if (TextUtils.isEmpty(registPwd.getText().toString().trim())) {
				ToastFactory.showToast(getApplicationContext(), "密码不能为空");
			} else if (!registPwd.getText().toString().trim().equals(registPwdNew.getText().toString().trim())) {
				ToastFactory.showToast(getApplicationContext(), "密码不一致");
			}

			else {
				// Only the phone and code are sent at this step. The password travels later,
				// encrypted, after validation succeeds and a key is fetched.
				CodeCheckRequestBean bean = new CodeCheckRequestBean();
				bean.mobile = registPhone.getText().toString();
				bean.val = registCode.getText().toString();
				mHttpExecutor.executePostRequest(APIProtocol.DX_VAL_VALIDATE_URL, bean, NewBaseResponseBean.class,
						this, null);
			}

			break;

		}
	}

	public void onEventMainThread(PubKeyResponseBean event) {

		if (event.requestParams.posterClass == this.getClass()) {

			String pubkey = event.data;

			JsonObject json = new JsonObject();
			// Plain payload before encryption, for example {"pwd":"abc123","sn":"<device id>"}.
			json.addProperty("pwd", registPwd.getText().toString().trim());
			json.addProperty("sn", String.valueOf(VisitApp.mDeviceId));
			String s = json.toString();

			try {
				RSATool tool = RSAToolFactory.getRSATool();
				// Writes a local key pair into the app files directory, but the encryption below
				// uses the server key parsed from pubkey.
				tool.generateKeyPair(new File(getFilesDir(), "public_moa.pem"),
						new File(getFilesDir(), "private_moa.pem"));
				RSAKey anotherPublicKey = tool.loadPublicKey(pubkey);
				byte[] encryptData = tool.encryptWithKey(s.getBytes(), anotherPublicKey);
				// The RSA ciphertext is Base64-encoded into a string for the request body.
				String encrypted = new String(org.bouncycastle.util.encoders.Base64.encode(encryptData));

				PwdResetRequestBean requestBean = new PwdResetRequestBean();
				requestBean.mobile = registPhone.getText().toString().trim();
				requestBean.pwd = encrypted;
				mHttpExecutor.executePostRequest(APIProtocol.PWD_RESET, requestBean, NewBaseResponseBean.class, this, null);
			} catch (Exception e) {
				ToastFactory.showToast(getApplicationContext(), "密码重置失败");
			}
		}
	}

	public void onEventMainThread(NewBaseResponseBean event) {

		// One handler serves the send, validate and reset requests, so it branches on the URL the
		// response came from. A non-zero status shows nothing.
		if (event.requestParams.posterClass == this.getClass()) {
			if (event != null && event.status == 0) {
				if (event.requestParams.url.equals(APIProtocol.PWD_RESET)
						|| event.requestParams.url.equals(APIProtocol.RESET_PWD_DOC_URL)) {
					finish();
					ToastFactory.showToast(this, "密码重置成功");
				}
				if (event.requestParams.url.equals(APIProtocol.DX_VAL_SEND_URL)) {
					ToastFactory.showToast(getApplicationContext(), "验证码已经发送");
					// The lockout starts only once the server confirms the code was sent, not when
					// the link is tapped.
					time.start();

				}

				if (event.requestParams.url.equals(APIProtocol.DX_VAL_VALIDATE_URL)) {

					// A valid code triggers the public-key fetch, and the flow continues in the
					// PubKeyResponseBean handler.
					mHttpExecutor.executeGetRequest(APIProtocol.GET_PUB_KEY, PubKeyResponseBean.class, this, null);

				}

			}
		}
	}

	/**
	 * Disables the get-code link on each tick and restores its text and clickability when time
	 * runs out.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getAuthCodeTV.setText("获取验证码");
			getAuthCodeTV.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			getAuthCodeTV.setClickable(false);
			// Integer division shows whole seconds. For example, 42500 ms remaining shows "42秒".
			getAuthCodeTV.setText(millisUntilFinished / 1000 + "秒");

		}
	}

	public void onEventMainThread(CodePubKeyResponseBean event) {
		if (event.requestParams.posterClass == this.getClass()) {
			// 把pubkey做转换
			String pubkey = event.data;
			if (TextUtils.isEmpty(pubkey))
				return;
			// Normalizes the received key text: CRLF line endings become LF, and the markers "[a]"
			// and "[A]" become "z" and "Z".
			final String pubkey1 = pubkey.replace("\r\n", "\n").replace("[a]", "z").replace("[A]", "Z");
			if (TextUtils.isEmpty(pubkey1))
				return;
			// The dialog is closed by whichever Runnable the worker posts, on success or on
			// failure.
			showLoadingDialog();

			String platform = "";
			// The switch value is the constant 0, so platform is set to "ZB_TT_PAT".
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
			// ts is the current time in milliseconds, so each request's plaintext differs even for
			// the same phone.
			final String s = String.format("{\"platform\":\"%s\",\"mobile\":\"%s\",\"ts\":\"%d\"}", platform,
					registPhone.getText().toString(), System.currentTimeMillis());
			// 使用公钥加密

			try {
				// Key handling and encryption run on a separate thread. Only the dialog, toast and
				// request calls are posted back through mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {

						RSATool tool = RSAToolFactory.getRSATool();

						try {
							tool.generateKeyPair(new File(getFilesDir(), "public_moa.pem"),
									new File(getFilesDir(), "private_moa.pem"));

							RSAKey anotherPublicKey = tool.loadPublicKey(pubkey1);
							byte[] encryptData = tool.encryptWithKey(s.getBytes(), anotherPublicKey);
							final String encrypted = new String(org.bouncycastle.util.encoders.Base64
									.encode(encryptData));
							final GetCodeRequestBean requestBean = new GetCodeRequestBean();
							requestBean.detail = encrypted;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									closeLoadingDialog();
									// Sent from the UI thread. Its success arrives in the
									// NewBaseResponseBean handler, which starts the countdown.
									mHttpExecutor.executePostRequest(APIProtocol.DX_VAL_SEND_URL, requestBean,
											NewBaseResponseBean.class, PasswordResetActivity.this, null);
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
