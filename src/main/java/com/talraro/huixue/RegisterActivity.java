/*
 * Screen that takes a phone number, a password and a code and passes them to BasePhoneActivity's
 * getCode and AuthCode. Unlike the bind screen it sets no uid and also requires a password, yet it
 * submits under the same "phoneauth" action.
 */
package com.talraro.huixue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.base.BasePhoneActivity;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BasePhoneActivity implements View.OnClickListener{
	private ImageView image_menu_back;
	private TextView text_menu_title;
	private EditText edit_phone,edit_passwd,edit_code;
	private Button btn_register;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Both are built before initView wires the buttons, so they exist before any click.
		timehandler = new BasePhoneActivity.TimeHandler();
		timerunnable = new BasePhoneActivity.TimeRunnable();
		initView();
		initData();
		RelicApplication.getInstance().addActivity(this);
	}
	
	private void initView(){
		image_menu_back = (ImageView)findViewById(R.id.image_menu_back);
		text_menu_title = (TextView)findViewById(R.id.text_menu_title);
		edit_phone = (EditText)findViewById(R.id.edit_phone);
		edit_passwd = (EditText)findViewById(R.id.edit_passwd);
		edit_code = (EditText)findViewById(R.id.edit_code);
		btn_getcode = (Button)findViewById(R.id.btn_getcode);
		btn_register = (Button)findViewById(R.id.btn_register);
		image_menu_back.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}
	
	private void initData(){
		text_menu_title.setText("注册");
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
			// Only the phone text is read before getCode; the password is taken only when
			// registering.
			str_phone = edit_phone.getText().toString();
			getCode(R.id.register_main);
		}
		if(v==btn_register){
			str_phone = edit_phone.getText().toString();
			str_passwd = edit_passwd.getText().toString();
			str_code = edit_code.getText().toString();
			// Checks run in order: empty phone, empty code, empty password, then phone format; the
			// first failure shows its message and nothing is sent. Example: phone and code filled
			// in with a blank password shows the password prompt.
			if(!HttpCommon.hasText(str_phone)){
				HttpCommon.showMessage(this, "请输入手机号码");
			}else if(!HttpCommon.hasText(str_code)){
				HttpCommon.showMessage(this, "请输入验证码");
			}else if(!HttpCommon.hasText(str_passwd)){
				HttpCommon.showMessage(this, "请设置密码");
			}else if(!HttpCommon.isMobileNO(str_phone)){
				HttpCommon.showMessage(this, "请输入正确有效的手机号码");
			}else{
				closeInput();
				action = "phoneauth";
				dialog = new LoadDialog(RegisterActivity.this, "正在验证信息...", R.id.register_main);
				AuthCode();
			}
		}
	}
	
}
