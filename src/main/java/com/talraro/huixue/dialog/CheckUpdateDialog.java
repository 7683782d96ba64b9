/*
 * Wraps an AlertDialog with a custom layout that presents three caller-supplied strings and two
 * buttons, and reports acceptance to the caller's Handler. The texts are captured in the
 * constructor, but the views are only looked up and filled in show(), so show() must run before
 * any click can arrive.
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

/**
 * Shows the current version, the new version and the update notes. Confirm sends Dialog_Sure (-2) to the
 * handler; cancel only closes the dialog.
 */
public class CheckUpdateDialog implements View.OnClickListener{

	private AlertDialog dialog;
	private TextView text_nowversion, text_newversion, text_updatebody;
	private Activity activity;
	private Handler handler;

	private String str_nowversion;
	private String str_newversion;
	private String str_updatebody;

	public CheckUpdateDialog(Activity activity, Handler handler,
			String str_nowversion, String str_newversion, String str_updatebody) {
		this.activity = activity;
		this.handler = handler;
		this.str_nowversion = str_nowversion;
		this.str_newversion = str_newversion;
		this.str_updatebody = str_updatebody;
	}

	/**
	 * Each call builds a new AlertDialog and overwrites the dialog field, so dismiss() reaches
	 * only the most recent one.
	 */
	public void show() {
		dialog = new AlertDialog.Builder(activity).create();
		// Shown before setContentView because AlertDialog installs its own layout when first
		// shown, which would replace content set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_checkupdate);
		text_nowversion = (TextView) window.findViewById(R.id.text_nowversion);
		text_newversion = (TextView) window.findViewById(R.id.text_newversion);
		text_updatebody = (TextView) window.findViewById(R.id.text_updatebody);
		Button btn_prompt_cancle = (Button) window
				.findViewById(R.id.btn_prompt_cancle);
		Button btn_prompt_sure = (Button) window
				.findViewById(R.id.btn_prompt_sure);

		text_nowversion.setText(str_nowversion);
		text_newversion.setText(str_newversion);
		text_updatebody.setText(str_updatebody);

		btn_prompt_cancle.setOnClickListener(this);
		btn_prompt_sure.setOnClickListener(this);
	}

	/**
	 * Does nothing when show() was never called or the dialog is already closed.
	 */
	public void dismiss() {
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
			// Uses the same Dialog_Sure code as PromptDialog's default confirm, so a shared handler cannot
			// tell the two apart.
			handler.sendEmptyMessage(HandlerMessage.Dialog_Sure);
			dismiss();
			break;
		}
	}

}
