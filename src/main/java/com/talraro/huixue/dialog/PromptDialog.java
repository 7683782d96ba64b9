/*
 * Asks the user to confirm a message in an AlertDialog with a title, a message and a labelled
 * confirm button, and tells the caller's Handler when confirm is pressed. The int constructor
 * resolves string resources immediately and sets a custom message code, while the String
 * constructor leaves the -10086 sentinel, so its confirm posts Dialog_Sure. Cancel just closes the
 * dialog and posts nothing.
 */
package com.talraro.huixue.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.comm.HandlerMessage;

public class PromptDialog implements View.OnClickListener {

	private Activity activity;
	private Handler handler;
	private AlertDialog dialog;
	/**
	 * Sentinel for "no code given", which the String constructor leaves in place. An explicit
	 * -10086 is treated the same way, so confirm then sends Dialog_Sure (-2).
	 */
	private int btnOkMesWhat = -10086;
	
	private String title;
	private String message;
	private String btnStr;

	/**
	 * Example: btnOkMesWhat 7 makes confirm post what=7, while passing -10086 behaves like the
	 * String constructor.
	 */
	public PromptDialog(Activity activity, Handler handler, int title,
			int message, int btnOkText, int btnOkMesWhat) {
		this.activity = activity;
		this.handler = handler;
		this.title = activity.getString(title);
		this.message = activity.getString(message);
		this.btnStr = activity.getString(btnOkText);
		this.btnOkMesWhat = btnOkMesWhat;
	}
	
	public PromptDialog(Activity activity, Handler handler, String title, String message, String btnStr) {
		this.activity = activity;
		this.handler = handler;
		this.title = title;
		this.message = message;
		this.btnStr = btnStr;
	}

	public void show() {
		dialog = new AlertDialog.Builder(activity).create();
		// Shown before setContentView because AlertDialog installs its default layout on first
		// show and would overwrite content set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_prompt);
		TextView text_prompt_title = (TextView) window.findViewById(R.id.text_prompt_title);
		TextView text_prompt_message = (TextView) window.findViewById(R.id.text_prompt_message);
		Button btn_prompt_cancle = (Button) window.findViewById(R.id.btn_prompt_cancle);
		Button btn_prompt_sure = (Button) window.findViewById(R.id.btn_prompt_sure);
		text_prompt_title.setText(title);
		text_prompt_message.setText(message);
		btn_prompt_sure.setText(btnStr);
		btn_prompt_cancle.setOnClickListener(this);
		btn_prompt_sure.setOnClickListener(this);
	}

	/**
	 * No-op when show() was never called or the dialog is already closed; unlike LotteryDialog the
	 * field is kept, and a later show() replaces it.
	 */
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
			// -10086 means no message code was given
			if(btnOkMesWhat==-10086)
				handler.sendEmptyMessage(HandlerMessage.Dialog_Sure);
			else 
				handler.sendEmptyMessage(btnOkMesWhat);
			dismiss();
			break;
		}
	}

}
