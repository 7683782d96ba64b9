/*
 * Collects a title, a remark and a class for a custom course request and posts them for the
 * logged-in user. The selectable classes are read once in onCreate from class.json in assets into
 * two parallel lists, which the class dialog shows and indexes. Publishing checks login, title and
 * class in that order, then runs addCustomTask; isLoad keeps a second tap from starting another
 * request until the answer arrives, and success finishes the screen.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.AssetsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定制课程: publishes a custom request (a video class, a title and a remark) for the logged-in user.
 */
public class CustomCourseActivity extends Activity implements View.OnClickListener {
	private ImageView image_menu_back;
	private TextView text_menu_title;
	private TextView text_menu_right;
	private EditText edit_coursename;
	private TextView text_classid;
	private EditText edit_custombg;

	/** Second-level video classes of assets/class.json, in the file's order. */
	private List<String> classIds = new ArrayList<String>();
	/**
	 * Parallel to classIds: the name at index i belongs to the id at index i, which the picker
	 * relies on.
	 */
	private List<String> classNames = new ArrayList<String>();
	/**
	 * Empty until a class is picked, which the publish check treats as no class chosen.
	 */
	private String classid = "";

	private LoadDialog dialog;
	/**
	 * True from the start of addCustomTask until update; taps on publish in between are ignored.
	 */
	private boolean isLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customcourse);
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		text_menu_right = (TextView) findViewById(R.id.text_menu_right);
		edit_coursename = (EditText) findViewById(R.id.edit_coursename);
		text_classid = (TextView) findViewById(R.id.text_classid);
		edit_custombg = (EditText) findViewById(R.id.edit_custombg);

		text_menu_title.setText("定制课程");
		image_menu_back.setOnClickListener(this);
		text_menu_right.setOnClickListener(this);
		text_classid.setOnClickListener(this);
		loadClassData();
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

	private void loadClassData() {
		try {
			// Every top-level key is read as an array of classes; keys whose value is not an array
			// give null and are skipped by the loop condition.
			JSONObject json = new JSONObject(AssetsUtil.getString4File(this, "class.json"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				JSONArray array = json.optJSONArray(keys.next());
				for (int i = 0; array != null && i < array.length(); i++) {
					// Id and name are added together so both lists keep the same length.
					classIds.add(array.getJSONObject(i).optString("id"));
					classNames.add(array.getJSONObject(i).optString("name"));
				}
			}
		} catch (Exception e) {
			// A read or parse failure is only logged; the lists keep what was added before it,
			// possibly nothing, and the picker then offers fewer or no items.
			LogUtil.error("CustomCourseActivity", e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide-out animation as the menu back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v == text_classid) {
			new AlertDialog.Builder(this).setTitle("选择分类")
					.setItems(classNames.toArray(new String[classNames.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							classid = classIds.get(which);
							text_classid.setText(classNames.get(which));
						}
					}).show();
		} else if (v == text_menu_right) {
			UserInfoEntity user = SharedPreferencesUtils.getUserInfo(this);
			// Without a saved user the login screen is opened and nothing is sent.
			if (user == null) {
				HttpCommon.showMessage(this, R.string.please_login);
				IntentUtil.start_activity_Left(this, LoginActivity.class);
			} else if (!HttpCommon.hasText(edit_coursename.getText().toString())) {
				HttpCommon.showMessage(this, "请填写定制课程的标题");
			} else if (!HttpCommon.hasText(classid)) {
				HttpCommon.showMessage(this, "请选择课程分类");
			} else if (!isLoad) {
				addCustomTask(user.getUid());
			}
		}
	}

	private void addCustomTask(final String uid) {
		// Read at the moment of the tap, before the task starts, so get() sends these values.
		final String title = edit_coursename.getText().toString().trim();
		final String remark = edit_custombg.getText().toString().trim();
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Data_load_error: no response, Data_load_fail: refused with a message, Data_load_ok: published.
			private int resultCode = 0;
			private String msg;

			@Override
			public void get() {
				try {
					// Sends classid as it is when get() runs.
					String result = DataRequest.addCustom(uid, classid, title, remark);
					if (!HttpCommon.hasText(result)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ret") == 0) {
							resultCode = HandlerMessage.Data_load_ok;
						} else {
							msg = json.optString("msg");
							resultCode = HandlerMessage.Data_load_fail;
						}
					}
				} catch (Exception e) {
					LogUtil.error("addCustom", e.getMessage());
				}
			}

			@Override
			public void update() {
				isLoad = false;
				dialog.dismiss();
				if (resultCode == HandlerMessage.Data_load_error) {
					HttpCommon.showMessage(CustomCourseActivity.this, R.string.loading_no_network);
				} else if (resultCode == HandlerMessage.Data_load_ok) {
					HttpCommon.showMessage(CustomCourseActivity.this, R.string.submit_complete);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else if (resultCode == HandlerMessage.Data_load_fail) {
					HttpCommon.showMessage(CustomCourseActivity.this, msg);
				}
			}
		});
		mAbTask.execute(item);
		// The flag and the dialog are set here, and update clears the flag and dismisses the
		// dialog.
		isLoad = true;
		dialog = new LoadDialog(this, "正在提交中,请稍候...", R.id.mian_customcourse);
	}
}
