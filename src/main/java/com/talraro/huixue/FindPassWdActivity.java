/*
 * Lets a user start a password reset by entering a phone number or email address, which onClick
 * classifies and sends down one of two background request chains. For phones, checkPhoneTask asks
 * the server whether the number is registered and, only when it is, chains into getCodeTask. For
 * emails, sendCodeToEmailTask issues and sends a code in one background step. The three tasks
 * share str_body, the LoadDialog in dialog and the disabled commit button. On success the entered
 * value and its type are passed to ResetPassWdActivity and this screen finishes.
 */
package com.talraro.huixue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.view.EditTextWithDel;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FindPassWdActivity extends Activity implements View.OnClickListener {
	// 控件
	private ImageView image_menu_back;
	private TextView text_menu_title;
	private EditTextWithDel edit_body;
	private Button btn_commit;

	/**
	 * Sent as the "type" extra to ResetPassWdActivity so it can tell whether "body" holds a phone
	 * number or an email.
	 */
	private static final int type_phone = 10;
	private static final int type_email = 11;
	/**
	 * Raw text captured at the last commit and read later by the background tasks, which is why
	 * the commit button stays disabled while a request is running.
	 */
	private String str_body;
	private int type = type_phone;
	private LoadDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpasswd);
		initView();
		initData();
		RelicApplication.getInstance().addActivity(this);
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		edit_body = (EditTextWithDel) findViewById(R.id.edit_body);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		image_menu_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	private void initData() {
		text_menu_title.setText("找回密码");
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (v == btn_commit) {
			str_body = edit_body.getText().toString();
			if (!HttpCommon.hasText(str_body)) {
				HttpCommon.showMessage(FindPassWdActivity.this, "请输入手机号或邮箱");
			} else {
				// The phone check runs first, so input matching both patterns is treated as a
				// phone number; input matching neither returns here without any request.
				if (HttpCommon.isMobileNO(str_body)) {
					type = type_phone;
				} else if (HttpCommon.isEmail(str_body)) {
					type = type_email;
				} else {
					HttpCommon.showMessage(FindPassWdActivity.this, "请输入有效的手机号或邮箱");
					return;
				}
				closeInput();
				if (type == type_phone) {
					checkPhoneTask();
				} else if (type == type_email) {
					sendCodeToEmailTask();
				}
				// Blocks repeat submissions while a request runs; each update branch that ends the
				// flow re-enables it, except the -8 branch, which hands over to getCodeTask.
				btn_commit.setEnabled(false);
			}
		}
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 检测手机号码是否存在
	 */
	private void checkPhoneTask() {
		// Assigned here and dismissed later by getCodeTask, so getCodeTask must only run after
		// this dialog exists.
		dialog = new LoadDialog(FindPassWdActivity.this, "正在获取验证码", R.id.findpasswd_main);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Starts at -100, so an empty response or an exception in get() before the assignment
			// leaves the no-network branch selected.
			private int result_code = -100;

			@Override
			public void get() {
				String result;
				try {
					result = DataRequest.checkPhone(str_body);
					if (HttpCommon.hasText(result)) {
						JSONObject object = new JSONObject(result);
						result_code = object.optInt("ret");
					} else {
						result_code = -100;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				// Case -100 shares the default branch, so any unlisted ret is reported as a
				// network failure; for example ret 3 shows the no-network message.
				switch (result_code) {
				case -100:
				default:
					dialog.dismiss();
					btn_commit.setEnabled(true);
					HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
					break;
				case -7:// 手机号码格式有误
					dialog.dismiss();
					btn_commit.setEnabled(true);
					HttpCommon.showMessage(getApplicationContext(), "手机号码格式有误,请您重新输入");
					break;
				case -8:// 手机号码存在
					// The dialog stays open and the button stays disabled here, because
					// getCodeTask's update closes the dialog and re-enables the button.
					getCodeTask();
					break;
				case 0:// 手机号码不存在
					dialog.dismiss();
					btn_commit.setEnabled(true);
					HttpCommon.showMessage(getApplicationContext(), "该帐号不存在,请您重新输入");
					break;
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * 获取验证码
	 */
	private void getCodeTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int result_code = -100;
			private String result_msg;

			@Override
			public void get() {
				String result;
				try {
					result = DataRequest.getCode(str_body);
					if (HttpCommon.hasText(result)) {
						JSONObject object = new JSONObject(result);
						result_code = object.optInt("ret");
						result_msg = object.optString("msg");
					} else {
						result_code = -100;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				dialog.dismiss();
				btn_commit.setEnabled(true);

				// Any ret other than -100, -1 or 0 ends with no message, although the dialog is
				// already closed and the button re-enabled.
				switch (result_code) {
				case -100:
					HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
					break;
				case -1:
					HttpCommon.showMessage(getApplicationContext(), result_msg);
					break;
				case 0:
					Intent intent = new Intent();
					intent.putExtra("type", type_phone);
					intent.putExtra("body", str_body);
					IntentUtil.start_activity_Left(FindPassWdActivity.this, ResetPassWdActivity.class, intent);
					HttpCommon.showMessage(getApplicationContext(), "验证码已发送到您手机");
					// Finishing after starting ResetPassWdActivity removes this screen from the
					// back stack, so backing out of the reset screen does not return here.
					finish();
					break;
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * 关闭键盘事件
	 */
	public void closeInput() {
		// getCurrentFocus can return null when no view has focus, and its window token is needed
		// to hide the keyboard, hence the guard.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(FindPassWdActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 发送邮箱验证码
	 */
	private void sendCodeToEmailTask() {
		dialog = new LoadDialog(FindPassWdActivity.this, "正在获取验证码", R.id.findpasswd_main);

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int result_code = -100;
			private String result_msg = null;

			@Override
			public void get() {
				String result;
				try {
					result = DataRequest.getCodeEmail("get", str_body, null);
					if (HttpCommon.hasText(result)) {
						JSONObject object = new JSONObject(result);
						// Only a ret of 0 from the first request leads to the send request; any
						// other value makes the first response's ret and msg the final outcome.
						if (object.optInt("ret") == 0) {
							// The server mails the code it issued; the code never passes through the app.
							result = DataRequest.sendEmailCode(str_body, null);
							if (HttpCommon.hasText(result)) {
								JSONObject sendObject = new JSONObject(result);
								result_code = sendObject.optInt("ret");
								result_msg = sendObject.optString("msg");
							} else {
								// An empty reply to the send request reports a network failure
								// even though the first request succeeded.
								result_code = -100;
							}
						} else {
							result_code = object.optInt("ret");
							result_msg = object.optString("msg");
						}
					} else {
						result_code = -100;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				dialog.dismiss();
				btn_commit.setEnabled(true);
				switch (result_code) {
				case -100:
					HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);

					break;
				case 0:
					Intent intent = new Intent();
					intent.putExtra("type", type_email);
					intent.putExtra("body", str_body);
					IntentUtil.start_activity_Left(FindPassWdActivity.this, ResetPassWdActivity.class, intent);
					HttpCommon.showMessage(getApplicationContext(), "验证码已发送到您邮箱");

					finish();
					break;
				// Every nonzero ret other than -100 shows the server's msg, which comes from
				// whichever of the two requests produced the final result.
				default:
					HttpCommon.showMessage(getApplicationContext(), result_msg);
					break;
				}
			}
		});
		mAbTask.execute(item);
	}
}
