/*
 * Shows a checkout screen for the video passed in the launching intent, creates an order for it,
 * then hands the order to the Alipay SDK. A tap on the submit button disables the button and runs
 * submitOrder on an AbTask. Its get step posts the user id, the video id and the total held in
 * txt_price_result's tag, and stores the returned order id in orderId. Its update step re-enables
 * the button and calls pay only when the order was created. pay signs the order string, runs
 * PayTask on its own thread, and posts the raw result to mHandler, which opens HaveBuyActivity or
 * ObligationActivity and finishes.
 */
package com.talraro.huixue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.alipay.sdk.app.PayTask;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.AlipayUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.Result;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付页面
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "video" intent extra in initData; its title, price and id feed both the order
	 * request and the Alipay order string.
	 */
	private VideoEntity video;
	private UserInfoEntity userInfo;

	private ImageView image_menu_back;
	private TextView text_menu_title;
	private TextView text_videoname;
	private TextView text_teacher;
	private TextView text_periodnum;
	private TextView txt_price;
	private TextView txt_price_discount;
	private TextView txt_price_result;
	private TextView btn_submit;

	/**
	 * Written on the AbTask worker thread and read later by pay; it stays null until a submit
	 * returns ret 0.
	 */
	private String orderId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		initView();
		initData();
		RelicApplication.getInstance().addActivity(this);
	}

	/** 启动支付页面 */
	public static void startAction(Activity activity, VideoEntity video) {
		// The video goes under the "video" key that initData reads back; it must not be null,
		// since initData dereferences it without a check.
		Intent intent = new Intent();
		intent.putExtra("video", video);
		IntentUtil.start_activity_Left(activity, PaymentActivity.class, intent);
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		text_videoname = (TextView) findViewById(R.id.text_videoname);
		text_teacher = (TextView) findViewById(R.id.text_teacher);
		text_periodnum = (TextView) findViewById(R.id.text_periodnum);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_price_discount = (TextView) findViewById(R.id.txt_price_discount);
		txt_price_result = (TextView) findViewById(R.id.txt_price_result);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		image_menu_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		video = (VideoEntity) getIntent().getSerializableExtra("video");
		userInfo = SharedPreferencesUtils.getUserInfo(PaymentActivity.this);
		text_menu_title.setText("支付收银台");
		text_videoname.setText(video.getTitle());
		text_teacher.setText("授课：" + video.getTeacher());
		text_periodnum.setText("课时：" + video.getPeriod());
		// The price is parsed as a float and printed with no decimals, so 99.4 shows as "￥99"; the
		// discount is fixed at ￥0, so the total always equals the price.
		txt_price.setText(String.format("￥%.0f", Float.valueOf(video.getPrice())));
		txt_price_discount.setText(String.format("￥0"));
		txt_price_result.setText(String.format("￥%.0f", Float.valueOf(video.getPrice())));
		// The tag holds the numeric total that submitOrder sends as the amount, via its toString,
		// so a price of 99 is sent as "99.0".
		txt_price_result.setTag(Float.valueOf(video.getPrice()));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v == btn_submit) {
			// Disabling the button before the task starts keeps a second tap from submitting a
			// duplicate order while the request is in flight.
			btn_submit.setEnabled(false);
			btn_submit.setText(R.string.submit_loading);
			submitOrder();
		}
	}

	private void submitOrder() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			
			// 2040 marks a created order and 2030 every failure: a blank reply, a nonzero ret, or
			// unparsable JSON; if get ends without setting a code it stays 0, and update then only
			// re-enables the button.
			private int resultCode = 0;
			
			@Override
			public void get() {
				// Runs off the UI thread and depends on the tag set in initData being present.
				String result = DataRequest.submitOrder(userInfo.getUid(), video.getId(), txt_price_result.getTag().toString());
				if (StringUtil.isBlank(result)) {
					resultCode = 2030;
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					if (object.optInt("ret") == 0) {
						// A ret of 0 with no orderInfo object throws a NullPointerException here,
						// which the catch below turns into 2030.
						orderId = object.optJSONObject("orderInfo").optString("order_id");
						resultCode = 2040;
					} else {
						resultCode = 2030;
					}
				} catch (Exception ex) {
					resultCode = 2030;
				}
			}
			
			@Override
			public void update() {
				// Runs after get; the button comes back enabled either way, showing retry text on
				// failure or confirm-pay text just before pay starts.
				btn_submit.setEnabled(true);
				if (resultCode == 2030) {
					btn_submit.setText(R.string.oper_retry);
				} else if (resultCode == 2040) {
					btn_submit.setText(R.string.confirm_pay);
					pay();
				}
			}
			
		});
		mAbTask.execute(item);
	}

	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// msg.obj is the raw string returned by PayTask.pay; Result extracts resultStatus
				// from it.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					LogUtil.error("PaymentActivity", "支付成功");
					IntentUtil.start_activity_Left(PaymentActivity.this, HaveBuyActivity.class);
					finish();
				} else {
					// "8000" keeps the activity open with only a toast; any status other than
					// "9000" or "8000" is treated as failure and leaves for ObligationActivity.
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.showToast(PaymentActivity.this, "支付结果确认中");
					} else {
						LogUtil.error("PaymentActivity", "支付失败");
						IntentUtil.start_activity_Left(PaymentActivity.this, ObligationActivity.class);
						finish();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付业务
	 */
	private void pay() {
		// The video title is used as both subject and body, and the amount comes from the video
		// entity rather than from the displayed total.
		String orderInfo = AlipayUtil.getOrderInfo(orderId, video.getTitle(), video.getTitle(), String.valueOf(video.getPrice()));
		String sign = AlipayUtil.sign(orderInfo);
		try {
			// The signature is URL-encoded before being quoted into payInfo; if UTF-8 were
			// unsupported, the raw signature would be kept.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// payInfo has the form orderInfo&sign="<encoded signature>"&<sign type string>.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread;
				// mHandler was created on the UI thread, so the result is handled there.
				PayTask alipay = new PayTask(PaymentActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
