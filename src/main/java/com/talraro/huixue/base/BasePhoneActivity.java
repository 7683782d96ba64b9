/*
 * Drives the phone verification flow for subclasses. getCode checks str_phone and requests an SMS
 * code on an AbTask; on success it starts a one-second countdown that keeps btn_getcode disabled.
 * AuthCode then submits str_phone and str_code through LoginActivity.saveUserTask. Subclasses must
 * assign btn_getcode, timehandler, timerunnable, action and the input strings before calling
 * either method. Only TimeRunnable decrements the shared seconds counter.
 */
package com.talraro.huixue.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * The SMS code flow shared by register and phone bind: getCode asks the server for a code and
 * counts 60 seconds down on btn_getcode; AuthCode sends phone and code with action "phoneauth",
 * registering (with str_passwd) when str_uid is not set and binding the phone to str_uid when it is.
 */
public class BasePhoneActivity extends Activity {
	private static final int COUNTDOWN = 60;

	protected TimeHandler timehandler;
	protected TimeRunnable timerunnable;
	protected Button btn_getcode;
	protected String str_phone, str_code, str_passwd, action;
	protected LoadDialog dialog;
	protected UserInfoEntity userInfo;
	protected String str_uid;
	private int seconds;

	/**
	 * Bound to the main looper, so ticks posted through it change btn_getcode on the UI thread.
	 */
	public class TimeHandler extends Handler {
		public TimeHandler() {
			super(Looper.getMainLooper());
		}
	}

	/** One tick of the countdown on btn_getcode; re-enables the button at 0. */
	public class TimeRunnable implements Runnable {
		@Override
		public void run() {
			// getCode sets seconds to COUNTDOWN before the first post, so the button shows 60, 59
			// … 1 one second apart and is reset on the tick after 1.
			if (seconds > 0) {
				btn_getcode.setText(seconds + "秒后重新获取");
				seconds--;
				timehandler.postDelayed(this, 1000);
			} else {
				btn_getcode.setText("获取验证码");
				btn_getcode.setEnabled(true);
			}
		}
	}

	/** Checks str_phone, asks for an SMS code (LoadDialog on anchorLayoutId), then starts the countdown. */
	protected void getCode(int anchorLayoutId) {
		if (!HttpCommon.hasText(str_phone)) {
			HttpCommon.showMessage(this, "请输入手机号码");
			return;
		}
		if (!HttpCommon.isMobileNO(str_phone)) {
			HttpCommon.showMessage(this, "请输入正确有效的手机号码");
			return;
		}
		closeInput();
		// Disabled before the request so repeated taps send no second request; every failure
		// branch in update enables it again.
		btn_getcode.setEnabled(false);
		dialog = new LoadDialog(this, "正在获取验证码", anchorLayoutId);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// -100 stays when the reply is blank or parsing throws, and update reports that as no
			// network rather than a server message.
			private int result_code = -100;
			private String result_msg;

			@Override
			public void get() {
				try {
					String result = DataRequest.getCode(str_phone);
					if (HttpCommon.hasText(result)) {
						JSONObject object = new JSONObject(result);
						result_code = object.optInt("ret");
						result_msg = object.optString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				dialog.dismiss();
				if (result_code == 0) {
					HttpCommon.showMessage(getApplicationContext(), "验证码已发送到您手机");
					// The counter restarts on each successful send, and the first tick runs at
					// once.
					seconds = COUNTDOWN;
					timehandler.post(timerunnable);
				} else {
					btn_getcode.setEnabled(true);
					if (result_code == -100) {
						HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
					} else {
						HttpCommon.showMessage(getApplicationContext(), result_msg);
					}
				}
			}
		});
		mAbTask.execute(item);
	}

	public void closeInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Registers (no str_uid) or binds (str_uid set) with the code; saves the returned user and finishes. */
	protected void AuthCode() {
		// A non-blank str_uid selects binding, so only that uid is sent and the password is left
		// out; otherwise only str_passwd is sent.
		final boolean bind = HttpCommon.hasText(str_uid);
		LoginActivity.saveUserTask(this, dialog, new Callable<String>() {
			@Override
			public String call() {
				return DataRequest.phoneAuth(action, str_phone, str_code, bind ? null : str_passwd, bind ? str_uid : null);
			}
		}, bind ? "手机绑定成功" : "注册成功");
	}

	@Override
	protected void onDestroy() {
		if (timehandler != null) {
			// Removes a pending tick so TimeRunnable never runs against the button of a destroyed
			// activity.
			timehandler.removeCallbacks(timerunnable);
		}
		super.onDestroy();
	}
}
