/*
 * Sends feedback text the user types to a server endpoint and reports the outcome. onClick rejects
 * empty text and starts feedBackTask only while isFeedBack is false. The task posts a fixed set of
 * form fields together with the text, and its update() clears the flag, dismisses the progress
 * dialog, and on a "ret" of 0 shows success and closes the screen, otherwise showing the server's
 * "msg". The back icon and the back or home keys close the screen with a right-slide animation.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class InfoFeedBackActivity extends Activity implements View.OnClickListener {
	private ImageView image_menu_back;
	private TextView text_menu_title;
	private EditText edit_infofeedback;
	private Button btn_submit;

	/**
	 * Text captured when submit is tapped; get() reads this field rather than the EditText.
	 */
	private String str_infofeedback;
	/**
	 * Created at the end of feedBackTask, after the task starts, and dismissed in update().
	 */
	private LoadDialog dialog;
	/**
	 * True from the start of a submission until its update() runs; it blocks a second submission.
	 */
	private boolean isFeedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infofeedback);
		initView();
		initData();
		RelicApplication.getInstance().addActivity(InfoFeedBackActivity.this);
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);

		edit_infofeedback = (EditText) findViewById(R.id.edit_infofeedback);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		image_menu_back.setOnClickListener(this);
	}

	private void initData() {
		text_menu_title.setText("意见反馈");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys are consumed and close the screen; any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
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
		}
		if (v == btn_submit) {
			str_infofeedback = edit_infofeedback.getText().toString();
			// The prompt shows when hasText returns false, i.e. when nothing was written.
			if (!HttpCommon.hasText(str_infofeedback)) {
				HttpCommon.showMessage(this, "请填写反馈内容");
				return;
			} else {
				if (!isFeedBack) {
					feedBackTask();
				}
			}
		}
	}

	// 网络
	private void feedBackTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private String result = null;

			public void get() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Apart from "body", every field is a fixed literal, so only the typed text
					// changes between submissions.
					params.put("action", "list");
					params.put("userid", "1");
					params.put("nickname", "1");
					params.put("type", "1");
					params.put("body", str_infofeedback);
					// If the post throws, the catch only logs and result stays null, so update()
					// reports a network failure.
					result = HttpPostData.PostData(params, "http://im.example:88/huixue/FeedbackInfo");
				} catch (Exception e) {
					LogUtil.info("feedBack", e.getMessage());
				}
			}

			public void update() {
				try {
					// Cleared first so that the user can submit again even if the parsing below
					// throws.
					isFeedBack = false;
					dialog.dismiss();
					if (!HttpCommon.hasText(result)) {
						HttpCommon.showMessage(InfoFeedBackActivity.this, R.string.loading_no_network);
					} else {
						JSONObject jsonObject = new JSONObject(result);
						// optInt yields 0 when "ret" is absent, so a JSON reply without it is
						// handled as success.
						if (jsonObject.optInt("ret") == 0) {
							HttpCommon.showMessage(InfoFeedBackActivity.this, R.string.feedback_success);
							finish();
							// Success closes with the left-slide animation, while the back paths
							// use the right-slide one.
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							HttpCommon.showMessage(InfoFeedBackActivity.this, jsonObject.optString("msg"));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Malformed JSON in the reply produces the same network message as an empty
					// reply.
					HttpCommon.showMessage(InfoFeedBackActivity.this, R.string.loading_no_network);
				}
			}
		});
		// Set here, on the UI thread, so a second tap before get() runs starts no second post.
		isFeedBack = true;
		mAbTask.execute(item);

		dialog = new LoadDialog(InfoFeedBackActivity.this, "正在提交中,请稍候...", R.id.main_infofeedback);

	}

}
