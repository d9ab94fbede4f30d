/*
 * Runs a paid image-text consultation checkout through the Alipay SDK. onCreate requests the
 * doctor's service details, and that reply fills the header, tips and price, arms the pay button
 * and asks for usable coupons. A pay click requests an order id, the order reply requests the pay
 * configuration, and the configuration reply calls pay with price minus coupon. pay signs the
 * order string, runs PayTask on a worker thread and hands the result to mHandler, which on success
 * opens chat or the service list and finishes. Server replies are accepted only when their
 * posterClass is this activity.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.CouponListResponseBean;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.DoctorPayResponseBean;
import com.rennevan.visit.http.responseBean.DoctorZxPayResponseBean;
import com.rennevan.visit.http.responseBean.PayConfigResponseBean;
import com.rennevan.visit.pay.PayResult;
import com.rennevan.visit.pay.SignUtils;
import com.rennevan.visit.protocol.APIProtocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 支付宝支付
 */
public class PayTestActivity1 extends BaseActivity {
	private Button pay;
	private int sid;
	private String docuid;
	/**
	 * Discount subtracted at payment time; it stays 0 unless a coupon event arrives, so with no
	 * coupon the full price is charged.
	 */
	private float coupon = 0;
	private float price;
	/**
	 * Order id from the order reply; the request chain sets it before the configuration reply
	 * calls pay.
	 */
	private String oid;
	/**
	 * When true and no profile extra was given, a successful payment only finishes instead of
	 * opening the service list.
	 */
	private boolean from_list;
	//医生信息
	private ImageView iv_headview;
	private TextView tv_name;
	private TextView tv_position;
	private TextView tv_job;
	
	private TextView info_coupon_tv;
	private View info_coupon_layout;

	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Optional profile extra; when present, a successful payment opens the chat screen with it.
	 */
	private CurrentServiceListInternalResponseBean toProfile;
	
	/**
	 * Built on the main thread, so results sent from the worker threads in pay and check are
	 * handled on the UI thread, where toasts and navigation are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					
					// A passed profile takes priority; otherwise the service list opens only when
					// the screen was not reached from that list, and every success path finishes.
					if (toProfile != null){
						Intent intent = new Intent(PayTestActivity1.this, NewPrivateMessageChatUI.class);
						intent.putExtra("profile", toProfile);
						startActivity(intent);
					}else{
						if (!from_list){
							Intent intent = new Intent(PayTestActivity1.this,
									CurrentServiceListActivity.class);
							startActivity(intent);
						}
					}
					
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Shows the boolean from checkAccountIfExist, e.g. 检查结果为：true.
			case SDK_CHECK_FLAG:
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main1, "图文咨询");
		// Extras are read before any request; sid defaults to -1 and from_list to false when
		// absent.
		toProfile = (CurrentServiceListInternalResponseBean) getIntent().getSerializableExtra("profile");
		mContext = this;
		sid = getIntent().getIntExtra("sid", -1);
		docuid = getIntent().getStringExtra("docuid");
		from_list = getIntent().getBooleanExtra("from_list", false);

		pay = (Button) findViewById(R.id.pay);

		// 医生信息
		iv_headview = (ImageView) findViewById(R.id.iv_headview);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_job = (TextView) findViewById(R.id.tv_job);

		// 优惠券
		info_coupon_tv = (TextView) findViewById(R.id.info_coupon_tv);
		info_coupon_layout = findViewById(R.id.info_coupon_layout);
		
		
		// 获取医生信息
		mHttpExecutor.executeGetRequest(APIProtocol.FAMOUS_SIGNAL_SERVICE_SIGNAL + "?docuid=" + docuid
				+ "&sid=" + sid, DoctorZxPayResponseBean.class, this, null);
	}

	public void onEventMainThread(final DoctorZxPayResponseBean event) {
		// Requires status 0 and non-null data; otherwise nothing on screen changes and the pay
		// button gets no listener.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data != null) {
					// 注意事项
					List<DoctorZxPayResponseBean.DoctorZxPayInternalResponseBean2> sdetails = event.data.sdetails;
					if (sdetails != null && !sdetails.isEmpty()){
						// Numbers each notice and ends each with a newline, e.g. notices A and B
						// give 1、A\n2、B\n; the substring then drops the last newline to leave
						// 1、A\n2、B.
						int i = 0;
						StringBuilder sBuilder = new StringBuilder();
						for (DoctorZxPayResponseBean.DoctorZxPayInternalResponseBean2 d : sdetails) {
							i++;
							sBuilder.append(i).append("、").append(d.sannouce).append("\n");
						}
						String string = sBuilder.toString();
						string = string.substring(0, string.lastIndexOf("\n"));
						TextView textView = (TextView) findViewById(R.id.tv_tips);
						textView.setText(string);
					}
					
					// 医生信息
					StringBuilder builder = new StringBuilder();
					// The avatar URL asks for a 200 by 200 image of docrealpath:
					// MAP_URL?id=<path>&s=0&w=200&h=200.
					builder.append(APIProtocol.MAP_URL).append("?id")
							.append("=").append(event.data.docrealpath)
							.append("&s=0").append("&w=").append(200)
							.append("&h=").append(200);
					VisitApp.getInstance().getFinalBitmap().display(iv_headview,builder.toString(), new BitmapDisplayConfig());
					
					tv_name.setText(event.data.docname);
					tv_position.setText(event.data.stype.descs);
					tv_job.setText(event.data.price + "元／次");
					
					pay.setText(event.data.price + "元  确认支付");
					
					// Each click starts a new order request with the doctor as seller and the
					// logged-in user as buyer; payment continues in the DoctorPayResponseBean
					// handler.
					pay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mHttpExecutor.executeGetRequest(APIProtocol.ALIPAY_ORDER_PT + "?seller=" + event.data.docuid
									+ "&buyer=" + VisitApp.getUserInfo().getUid(),
									DoctorPayResponseBean.class, PayTestActivity1.this, null);
						}
					});
					
					// Kept for the coupon query, the coupon list screen and the final charge.
					price = event.data.price;
					
					// 获取优惠券
					ConfigOption configOption = new ConfigOption();
					// Error tips are turned off for this lookup, so a failed coupon query leaves
					// the full price shown without a message.
					configOption.showErrorTip = false;
					mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_AVALIBLE_TLQ_URL + "?ptmoney=" + price,
							CouponListResponseBean.class, this, configOption);
				}
			}
		}
	}
	
	/**
	 * Applies a chosen coupon. Unlike the other handlers it has no posterClass check, so any such
	 * event delivered here replaces coupon and relabels the button; e.g. price 30 and cmoney 5
	 * show 25.0元  确认支付, because price - coupon is computed before the text is joined.
	 */
	public void onEventMainThread(CouponListResponseBean.CouponListInternalResponseBean event) {
		if (event != null) {
			coupon = event.cmoney;
			info_coupon_tv.setText("您将要使用" + coupon + "元" + event.cname);
			pay.setText(price - coupon + "元  确认支付");
		}
	}
	
	public void onEventMainThread(CouponListResponseBean event) {
		// Handles only this activity's coupon query; with at least one coupon the count is shown
		// and the row opens CouponsAvailableListActivity with the current price, while an empty
		// list leaves the row without a click action.
		if (event == null || event.requestParams.posterClass != getClass())
			return;

		if (event.status == 0) {
			List<CouponListResponseBean.CouponListInternalResponseBean> data = event.data;
			if (data != null && !data.isEmpty()) {
				info_coupon_tv.setText("您有" + data.size() + "张可用优惠券");
				info_coupon_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PayTestActivity1.this, CouponsAvailableListActivity.class);
						intent.putExtra("price", price);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	public void onEventMainThread(DoctorPayResponseBean event) {
		// The reply's data string is the order id; it is stored in oid, then the pay configuration
		// is requested. A failed or empty reply ends the chain with no message.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.data != null) {
				oid = event.data;
				mHttpExecutor.executeGetRequest(APIProtocol.ALIPAY_CONFIG_URL, 
						PayConfigResponseBean.class, PayTestActivity1.this, null);
			}
		}
	}
	
	public void onEventMainThread(final PayConfigResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data != null) {
					// 通知地址前拼接服务器地址
					event.data.notifyurl = APIProtocol.TEST_SERVER + event.data.notifyurl;
					
					// Charges price minus coupon as they stand when this reply arrives, so a
					// coupon picked after the click but before this reply still applies.
					pay(price - coupon, event.data.partner, event.data.seller, oid, event.data.notifyurl,
							event.data.service, event.data.itbpay, event.data.showurl, event.data.privatekey);
				}
			}
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(float price, String partner, String seller, String oid, String notifyurl,
			String service, String itbpay, String showurl, String key) {
		// Builds the unsigned key="value" string and signs exactly that string; sign and sign_type
		// are appended only after signing.
		String orderInfo = getOrderInfo(price, partner, seller, oid, notifyurl, service,
				itbpay, showurl);

		// 对订单做RSA 签名
		String sign = sign(orderInfo, key);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign+ "\"&" + getSignType();

		// PayTask.pay returns only when the Alipay flow ends, so it runs on a new thread and its
		// result string reaches mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayTestActivity1.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// Same pattern as pay: the account check runs off the main thread and its boolean goes to
		// mHandler as SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayTestActivity1.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Runs on the calling thread and shows the SDK version string as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}


	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(float price, String partner, String seller, String oid,
			String notifyurl, String service, String itbpay, String showurl) {

		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";

		// 收款支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + oid + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + "图文咨询" + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + "图文咨询服务" + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyurl + "\"";

		// 服务接口名称
		orderInfo += "&service=" + "\"" + service + "\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=" + "\"" + itbpay + "\"";
		
		// 支付成功后同步页面路径
		orderInfo += "&return_url=" + "\"" + showurl + "\"";

		// Each value is wrapped in double quotes and joined with &; price comes from
		// float-to-string, e.g. 25.0 gives total_fee="25.0", while subject, body, payment_type and
		// _input_charset are fixed.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The key is the 10-character MMddHHmmss time followed by the decimal text of a random
		// int, which may begin with a minus sign, cut to its first 15 characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content, String key) {
		// Hands RSA signing of content with key to SignUtils.
		return SignUtils.sign(content, key);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature, so it is not part of the signed content.
		return "sign_type=\"RSA\"";
	}
}
