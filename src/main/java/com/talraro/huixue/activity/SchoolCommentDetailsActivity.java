/*
 * Shows one comment passed under the "comment" intent extra, lists its replies, and lets a
 * signed-in user post a reply through a bottom popup. AsynReplyData does both network jobs.
 * ShowReply posts the comment id and fills the adapter from the "commentInfo" array. AddReply
 * posts the reply text, time and the user's fields; on success it clears the input, closes the
 * popup and starts a fresh ShowReply. Unsent reply text is saved in the application's mapEditCache
 * when the popup is dismissed and restored when it reopens.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.ReplyAdapter;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.ReplyEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolCommentDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView image_menu_back;
	private TextView text_menu_title;
	private TextView text_menu_right;
	private ImageView img_personhead;
	private TextView text_nickname;
	private TextView text_time;
	private TextView text_commentbody;
	private TextView text_name;
	private ListView listview_reply;

	private ReplyAdapter adapter;
	/**
	 * Replaced with a new list after each ShowReply load and handed to the adapter through
	 * setList, rather than edited in place.
	 */
	private List<ReplyEntity> listReply = new ArrayList<ReplyEntity>();

	private UserInfoEntity userinfo;
	private CommentEntity comment;
	/**
	 * Copied from the comment in initData; used in both request bodies and in the draft-cache key.
	 */
	private int commentid;
	/**
	 * Both are captured on the UI thread just before an AddReply task is built, because the task's
	 * constructor copies them into its request map.
	 */
	private String str_replybody;
	private String str_replytime;
	/**
	 * Only AddReply tasks are tracked here, so a new reply can start only when no earlier one is
	 * pending or running.
	 */
	private AsynReplyData mAsynReplyData;
	private String uid;

	//评论的Popuwindow
	protected PopupWindow popWindow_comment;
	protected TextView text_comment_title;
	protected EditText edit_commentbody;
	protected LinearLayout layout_score;
	protected ImageView image_comment_sure;
	
	private LoadDialog dialog;

	/**
	 * Task type codes for AsynReplyData; any value other than ShowReply builds the reply request.
	 */
	public static final int AddReply = 11;
	public static final int ShowReply = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentdetails);
		initView();
		initData();
		RelicApplication.getInstance().addActivity(this);
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		text_menu_right = (TextView) findViewById(R.id.text_menu_right);
		img_personhead = (ImageView) findViewById(R.id.img_personhead);
		text_nickname = (TextView) findViewById(R.id.text_nickname);
		text_time = (TextView) findViewById(R.id.text_time);
		text_commentbody = (TextView) findViewById(R.id.text_commentbody);
		text_name = (TextView) findViewById(R.id.text_title);
		listview_reply = (ListView) findViewById(R.id.listview_reply);

		text_menu_title.setText("评论");
		text_menu_right.setText("回复");
		image_menu_back.setOnClickListener(this);
		text_menu_right.setOnClickListener(this);
		text_menu_right.setVisibility(View.VISIBLE);
		text_name.setVisibility(View.VISIBLE);

		adapter = new ReplyAdapter(this, listReply, listview_reply);
		listview_reply.setAdapter(adapter);
	}

	private void initData() {
		comment = (CommentEntity) getIntent().getSerializableExtra("comment");
		commentid = comment.getCommentid();
		ImageLoader.getInstance().displayImage(comment.getHeadurl(), img_personhead, DisplayImageOptionsUtil.getHeadOptions());
		text_nickname.setText(comment.getNickname());
		text_time.setText(HttpCommon.timeFormat(comment.getTime()));
		text_commentbody.setText(comment.getCommentbody());
		text_name.setText(comment.getTitle());
		// Replies load once at creation; later reloads happen only after a successful reply.
		new AsynReplyData(ShowReply).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, so after returning from LoginActivity the reply button sees the
		// signed-in user.
		userinfo = SharedPreferencesUtils.getUserInfo(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		if(v == image_menu_back){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if(v == text_menu_right){
			if (userinfo != null) {
				uid = userinfo.getUid();
				// The popup and its views are created inside this call, so edit_commentbody exists
				// only afterwards; the draft restore below depends on that order.
				showCommentPopup(SchoolCommentDetailsActivity.this, findViewById(R.id.main_commentdetails));
				try {
					RelicApplication relicApplication = (RelicApplication) getApplication();
					// The key is the comment id followed by the EditText id, e.g. comment 42 and
					// view id 2131 give "422131", the same key the dismiss listener writes.
					edit_commentbody.setText(relicApplication.mapEditCache.get(String.valueOf(commentid) + edit_commentbody.getId()));
				} catch (Exception e) {}
			} else {
				IntentUtil.start_activity_Left(SchoolCommentDetailsActivity.this, LoginActivity.class);
			}
		}
		if (v == image_comment_sure) {
			// image_comment_sure is null until the popup is first shown, so this branch only
			// matches taps from inside the popup.
			str_replybody = edit_commentbody.getText().toString();

			if (!HttpCommon.hasText(str_replybody)) {
				HttpCommon.showMessage(getApplicationContext(), "请填写回复内容");
			} else {
				// The reply time is the device clock in milliseconds, sent as a decimal string.
				str_replytime = System.currentTimeMillis() + "";
				// A tap while an earlier reply is still pending or running is ignored, preventing
				// duplicate posts; the keyboard is hidden either way.
				if (mAsynReplyData == null || mAsynReplyData.getStatus() == AsyncTask.Status.FINISHED) {
					mAsynReplyData = null;
					mAsynReplyData = new AsynReplyData(AddReply);
					mAsynReplyData.execute();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_commentbody.getWindowToken(), 0);
			}
		}
	}

	public void showCommentPopup(final Activity activity, View mainview) {
		// Views are inflated once and reused, so later openings keep the same EditText and
		// listener.
		if (popWindow_comment == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.layout_comment, null);
			popWindow_comment = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			text_comment_title = (TextView) popupView.findViewById(R.id.text_comment_title);
			image_comment_sure = (ImageView) popupView.findViewById(R.id.image_comment_sure);
			layout_score = (LinearLayout) popupView.findViewById(R.id.layout_score);
			layout_score.setVisibility(View.GONE);
			edit_commentbody = (EditText) popupView.findViewById(R.id.edit_commentbody);
			image_comment_sure.setOnClickListener(this);

			text_comment_title.setText("回复");
		}
		popWindow_comment.setFocusable(true);
		popWindow_comment.setOutsideTouchable(false);
		// 设置允许在外点击消失
		popWindow_comment.setBackgroundDrawable(new BitmapDrawable());
		popWindow_comment.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 弹出动画
		popWindow_comment.setAnimationStyle(R.style.mypopwindow_anim_style);
		popWindow_comment.showAtLocation(mainview, Gravity.BOTTOM, 0, 0);
		// 关闭时缓存已输入的内容
		popWindow_comment.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					RelicApplication relicApplication = (RelicApplication) activity.getApplication();
					// Storing under the same key read when reopening gives each comment its own
					// draft.
					relicApplication.mapEditCache.put(String.valueOf(commentid) + edit_commentbody.getId(), edit_commentbody.getText().toString());
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Runs before the popup is dismissed after a successful reply, so the dismiss listener caches
	 * an empty draft for that comment.
	 */
	private void clearInput() {
		edit_commentbody.setText("");
	}

	class AsynReplyData extends AsyncTask<String, Void, String> {

		private int type;
		private Map<String, String> param;

		/**
		 * The request map is built here on the UI thread from current field values; the reply
		 * branch needs userinfo to be non-null, which holds when a signed-in user opened the
		 * popup.
		 */
		public AsynReplyData(int type) {
			this.type = type;
			param = new HashMap<String, String>();
			if (type == ShowReply) {
				param.put("commentid", String.valueOf(commentid));
			} else {
				param.put("action", "reply");
				param.put("commentid", String.valueOf(commentid));
				param.put("replybody", str_replybody);
				param.put("replyuid", userinfo.getUid());
				param.put("replynickname", userinfo.getNickname());
				param.put("replytime", str_replytime);
				param.put("replyheadurl", userinfo.getBig_avatar());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (type) {
			case AddReply:
				// Only reply submission shows a loading dialog; because the dialog field is
				// shared, any task's onPostExecute dismisses the last one created.
				dialog = new LoadDialog(SchoolCommentDetailsActivity.this, "正在提交中,请稍候...", R.id.main_commentdetails);
				break;
			default:
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Any network exception leaves result null, which onPostExecute reports as a network
			// failure.
			String result = null;
			try {
				switch (type) {
				case AddReply:
					result = HttpPostData.PostData(param, "http://app.school.example/admin/schoolcomment/orgrep/");
					break;
				case ShowReply:
					result = HttpPostData.PostData(param, "http://app.school.example/admin/schoolcomment/comrep/");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (!HttpCommon.hasText(result)) {
					// 请求失败请检查网络
					HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
				} else {
					JSONObject obj = new JSONObject(result);
					// A nonzero ret shows the server's msg text, whichever task type ran.
					if (obj.optInt("ret") != 0) {
						HttpCommon.showMessage(getApplicationContext(), obj.optString("msg"));
					} else {
						switch (type) {
						case AddReply:
							clearInput();
							popWindow_comment.dismiss();
							// The list is reloaded from the server rather than updated locally, so
							// the new reply appears with the server's data.
							new AsynReplyData(ShowReply).execute();
							HttpCommon.showMessage(getApplicationContext(), "回复成功");
							break;
						case ShowReply:
							JSONArray array = obj.optJSONArray("commentInfo");
							// If the array is absent or jsonToReply throws, the catch below leaves
							// the previous list on screen.
							listReply = JsonToEntity.jsonToReply(array);
							adapter.setList(listReply);
							break;
						default:
							break;
						}
					}
				}
			} catch (Exception e) {
				// Parse errors are only printed; the dialog has already been dismissed above, so
				// the screen returns to its idle state.
				e.printStackTrace();
			}
		}

	}
}
