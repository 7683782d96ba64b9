/*
 * Prompts for one line of text in an AlertDialog with a custom layout and hands non-blank input to
 * the caller's Handler under a configurable message code. Title, hint and button label come either
 * as resource ids resolved at construction or as plain strings. show() builds the views and forces
 * the soft keyboard up, and the confirm click hides it again before posting.
 */
package com.talraro.huixue.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;

public class InputDialog implements View.OnClickListener {

	private Activity activity;
	private Handler handler;
	private AlertDialog dialog;
	private EditText edt_input;
	/**
	 * Stays Dialog_Sure (-2) when the String constructor is used.
	 */
	private int btnOkMesWhat = HandlerMessage.Dialog_Sure;
	
	private String title;
	private String btnStr;
	private String hint;

	/**
	 * The string resources are resolved here, at construction, rather than when the dialog is
	 * shown.
	 */
	public InputDialog(Activity activity, Handler handler, int title, int hint, int btnOkText, int btnOkMesWhat) {
		this.activity = activity;
		this.handler = handler;
		this.title = activity.getString(title);
		this.hint = activity.getString(hint);
		this.btnStr = activity.getString(btnOkText);
		this.btnOkMesWhat = btnOkMesWhat;
	}
	
	public InputDialog(Activity activity, Handler handler, String title, String hint, String btnStr) {
		this.activity = activity;
		this.handler = handler;
		this.title = title;
		this.hint = hint;
		this.btnStr = btnStr;
	}
	
	public void show() {
		dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_input);
		TextView text_prompt_title = (TextView) window.findViewById(R.id.text_prompt_title);
		edt_input = (EditText) window.findViewById(R.id.edt_input_msg);
		Button btn_prompt_cancle = (Button) window.findViewById(R.id.btn_prompt_cancle);
		Button btn_prompt_sure = (Button) window.findViewById(R.id.btn_prompt_sure);
		text_prompt_title.setText(title);
		edt_input.setHint(hint);
		btn_prompt_sure.setText(btnStr);
		btn_prompt_cancle.setOnClickListener(this);
		btn_prompt_sure.setOnClickListener(this);
		
		//打开软键盘
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void dismiss(){
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prompt_cancle:
			dismiss();
			break;
		case R.id.btn_prompt_sure:
			// Blank input shows a toast and returns without dismissing, so the user can keep
			// typing.
			if(StringUtil.isBlank(edt_input.getText().toString())){
				ToastUtil.showToast(activity, R.string.please_input_invite);
				return;
			}
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_input.getWindowToken(), 0);
			
			Message msg = new Message();
			msg.what = btnOkMesWhat;
			// obj is the EditText's live Editable, not a String; the receiver needs toString() to
			// get a String copy.
			msg.obj = edt_input.getText();
			handler.sendMessage(msg);
			dismiss();
			break;
		}
	}
}
