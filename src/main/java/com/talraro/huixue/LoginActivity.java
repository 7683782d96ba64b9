/*
 * Signs the user in either with the typed user name and password or through WeChat, and both paths
 * end in saveUserTask, which runs the request in a task, saves the returned user and closes the
 * activity with RESULT_OK. For WeChat, the login button sends an auth request tagged with
 * WEIXIN_STATE, and weixinReceiver turns the returned code into a login call. The receiver is
 * registered in onCreate and unregistered in onDestroy, so a code is only handled while this
 * screen exists. Each login first creates the LoadDialog that saveUserTask later dismisses.
 */
package com.talraro.huixue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.talraro.huixue.comm.Constant;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Logs the user in with a user name (phone, e-mail) and password, or with WeChat: WXEntryActivity
 * broadcasts the auth code, which is exchanged with the server while this screen is open.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Action of the broadcast that carries the WeChat auth result; the sender must use this exact
	 * string for weixinReceiver to see it.
	 */
	public static final String ACTION_WEIXIN = "com.talraro.huixue.WeixinReceiver";
	/**
	 * Sent as the auth request's state and compared on return, so the results of other WeChat auth
	 * requests are ignored.
	 */
	private static final String WEIXIN_STATE = "huixue_login";

	private ImageView image_menu_back;
	private TextView text_menu_title, txt_reset_pwd;
	private EditText edit_username, edit_passwd;
	private Button btn_login, btn_register, btn_login_weixin;
	private LoadDialog dialog;
	private IWXAPI weixinApi;

	private final BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a result with the same state is taken; a missing state extra gives null, which
			// never equals the constant.
			if (WEIXIN_STATE.equals(intent.getStringExtra("state"))) {
				// The dialog field must be set before loginTask runs, because saveUserTask
				// dismisses the dialog it is handed.
				dialog = new LoadDialog(LoginActivity.this, "正在登录...", R.id.login_main);
				// A null user name and password with a code makes loginTask pick the WeChat
				// request.
				loginTask(null, null, intent.getStringExtra("code"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// The API object is created and registered with the app id once here, and onClick reuses
		// it for every auth request.
		weixinApi = WXAPIFactory.createWXAPI(this, Constant.weixin_id, false);
		weixinApi.registerApp(Constant.weixin_id);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(weixinReceiver, new IntentFilter(ACTION_WEIXIN));
		// Lets RelicApplication.exit finish this screen.
		RelicApplication.getInstance().addActivity(this);
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_passwd = (EditText) findViewById(R.id.edit_passwd);
		txt_reset_pwd = (TextView) findViewById(R.id.txt_reset_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_login_weixin = (Button) findViewById(R.id.btn_login_weixin);
		text_menu_title.setText("登录");
		image_menu_back.setOnClickListener(this);
		txt_reset_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login_weixin.setOnClickListener(this);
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

	/** A registration logs the user in, so the login form closes with it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of registration, leaves the login form open.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so the receiver is gone by the time the activity is destroyed.
		unregisterReceiver(weixinReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v == txt_reset_pwd) {
			IntentUtil.start_activity_Left(this, FindPassWdActivity.class);
		} else if (v == btn_register) {
			// Started for a result so onActivityResult can close this form once registration
			// succeeds.
			startActivityForResult(new Intent(this, RegisterActivity.class), 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v == btn_login_weixin) {
			SendAuth.Req req = new SendAuth.Req();
			// Asks for the user-info scope; the state lets weixinReceiver recognise the answer.
			req.scope = "snsapi_userinfo";
			req.state = WEIXIN_STATE;
			weixinApi.sendReq(req);
		} else if (v == btn_login) {
			String username = edit_username.getText().toString();
			String passwd = edit_passwd.getText().toString();
			// Empty fields are caught here, before any request or dialog is made.
			if (!HttpCommon.hasText(username)) {
				HttpCommon.showMessage(this, "请输入用户名");
			} else if (!HttpCommon.hasText(passwd)) {
				HttpCommon.showMessage(this, "请输入密码");
			} else {
				// The keyboard is hidden before the loading dialog covers the form;
				// getCurrentFocus can be null when no field has focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				dialog = new LoadDialog(this, "正在登录...", R.id.login_main);
				loginTask(username, passwd, null);
			}
		}
	}

	/** Password login, or WeChat login when weixinCode is set; saves the user and finishes. */
	private void loginTask(final String username, final String passwd, final String weixinCode) {
		saveUserTask(this, dialog, new Callable<String>() {
			@Override
			public String call() {
				// Called from the task's get(); weixinCode alone decides the request, so a WeChat
				// call ignores username and passwd.
				return weixinCode == null ? DataRequest.login(username, passwd) : DataRequest.weixinLogin(weixinCode);
			}
		}, "登录成功");
	}

	/**
	 * Sends a request that the server answers with the user (login, register, phone bind). A user is
	 * saved, doneMsg shown and the activity finished with RESULT_OK; otherwise the server's msg is
	 * shown, or no network when there is no answer.
	 */
	public static void saveUserTask(final Activity activity, final LoadDialog dialog, final Callable<String> request,
			final String doneMsg) {
		// Each call builds its own task and listener, so several screens can use this static
		// method independently.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Written in get() and read in update(); the two fields carry the answer from the
			// request to the screen.
			private UserInfoEntity user;
			private String result_msg;

			@Override
			public void get() {
				try {
					// Any exception from the request or parsing is caught below and leaves the
					// fields as set up to that point.
					String result = request.call();
					if (HttpCommon.hasText(result)) {
						JSONObject object = new JSONObject(result);
						// The message is read before the user is parsed, so a reply whose user
						// cannot be parsed still shows the server's msg.
						result_msg = object.optString("msg");
						user = JsonToEntity.jsonToUserInfo(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				// The dialog is dismissed on every outcome, so the caller must hand in a non-null
				// dialog.
				dialog.dismiss();
				// A parsed user means success whatever msg says; for example a reply with both a
				// user and a msg shows doneMsg, not msg.
				if (user != null) {
					SharedPreferencesUtils.saveUserInfo(activity.getApplicationContext(), user);
					HttpCommon.showMessage(activity.getApplicationContext(), doneMsg);
					// The result lets a screen that started this one for a result, such as the
					// login form over registration, close as well.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else if (HttpCommon.hasText(result_msg)) {
					HttpCommon.showMessage(activity.getApplicationContext(), result_msg);
				} else {
					HttpCommon.showMessage(activity.getApplicationContext(), R.string.loading_no_network);
				}
			}
		});
		mAbTask.execute(item);
	}
}
