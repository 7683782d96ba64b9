/*
 * Shows a loading message in a PopupWindow centred over a view of the activity; the constructor
 * displays it at once and dismiss() closes it.
 */
package com.talraro.huixue.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talraro.huixue.R;

public class LoadDialog {

	private PopupWindow dialog;
	
	public LoadDialog(Activity activity, String msg, int layoutid){
		LinearLayout layout_dialog = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_load, null);
		TextView text_message = (TextView) layout_dialog.findViewById(R.id.load_message);
		text_message.setText(msg);// 设置显示信息
		dialog = new PopupWindow(activity);
		// A background drawable is set so touches outside the popup and the back key can dismiss
		// it on platform versions that require one.
		dialog.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = activity.getWindowManager();
		// Width is the screen width minus 150 px, e.g. 1080 gives 930 px; height is fixed at 150
		// px.
		int width = wm.getDefaultDisplay().getWidth()-150;
		dialog.setWidth(width);
		dialog.setHeight(150);
		dialog.setOutsideTouchable(true);
		dialog.setFocusable(true);
		dialog.setContentView(layout_dialog);
		// layoutid must name a view in the activity's current layout; it only supplies the window
		// to attach to, and the popup is centred with no offset.
		dialog.showAtLocation((View) activity.findViewById(layoutid), Gravity.CENTER, 0, 0);	
	}
	
	public void dismiss(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
