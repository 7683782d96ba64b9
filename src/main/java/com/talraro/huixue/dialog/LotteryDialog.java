/*
 * Shows a lottery prompt or a winning notice in an AlertDialog with a custom layout, choosing the
 * image and button text from type, and posts the caller's message code when the share button is
 * pressed. The dialog is displayed before its layout is set so AlertDialog's own layout does not
 * replace it. There is no cancel button, so closing it any other way posts nothing.
 */
package com.talraro.huixue.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.R;

public class LotteryDialog implements View.OnClickListener {

	private Activity activity;
	private Handler handler;
	private AlertDialog dialog;
	private ImageView img;
	private TextView txt_winning_info;// 中奖信息
	private TextView btn_share;// 分享按钮
	public static final int typeLottery = 0;// 抽奖
	public static final int typeWinning = 1;// 中奖
	private int type;
	private String message;

	private int btnOkMesWhat;

	public LotteryDialog(Activity activity, Handler handler, int type,
			String message, int btnOkMesWhat) {
		this.activity = activity;
		this.handler = handler;
		this.type = type;
		this.message = message;
		this.btnOkMesWhat = btnOkMesWhat;
	}

	/**
	 * 显示
	 */
	public void show() {
		dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.layout_lottery_dialog);
		img = (ImageView) window.findViewById(R.id.img);
		txt_winning_info = (TextView) window.findViewById(R.id.txt_winning_info);
		btn_share = (Button) window.findViewById(R.id.btn_share);
		// A type other than typeLottery (0) or typeWinning (1) leaves the layout's default image
		// and button text.
		if (type == typeLottery) {
			img.setBackgroundResource(R.drawable.lottery_prompt);
			btn_share.setText(R.string.share_lottery);
		}
		if (type == typeWinning) {
			img.setBackgroundResource(R.drawable.lottery_bg_dialog);
			btn_share.setText(R.string.share_winning);
		}
		txt_winning_info.setText(message);
		btn_share.setOnClickListener(this);
	}

	/**
	 * 关闭
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the field turns later dismiss() calls into no-ops until show() runs again.
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			handler.sendEmptyMessage(btnOkMesWhat);
			dismiss();
			break;
		}
	}

}
