/*
 * Shows a video's comments in a pull-to-refresh list, posts new comments from a popup and shows a
 * comment's replies in a dialog. The views are wired and the first load is started only after both
 * onCreateView and setData have run; each of them posts a handler message that checks this. Every
 * server call runs in an AbTask: get makes the request and parses the response, and update applies
 * the result to the list, to toasts and to the host. Paging keeps the offset start equal to the
 * number of comments held. Each loaded page reports the server's total to the host through
 * VideoCommentNumsChange.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.adapter.DiscussAdapter;
import com.talraro.huixue.adapter.ReplyAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.ReplyEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频详情-评论: the video's comments (pull to refresh, load more), posting one, and a comment's
 * replies. The host activity gets the comment count.
 */
public class VideoCommentFragment extends FragmentSupport implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Implemented by the host activity, which onAttach requires; addCommentNums receives the
	 * server's total comment count after every loaded page.
	 */
	public interface VideoCommentNumsChange {
		public void addCommentNums(int commentNums);
	}

	private Activity activity;
	private VideoCommentNumsChange mCommentNumsChange;
	private VideoEntity video;
	private UserInfoEntity userInfo;

	private View view;
	/**
	 * initViewFlag means the layout is inflated; initDone means initView and the first refresh
	 * have already run, so they never run twice.
	 */
	private boolean initViewFlag, initDone;
	private TextView text_startcomment;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	private DiscussAdapter adapter;
	private List<CommentEntity> list = new ArrayList<CommentEntity>();

	/**
	 * Offset of the next page; set to list.size() after each page and reset to 0 by a header
	 * refresh.
	 */
	private int start = 0;
	private int pageSize = 10;
	/**
	 * True while a comment post is in flight, so repeated taps on the send button don't post the
	 * same comment twice.
	 */
	private boolean isAdding;
	private LoadDialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loads once both the view and the video are there, whichever comes second.
			if (video != null && initViewFlag && !initDone) {
				initDone = true;
				initView(view);
				// Puts the view into a header refresh, so the first page is fetched the same way a
				// pull would fetch it.
				mAbPullToRefreshView.headerRefreshing();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			// Casting here makes a host without the interface fail at attach time, rather than
			// later at the first page load.
			mCommentNumsChange = (VideoCommentNumsChange) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement VideoCommentNumsChange");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_comment, null);
		initViewFlag = true;
		handler.sendEmptyMessage(0);
		return view;
	}

	public void setData(VideoEntity video) {
		if (this.video == null && video != null) {
			this.video = video;
			handler.sendEmptyMessage(0);
		}
	}

	private void initView(View view) {
		text_startcomment = (TextView) view.findViewById(R.id.text_startcomment);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefreshView);
		mListView = (ListView) view.findViewById(R.id.listview_comments);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		adapter = new DiscussAdapter(activity, list, mListView);
		mListView.setAdapter(adapter);
		text_startcomment.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so after returning from the login screen a tap on the
		// start-comment text opens the popup instead of the login screen.
		userInfo = SharedPreferencesUtils.getUserInfo(activity);
		MobclickAgent.onPageStart("VideoCommentFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoCommentFragment");
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			// A refresh starts over at offset 0. The list is cleared only when the new page
			// arrives, so a failed refresh keeps the old comments.
			start = 0;
			getCommentData(true);
		} else {
			ToastUtil.showToast(activity, R.string.loading_no_network);
			// No request is made in this case, so nothing else would end the indicator; it is
			// finished here.
			mAbPullToRefreshView.onHeaderRefreshFinish();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			getCommentData(false);
		} else {
			ToastUtil.showToast(activity, R.string.loading_no_network);
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}

	/**
	 * One page of comments from offset start; a refresh replaces the list.
	 */
	private void getCommentData(final boolean refresh) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Data_load_error: no response, Data_load_fail: refused with a message, Data_load_ok:
			// a page parsed.
			private int resultCode = 0;
			private String msg;
			private int count;
			private List<CommentEntity> page;

			@Override
			public void get() {
				try {
					// start and pageSize are read when the request runs, so the offset reset by a
					// header refresh applies to this request.
					String result = DataRequest.getVideoComment(video.getId(), start, pageSize);
					if (!HttpCommon.hasText(result)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject obj = new JSONObject(result);
						if (obj.optInt("ret") != 0) {
							msg = obj.optString("msg");
							resultCode = HandlerMessage.Data_load_fail;
						} else {
							count = obj.optInt("count");
							page = JsonToEntity.jsonToVideoComment(obj);
							resultCode = HandlerMessage.Data_load_ok;
						}
					}
				} catch (Exception e) {
					// An exception here is only logged and leaves resultCode at 0 and page unset.
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				// One task serves both refresh and load-more, so both indicators are ended
				// whichever of them started it.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				if (resultCode == HandlerMessage.Data_load_error) {
					ToastUtil.showToast(activity, R.string.loading_no_network);
				} else if (resultCode == HandlerMessage.Data_load_fail) {
					ToastUtil.showToast(activity, msg);
				} else if (resultCode == HandlerMessage.Data_load_ok) {
					if (refresh) {
						list.clear();
					}
					list.addAll(page);
					// Example with count 23 and pages of 10: after the refresh the list holds 10,
					// start becomes 10, and load-more stays on because 10 < 23. After the third
					// page the list holds 23 and load-more is switched off.
					start = list.size();
					adapter.setList(list);
					mAbPullToRefreshView.setLoadMoreEnable(list.size() < count);
					// Reported after every page, so the host always shows the server's latest
					// total.
					mCommentNumsChange.addCommentNums(count);
				}
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onClick(View v) {
		if (v == text_startcomment) {
			// Posting needs a signed-in user; without one the tap opens the login screen instead
			// of the popup.
			if (userInfo == null) {
				IntentUtil.start_activity_Left(activity, LoginActivity.class);
				return;
			}
			showCommentPopup();
		} else if (v == image_comment_sure) {
			String comment = edit_commentbody.getText().toString();
			if (!HttpCommon.hasText(comment.trim())) {
				ToastUtil.showToast(activity, "请填写评论内容");
			} else if (!isAdding) {
				// The dialog is created before addComment because that task's update dismisses it.
				dialog = new LoadDialog(activity, "正在提交中,请稍候...", R.id.main_videodetail);
				addComment(comment);
				closeInput(activity);
			}
		}
	}

	/**
	 * 评论输入窗口: the shared comment layout without its score row.
	 */
	private void showCommentPopup() {
		// The popup and its views are built on first use and then reused. Its title is the video's
		// title at that moment, and typed text survives closing and reopening it.
		if (popWindow_comment == null) {
			View v = LayoutInflater.from(activity).inflate(R.layout.layout_comment, null);
			popWindow_comment = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			text_comment_title = (TextView) v.findViewById(R.id.text_comment_title);
			image_comment_sure = (ImageView) v.findViewById(R.id.image_comment_sure);
			layout_score = (LinearLayout) v.findViewById(R.id.layout_score);
			edit_commentbody = (EditText) v.findViewById(R.id.edit_commentbody);
			layout_score.setVisibility(View.GONE);
			text_comment_title.setText(video.getTitle());
			image_comment_sure.setOnClickListener(this);
			// The background drawable lets the focusable popup close on an outside touch or a back
			// press. The two input modes keep it above the soft keyboard by resizing.
			popWindow_comment.setBackgroundDrawable(new BitmapDrawable());
			popWindow_comment.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popWindow_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popWindow_comment.showAtLocation((View) activity.findViewById(R.id.main_videodetail), Gravity.BOTTOM, 0, 0);
	}

	private void addComment(final String comment) {
		// Set before the task starts and cleared in update whatever the outcome, so a failed post
		// can be retried.
		isAdding = true;
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Data_load_error: no response, Data_load_fail: refused with a message, Data_load_ok:
			// the comment was posted.
			private int resultCode = 0;
			private String msg;

			@Override
			public void get() {
				try {
					String result = DataRequest.addVideoComment(userInfo.getUid(), video.getId(), comment);
					if (!HttpCommon.hasText(result)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject obj = new JSONObject(result);
						if (obj.optInt("ret") != 0) {
							msg = obj.optString("msg");
							resultCode = HandlerMessage.Data_load_fail;
						} else {
							resultCode = HandlerMessage.Data_load_ok;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				isAdding = false;
				dialog.dismiss();
				if (resultCode == HandlerMessage.Data_load_error) {
					ToastUtil.showToast(activity, R.string.loading_no_network);
				} else if (resultCode == HandlerMessage.Data_load_fail) {
					ToastUtil.showToast(activity, msg);
				} else if (resultCode == HandlerMessage.Data_load_ok) {
					// On success the popup is cleared and closed, and the list is refreshed from
					// offset 0, which also reports the new total to the host.
					edit_commentbody.setText("");
					popWindow_comment.dismiss();
					ToastUtil.showToast(activity, "评论成功");
					mAbPullToRefreshView.headerRefreshing();
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * A tapped comment's replies, in a list dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list directly; it is the same list the adapter shows.
		final CommentEntity comment = list.get(position);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private List<ReplyEntity> replies = new ArrayList<ReplyEntity>();
			private String result;

			@Override
			public void get() {
				// The page size is pageSize or the comment's reply count, whichever is larger, so
				// one request from offset 0 fetches all replies. For example, 25 replies ask for
				// 25, and 3 replies ask for 10.
				result = DataRequest.getVideoReply(String.valueOf(comment.getCommentid()), 0,
						Math.max(comment.getReplycount(), pageSize));
				try {
					// A missing body or unparsable JSON throws here and leaves replies empty;
					// update tells the two cases apart by whether result has text.
					JsonToEntity.jsonToVideoReply(new JSONObject(result), replies);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				if (!HttpCommon.hasText(result)) {
					ToastUtil.showToast(activity, R.string.loading_no_network);
				} else if (replies.isEmpty()) {
					ToastUtil.showToast(activity, "暂无回复");
				} else {
					// The replies are shown in a plain ListView inside an alert dialog whose title
					// carries their count.
					ListView listView = new ListView(activity);
					listView.setAdapter(new ReplyAdapter(activity, replies, listView));
					new AlertDialog.Builder(activity).setTitle("回复(" + replies.size() + ")").setView(listView)
							.setPositiveButton(R.string.define, null).show();
				}
			}
		});
		mAbTask.execute(item);
	}
}
