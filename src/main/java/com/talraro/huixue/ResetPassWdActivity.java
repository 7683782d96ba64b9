/*
 * Checks the code and the new password typed twice, then sends them with the phone or e-mail from
 * the intent to the server in a task. The commit button is disabled while the request runs and
 * enabled again when the answer is shown; success finishes the screen, otherwise the server's msg
 * or a no-network notice appears.
 */
package com.talraro.huixue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.DataRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Sets a new password with the code FindPassWdActivity had sent; extras "type" (10 phone, 11
 * e-mail) and "body" (the phone or e-mail). Finishes back to the login screen when done.
 */
public class ResetPassWdActivity extends Activity implements View.OnClickListener {
	/**
	 * Only e-mail changes the hint; any other type, including the default of 10 when the extra is
	 * missing, gets the SMS hint.
	 */
	private static final int type_email = 11;

	private ImageView image_menu_back;
	private TextView text_menu_title;
	private EditText edit_code, edit_passwd, edit_repasswd;
	private Button btn_commit;
	private String str_body;
	private LoadDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpasswd);
		// Kept for resetTask, which sends it as the account the code belongs to.
		str_body = getIntent().getStringExtra("body");
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_passwd = (EditText) findViewById(R.id.edit_passwd);
		edit_repasswd = (EditText) findViewById(R.id.edit_repasswd);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		text_menu_title.setText("重置密码");
		edit_code.setHint(getIntent().getIntExtra("type", 10) == type_email ? "请输入邮箱收到的验证码" : "请输入短信验证码");
		image_menu_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		RelicApplication.getInstance().addActivity(this);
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
	public void onClick(View v) {
		if (v == image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (v == btn_commit) {
			String code = edit_code.getText().toString();
			String passwd = edit_passwd.getText().toString();
			if (!HttpCommon.hasText(code)) {
				HttpCommon.showMessage(this, "请输入验证码");
			} else if (!HttpCommon.hasText(passwd)) {
				HttpCommon.showMessage(this, "请输入新密码");
			} else if (!passwd.equals(edit_repasswd.getText().toString())) {
				HttpCommon.showMessage(this, "两次输入的密码不一致");
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Created before resetTask, since the task's update dismisses this field.
				dialog = new LoadDialog(this, "正在提交...", R.id.resetpasswd_main);
				resetTask(code, passwd);
			}
		}
	}

	private void resetTask(final String code, final String passwd) {
		// Blocks a second submit until update enables the button again.
		btn_commit.setEnabled(false);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// -100 marks no usable answer: it stays when the reply is empty or parsing throws, and
			// update maps it to the no-network message.
			private int result_code = -100;
			private String result_msg;

			@Override
			public void get() {
				try {
					String result = DataRequest.resetPassWd(str_body, code, passwd);
					if (HttpCommon.hasText(result)) {
						JSONObject object = new JSONObject(result);
						// The server's code; 0 means the password was reset, any other value shows
						// the server's msg.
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
				btn_commit.setEnabled(true);
				if (result_code == 0) {
					HttpCommon.showMessage(getApplicationContext(), "密码已重置，请重新登录");
					finish();
				} else if (result_code == -100) {
					HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
				} else {
					HttpCommon.showMessage(getApplicationContext(), result_msg);
				}
			}
		});
		mAbTask.execute(item);
	}
}
