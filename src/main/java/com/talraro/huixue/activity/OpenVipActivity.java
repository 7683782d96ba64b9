/*
 * Lets the user pick a VIP term of 1, 3, 6 or 12 months, creates an order for it on the server and
 * then pays for it through the Alipay SDK. The chosen term lives in indexMonth. The background
 * step of submitOrder stores the returned order id in orderId, and its UI step calls pay(). pay()
 * signs the order text, runs the blocking PayTask on a new thread and posts the result string to
 * mHandler on the main thread. Payment success opens the purchased list, a pending status only
 * shows a toast, and any other status sends the user to the unpaid-order list.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.alipay.sdk.app.PayTask;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;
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
 * 开通VIP
 */
public class OpenVipActivity extends Activity implements View.OnClickListener {

	private TextView text_menu_title;

	/**
	 * The four checkboxes act as one radio group: onClick checks exactly one of them and keeps
	 * indexMonth in step with it.
	 */
	private CheckBox CheckBox1;
	private CheckBox CheckBox3;
	private CheckBox CheckBox6;
	private CheckBox CheckBox12;
	private TextView btn_submit;

	private UserInfoEntity userInfo;

	/**
	 * Term in months. It starts at 1 to match the checkbox checked in initView, and it feeds the
	 * order request, the price lookup and the subject text.
	 */
	private int indexMonth = 1;
	/**
	 * Server order id from the last successful submit; pay() builds the Alipay order around it.
	 */
	private String orderId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openvip);

		initView();
		initData();

		RelicApplication.getInstance().addActivity(this);
	}

	public static void startAction(Activity activity) {
		IntentUtil.start_activity_Left(activity, OpenVipActivity.class);
	}

	private void initView() {
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		CheckBox1 = (CheckBox) findViewById(R.id.checkbox_1);
		CheckBox3 = (CheckBox) findViewById(R.id.checkbox_3);
		CheckBox6 = (CheckBox) findViewById(R.id.checkbox_6);
		CheckBox12 = (CheckBox) findViewById(R.id.checkbox_12);
		btn_submit = (TextView) findViewById(R.id.btn_submit);

		// 默认选中一个月
		CheckBox1.setChecked(true);

		TextView txt_old_price_1 = (TextView) findViewById(R.id.txt_old_price_1);
		TextView txt_old_price_3 = (TextView) findViewById(R.id.txt_old_price_3);
		TextView txt_old_price_6 = (TextView) findViewById(R.id.txt_old_price_6);
		TextView txt_old_price_12 = (TextView) findViewById(R.id.txt_old_price_12);
		txt_old_price_1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		txt_old_price_3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		txt_old_price_6.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		txt_old_price_12.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线

		findViewById(R.id.image_menu_back).setOnClickListener(this);
		findViewById(R.id.rl_vip_1).setOnClickListener(this);
		findViewById(R.id.rl_vip_3).setOnClickListener(this);
		findViewById(R.id.rl_vip_6).setOnClickListener(this);
		findViewById(R.id.rl_vip_12).setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		userInfo = SharedPreferencesUtils.getUserInfo(this);
		// The title depends on whether the user already holds VIP: a renew wording versus an open
		// wording.
		if (userInfo.IsOpenVip()) {
			text_menu_title.setText(R.string.vip_keep);
		} else {
			text_menu_title.setText(R.string.vip_open);
		}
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
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_menu_back) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.rl_vip_1) {
			indexMonth = 1;
			CheckBox1.setChecked(true);
			CheckBox3.setChecked(false);
			CheckBox6.setChecked(false);
			CheckBox12.setChecked(false);
		} else if (v.getId() == R.id.rl_vip_3) {
			indexMonth = 3;
			CheckBox1.setChecked(false);
			CheckBox3.setChecked(true);
			CheckBox6.setChecked(false);
			CheckBox12.setChecked(false);
		} else if (v.getId() == R.id.rl_vip_6) {
			indexMonth = 6;
			CheckBox1.setChecked(false);
			CheckBox3.setChecked(false);
			CheckBox6.setChecked(true);
			CheckBox12.setChecked(false);
		} else if (v.getId() == R.id.rl_vip_12) {
			indexMonth = 12;
			CheckBox1.setChecked(false);
			CheckBox3.setChecked(false);
			CheckBox6.setChecked(false);
			CheckBox12.setChecked(true);
		} else if (v.getId() == R.id.btn_submit) {
			// The button stays disabled until the request's update() runs, so repeated taps cannot
			// start several submits at once.
			btn_submit.setEnabled(false);
			btn_submit.setText(R.string.submit_loading);
			submitOrder();
		}
	}

	private void submitOrder() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int resultCode = 0;

			@Override
			public void get() {
				String result = DataRequest.submitVipOrder(userInfo.getUid(),
						indexMonth);
				if (StringUtil.isBlank(result)) {
					// 2030 and 2040 are this listener's own failure and success codes. A blank
					// reply, a non-zero ret, unparsable JSON or a reply without orderInfo all end
					// as 2030; in the last case the null lookup throws into the catch.
					resultCode = 2030;
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (object.optInt("ret") == 0) {
							orderId = object.optJSONObject("orderInfo").optString(
									"order_id");
							resultCode = 2040;
						} else {
							resultCode = 2030;
						}
					} catch (Exception e) {
						resultCode = 2030;
					}
				}
			}

			@Override
			public void update() {
				// The button is re-enabled on both outcomes. After success the label becomes the
				// pay prompt, and a later tap runs submitOrder again for a fresh order.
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

	/**
	 * 支付
	 */
	private void pay() {

		// Subject and price are both derived from indexMonth, so the amount charged matches the
		// term shown. orderId must already be set by submitOrder.
		String subject = getString(R.string.vip_open_content, indexMonth);
		String price = AlipayUtil.getVipPrice(indexMonth);
		// 订单
		String orderInfo = AlipayUtil.getOrderInfo(orderId, subject, subject,
				price);

		// 对订单签名
		String sign = AlipayUtil.sign(orderInfo);
		try {
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 拼接签名后的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AlipayUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OpenVipActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// PayTask.pay blocks until the SDK returns, hence the separate thread. This
				// Message carries the raw result back to mHandler.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created on the main thread as a field initialiser, so handleMessage runs there and may
	 * update views and start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// "9000" 代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					LogUtil.error("PaymentActivity", "支付成功");
					IntentUtil.start_activity_Left(OpenVipActivity.this,
							HaveBuyActivity.class);
					OpenVipActivity.this.finish();
				} else {
					// "8000" 代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.showToast(OpenVipActivity.this, "支付结果确认中");
					} else {
						// 其他值视为支付失败，转到待付款页面
						LogUtil.error("PaymentActivity", "支付失败");
						IntentUtil.start_activity_Left(OpenVipActivity.this,
								ObligationActivity.class);
						OpenVipActivity.this.finish();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
