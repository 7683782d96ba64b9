/*
 * Shows a one-button prompt by replacing the content of a plain AlertDialog with dialog_oper_ok
 * and filling in its title and message; clicking the button closes it. Each show builds a new
 * dialog, and dismiss acts on the last one built.
 */
package com.talraro.huixue.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talraro.huixue.R;

/**
 * Information dialog with a title, a message and one button that closes it.
 */
public class OperPromptDialog implements View.OnClickListener {

	private Activity activity;
	private AlertDialog dialog;
	private String title;
	private String message;

	/**
	 * title and message are string resource ids, resolved at construction.
	 */
	public OperPromptDialog(Activity activity, int title, int message) {
		this.activity = activity;
		this.title = activity.getString(title);
		this.message = activity.getString(message);
	}

	public OperPromptDialog(Activity activity, String title, String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	public void show() {
		dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		// AlertDialog installs its own layout when first shown, so the content is replaced after
		// show(); set earlier, it would be overwritten.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_oper_ok);
		TextView text_prompt_title = (TextView) window.findViewById(R.id.text_prompt_title);
		TextView text_prompt_message = (TextView) window.findViewById(R.id.text_prompt_message);
		Button btn_prompt_sure = (Button) window.findViewById(R.id.btn_prompt_sure);
		text_prompt_title.setText(title);
		text_prompt_message.setText(message);
		btn_prompt_sure.setOnClickListener(this);
	}

	public void dismiss() {
		// Does nothing if show was never called or the dialog is already closed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
