/*
 * Screen that takes a phone number and a code for the saved user and passes them to
 * BasePhoneActivity's getCode and AuthCode. onCreate creates the base class's timehandler and
 * timerunnable, wires the back arrow and both buttons, and copies the stored uid into a base
 * field. The code button hands over the typed number; commit validates the inputs, then sets
 * action and a loading dialog before calling AuthCode.
 */
package com.talraro.huixue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.base.BasePhoneActivity;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class PhoneBindActivity extends BasePhoneActivity implements View.OnClickListener{
	private ImageView image_menu_back;
	private TextView text_menu_title;
	private EditText edit_code,edit_phone;
	private Button btn_commit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebind);
		// Built before initView sets the click listeners, so they already exist when the first
		// button press arrives.
		timehandler = new BasePhoneActivity.TimeHandler();
		timerunnable = new BasePhoneActivity.TimeRunnable();
		initView();
		initData();
		RelicApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Static entry point for opening this screen from another activity through
	 * IntentUtil.start_activity_Left.
	 */
	public static void startAction(Activity activity) {
		IntentUtil.start_activity_Left(activity, PhoneBindActivity.class);
	}
	
	private void initView(){
		image_menu_back = (ImageView)findViewById(R.id.image_menu_back);
		text_menu_title = (TextView)findViewById(R.id.text_menu_title);
		edit_phone = (EditText)findViewById(R.id.edit_phone);
		edit_code = (EditText)findViewById(R.id.edit_code);
		btn_getcode = (Button)findViewById(R.id.btn_getcode);
		btn_commit = (Button)findViewById(R.id.btn_commit);
		image_menu_back.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}
	
	private void initData(){
		text_menu_title.setText("手机绑定");
		userInfo = SharedPreferencesUtils.getUserInfo(getApplicationContext());
		// Open this screen only when a user is saved, because getUid() is called on the stored
		// user without a null check.
		str_uid = userInfo.getUid();
	}

	@Override
	public void onResume(){
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v==image_menu_back){
			this.finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		if(v==btn_getcode){
			// Only the phone text is read before getCode, and nothing is checked here; getCode
			// gets the same layout id as the loading dialog.
			str_phone = edit_phone.getText().toString();
			getCode(R.id.phonebind_main);
		}
		if(v==btn_commit){
			str_phone = edit_phone.getText().toString();
			str_code = edit_code.getText().toString();
			// Checks run in order, and the first failure shows its message and stops: empty phone,
			// empty code, then phone format. Example: a phone with an empty code shows the code
			// prompt without testing the format.
			if(!HttpCommon.hasText(str_phone)){
				HttpCommon.showMessage(this, "请输入手机号码");
			}else if(!HttpCommon.hasText(str_code)){
				HttpCommon.showMessage(this, "请输入验证码");
			}else if(!HttpCommon.isMobileNO(str_phone)){
				HttpCommon.showMessage(this, "请输入正确有效的手机号码");
			}else{
				closeInput();
				// action and dialog are base-class fields, set just before AuthCode() is called.
				action = "phoneauth";
				dialog = new LoadDialog(PhoneBindActivity.this, "正在验证信息...", R.id.phonebind_main);
				AuthCode();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// Home as well as Back finishes the screen with the same slide-out as the back arrow, and
		// both are consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			this.finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}else{
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
}
