/*
 * Shows a gift passed in as a map (name, info, price, giftpic, id), pre-fills the phone of the
 * saved user and sends an exchange request with the four address fields. isExchange and the button
 * text mark a running request, so taps are ignored until update restores them. On ret 0 the gift's
 * price is also taken off the saved user before the screen closes.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼品兑换: the gift, the delivery address and the exchange button. The server takes the gift's
 * price off the balance; the app then takes it off the saved user too.
 */
public class ExchangeActivity extends Activity implements View.OnClickListener {

	private Map<String, String> gift;
	private UserInfoEntity userInfo;
	private EditText edt_addressee, edt_phone, edt_addr, edt_zip_code;
	private TextView btn_exchange;
	private boolean isExchange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		// The map arrives through the "gift" extra that startAction writes as a HashMap.
		gift = (Map<String, String>) getIntent().getSerializableExtra("gift");
		userInfo = SharedPreferencesUtils.getUserInfo(this);

		((TextView) findViewById(R.id.text_menu_title)).setText(R.string.prize_exchange);
		findViewById(R.id.image_menu_back).setOnClickListener(this);
		((TextView) findViewById(R.id.text_gift_name)).setText(gift.get("name"));
		((TextView) findViewById(R.id.text_gift_info)).setText(gift.get("info") + "  "
				+ getString(R.string.integral_exchange, gift.get("price")));
		// Without a picture URL the image view keeps its layout default.
		if (!StringUtil.isBlank(gift.get("giftpic"))) {
			ImageLoader.getInstance().displayImage(gift.get("giftpic"),
					(ImageView) findViewById(R.id.image_gift), DisplayImageOptionsUtil.getCommonOptions());
		}
		edt_addressee = (EditText) findViewById(R.id.edt_addressee);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_addr = (EditText) findViewById(R.id.edt_addr);
		edt_zip_code = (EditText) findViewById(R.id.edt_zip_code);
		btn_exchange = (TextView) findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(this);
		if (userInfo != null) {
			edt_phone.setText(userInfo.getMobile());
		}
		RelicApplication.getInstance().addActivity(this);
	}

	public static void startAction(Activity activity, Map<String, String> gift) {
		Intent intent = new Intent();
		// Wrapped in a HashMap because putExtra needs a Serializable and the caller's Map type
		// need not be one.
		intent.putExtra("gift", new HashMap<String, String>(gift));
		IntentUtil.start_activity_Left(activity, ExchangeActivity.class, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		// Compared by id because the back view is not kept in a field.
		if (v.getId() == R.id.image_menu_back) {
			onBackPressed();
		} else if (v == btn_exchange && !isExchange) {
			exchangeTask();
		}
	}

	private void exchangeTask() {
		// Field values are read before the task starts and sent as they are, empty or not.
		final String addressee = edt_addressee.getText().toString().trim();
		final String phone = edt_phone.getText().toString().trim();
		final String address = edt_addr.getText().toString().trim();
		final String zipcode = edt_zip_code.getText().toString().trim();
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private String result;

			@Override
			public void get() {
				result = DataRequest.exchangeGift(userInfo.getUid(), gift.get("id"), addressee, phone,
						address, zipcode);
			}

			@Override
			public void update() {
				isExchange = false;
				btn_exchange.setText(R.string.exchange);
				JSONObject object = null;
				try {
					// A null or non-JSON result throws here and is reported as no network; this is
					// the only place an empty answer is handled.
					object = new JSONObject(result);
				} catch (Exception e) {
					ToastUtil.showToast(ExchangeActivity.this, R.string.loading_no_network);
					return;
				}
				// A missing ret defaults to -1, so only an explicit 0 counts as success.
				if (object.optInt("ret", -1) == 0) {
					// For a price of "300" this passes 300, so the user saved in preferences
					// mirrors the server's deduction.
					SharedPreferencesUtils.changeUserGold(ExchangeActivity.this, 0,
							Integer.parseInt(gift.get("price")));
					ToastUtil.showToast(ExchangeActivity.this, R.string.exchange_ok);
					onBackPressed();
				} else {
					ToastUtil.showToast(ExchangeActivity.this, object.optString("msg"));
				}
			}
		});
		mAbTask.execute(item);
		// Set after execute; update resets both the flag and the button text.
		isExchange = true;
		btn_exchange.setText(R.string.exchange_loading);
	}
}
