/*
 * Shows a course's comment list with pull-to-refresh paging and lets a logged-in user post a
 * comment with three star ratings through a popup at the bottom of the screen. Views are built
 * only once both the inflated layout and the course exist: onCreateView and setData each post a
 * handler message, and whichever arrives second runs initView and starts the first refresh. A
 * header refresh clears the list and resets the offset, and a footer load fetches the next page. A
 * successful post clears the inputs, refreshes the list and reports a new count to the host
 * activity. Unsent popup input is cached per course in the application's shared map between
 * openings.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.activity.CourseCommentDetailsActivity;
import com.talraro.huixue.adapter.DiscussAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CourCommentFragment extends FragmentSupport implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;
	private Activity activity;

	private TextView text_startcomment;

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	/**
	 * Holds every comment loaded so far; it is the same instance handed to the adapter, so
	 * clearing or appending to it and then calling setList updates what is shown.
	 */
	private List<CommentEntity> list = new ArrayList<CommentEntity>();
	/**
	 * Last page received; its size decides whether another page may exist.
	 */
	private List<CommentEntity> newlist = new ArrayList<CommentEntity>();
	/**
	 * Set just before a post task starts and cleared in its update callback, so taps on the
	 * confirm button while a post is in flight are ignored.
	 */
	private boolean isAdding;

	private DiscussAdapter adapter;
	private UserInfoEntity userInfo;

	/**
	 * Ratings captured as strings from the three bars at the moment of submission and sent as
	 * score1 to score3.
	 */
	private String score1, score2, score3;
	private String str_commentbody, str_commenttime;
	private CourseEntity courseentity;
	private LoadDialog dialog;

	private boolean initViewFlag;

	/**
	 * Paging offset sent to the server; it advances by number only when a full page comes back, so
	 * with number 10 and a 7-item page it stays put.
	 */
	private int current = 0;
	private int number = 10;

	/**
	 * Both conditions must hold, so the message from onCreateView or setData that arrives first
	 * does nothing and the second builds the views and starts the first refresh.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (courseentity != null && initViewFlag) {
				initView(view);
				mAbPullToRefreshView.headerRefreshing();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		try {
			// The host activity must implement CourCommentNumsChange; the cast fails at attach
			// time, not at the first successful post.
			mCommentNumsChange = (CourCommentNumsChange) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement CommentNumsChange");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_comment, null);
		initViewFlag = true;
		// Posted rather than run directly; it only proceeds if setData has already supplied the
		// course.
		handler.sendEmptyMessage(0);
		return view;
	}

	public void setData(CourseEntity courseentity) {
		// Only the first non-null course is accepted and later calls are ignored, so the fragment
		// shows one course for its lifetime.
		if (this.courseentity == null && courseentity != null) {
			this.courseentity = courseentity;
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 初始化.
	 * 
	 * @param view
	 */
	private void initView(View view) {
		text_startcomment = (TextView) view
				.findViewById(R.id.text_startcomment);

		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.pullRefreshView);
		mListView = (ListView) view.findViewById(R.id.listview_comments);
		mAbPullToRefreshView.setOnHeaderRefreshListener(listRefresh);
		mAbPullToRefreshView.setOnFooterLoadListener(listLoad);

		text_startcomment.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		// The adapter is given the list field itself, which the refresh and load paths rely on
		// when they change it and call setList.
		adapter = new DiscussAdapter(activity, list, mListView);
		mListView.setAdapter(adapter);
	}

	/**
	 * Activity被创建.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 重新获得焦点
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a user who logged in from the screen opened by onClick can
		// comment on return; null means no stored user.
		userInfo = SharedPreferencesUtils.getUserInfo(activity);
		MobclickAgent.onPageStart("SchCommentFragment");
	}

	/**
	 * 失去焦点
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchCommentFragment");
	}

	/**
	 * 销毁view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 销毁.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击列表后.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Stamps the course name onto the tapped comment object itself before passing it to the
		// details screen.
		list.get(position).setTitle(courseentity.getCoursename());
		intent.putExtra("comment", list.get(position));
		IntentUtil.start_activity_Left(activity,
				CourseCommentDetailsActivity.class, intent);
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == text_startcomment) {
			// 开始评论
			if (userInfo == null) {
				// Without a stored user, the tap opens login instead of the popup.
				IntentUtil.start_activity_Left(activity, LoginActivity.class);
				return;
			}
			// The popup is anchored to a view looked up in the activity, so the host layout must
			// contain main_coursedetails.
			showCommentPopup(activity, activity.findViewById(R.id.main_coursedetails));
			//内容缓存
			try {
				// Restores text and ratings cached under keys built by concatenating the course id
				// with each widget's id. When a rating has no cached value, parseFloat throws, and
				// the catch leaves that bar and any later bars unchanged; the text is restored
				// first.
				RelicApplication relicApplication = (RelicApplication) activity
						.getApplication();
				edit_commentbody.setText(relicApplication.mapEditCache
						.get(courseentity.getId() + edit_commentbody.getId()));
				ratingBar1.setRating(Float.parseFloat(relicApplication.mapEditCache
						.get(courseentity.getId() + ratingBar1.getId())));
				ratingBar2.setRating(Float.parseFloat(relicApplication.mapEditCache
						.get(courseentity.getId() + ratingBar2.getId())));
				ratingBar3.setRating(Float.parseFloat(relicApplication.mapEditCache
						.get(courseentity.getId() + ratingBar3.getId())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (clickedView == image_comment_sure) {
			// 开始提交评论
			str_commentbody = edit_commentbody.getText().toString();
			score1 = String.valueOf(ratingBar1.getRating());
			score2 = String.valueOf(ratingBar2.getRating());
			score3 = String.valueOf(ratingBar3.getRating());
			// Device time in milliseconds is sent as the comment time.
			str_commenttime = String.valueOf(System.currentTimeMillis());
			// When HttpCommon.hasText rejects the body, nothing is sent; the ratings are not
			// checked, so zero ratings are accepted.
			if (!HttpCommon.hasText(str_commentbody)) {
				HttpCommon.showMessage(activity, "请填写评论内容");
			} else if (!isAdding) {
				// The dialog is created here and dismissed in the task's update callback.
				dialog = new LoadDialog(activity, "正在提交中,请稍候...",R.id.main_coursedetails);
				addCommentData();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(edit_commentbody.getWindowToken(), 0);
			}
		}
	}

	/**
	 * The host activity captured in onAttach; it receives the new comment count after each
	 * successful post.
	 */
	private CourCommentNumsChange mCommentNumsChange;

	/**
	 * 显示评论输入窗口.
	 */
	public void showCommentPopup(final Activity activity, View parent) {
		// The popup and its widgets are created once and reused, so the widget fields used by
		// onClick and clearInput stay valid between openings.
		if (popWindow_comment == null) {
			LayoutInflater lay = (LayoutInflater) activity
					.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View v = lay.inflate(R.layout.layout_comment, null);
			popWindow_comment = new PopupWindow(v, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			text_comment_title = (TextView) v
					.findViewById(R.id.text_comment_title);
			image_comment_sure = (ImageView) v
					.findViewById(R.id.image_comment_sure);
			layout_score = (LinearLayout) v.findViewById(R.id.layout_score);
			text_1 = (TextView) v.findViewById(R.id.text_1);
			text_2 = (TextView) v.findViewById(R.id.text_2);
			text_3 = (TextView) v.findViewById(R.id.text_3);

			ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
			ratingBar2 = (RatingBar) v.findViewById(R.id.ratingBar2);
			ratingBar3 = (RatingBar) v.findViewById(R.id.ratingBar3);

			text_1.setText("专业系统");
			text_2.setText("通俗易学");
			text_3.setText("价格优势");

			edit_commentbody = (EditText) v.findViewById(R.id.edit_commentbody);
			image_comment_sure.setOnClickListener(this);

		}

		popWindow_comment.setFocusable(true);
		popWindow_comment.setOutsideTouchable(false);
		popWindow_comment.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
		popWindow_comment
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow_comment
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 设置popupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
		popWindow_comment.setAnimationStyle(R.style.mypopwindow_anim_style);
		popWindow_comment.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// 关闭时缓存已输入的内容和评分
		popWindow_comment.setOnDismissListener(new OnDismissListener() {
			// Runs on every dismissal, whether by backing out or after a successful post, and
			// writes the current text and ratings under the same keys onClick reads. After a
			// success, clearInput has already run, so empty text and zero ratings are cached.
			@Override
			public void onDismiss() {
				try {
					RelicApplication relicApplication = (RelicApplication) activity
							.getApplication();
					relicApplication.mapEditCache.put(courseentity.getId() + edit_commentbody.getId(), edit_commentbody.getText().toString());
					relicApplication.mapEditCache.put(courseentity.getId() + ratingBar1.getId(), String.valueOf(ratingBar1.getRating()));
					relicApplication.mapEditCache.put(courseentity.getId() + ratingBar2.getId(), String.valueOf(ratingBar2.getRating()));
					relicApplication.mapEditCache.put(courseentity.getId() + ratingBar3.getId(), String.valueOf(ratingBar3.getRating()));
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * 添加评论.
	 */
	public void addCommentData() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			// Stays null when the post throws, which update handles the same way as an empty
			// reply.
			private String result = null;

			@Override
			public void get() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("action", "comment");
					param.put("courseid", String.valueOf(courseentity.getId()));
					param.put("commentbody", str_commentbody);
					param.put("uid", userInfo.getUid());
					param.put("nickname", userInfo.getNickname());
					param.put("time", str_commenttime);
					param.put("headurl", userInfo.getBig_avatar());
					param.put("score1",score1);
					param.put("score2",score2);
					param.put("score3",score3);

					// Course id, user identity fields, the three scores and the timestamp go in
					// one form post.
					result = HttpPostData.PostData(param, "http://app.example/admin/coursecomment/coucom/");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				try {
					// Cleared first, so a failed post still allows another attempt.
					isAdding = false;
					dialog.dismiss();
					// 网络或数据不可用
					if (!HttpCommon.hasText(result)) {
						HttpCommon.showMessage(activity,
								R.string.loading_no_network);
					} else {
						JSONObject obj = new JSONObject(result);
						// 错误
						if (0 != obj.optInt("ret")) {
							HttpCommon
									.showMessage(activity, obj.optString("msg"));
						} else {
							clearInput();
							popWindow_comment.dismiss();
							HttpCommon.showMessage(activity, "评论成功");
							// The new count is the course's commentid parsed as an integer plus
							// one, e.g. "4" gives 5. A non-numeric value throws into the catch
							// below, which skips the list refresh.
							mCommentNumsChange.addCommentNums(Integer.parseInt(courseentity.getCommentid()) + 1);
							mAbPullToRefreshView.headerRefreshing();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					HttpCommon.showMessage(activity, R.string.loading_no_network);
				}
			}
		});
		// Set before execute, so the flag is already true when the task starts.
		isAdding = true;
		mAbTask.execute(item);
	}

	/**
	 * Implemented by the host activity; nums is the total count to display.
	 */
	public static interface CourCommentNumsChange {
		public void addCommentNums(int nums);
	}

	/**
	 * 获取评论内容.
	 */
	public void getCommentData() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			private String result = null;

			@Override
			public void get() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("courseid", courseentity.getId());
					// current is the offset and number is the page size.
					param.put("current", String.valueOf(current));
					param.put("number", String.valueOf(number));

					result = HttpPostData.PostData(param, "http://app.example/admin/coursecomment/couque/");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void update() {
				try {
					// Both indicators are stopped whatever the outcome, and loading more stays
					// disabled unless a branch below turns it back on.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mAbPullToRefreshView.setLoadMoreEnable(false);
					// 网络或数据不可用
					if (!HttpCommon.hasText(result)) {
						// When comments are already shown, a failed fetch keeps footer loading
						// enabled so the user can retry; with an empty list, a different message
						// asks for a refresh.
						if (list.size() != 0) {
							mAbPullToRefreshView.setLoadMoreEnable(true);
							HttpCommon.showMessage(activity,
									R.string.loading_no_network);
						} else {
							HttpCommon.showMessage(activity,
									R.string.loading_nonet_refresh);
						}

					} else {
						JSONObject obj = new JSONObject(result);
						// 错误
						if (0 != obj.optInt("ret")) {
							HttpCommon
									.showMessage(activity, obj.optString("msg"));
						} else {
							// Appends rather than replaces; the header path clears the list first,
							// so a refresh yields only the first page.
							newlist = JsonToEntity.jsonToComment(obj);
							list.addAll(newlist);
							adapter.setList(list);
							// A full page means more may follow: at offset 0, a page of 10 moves
							// current to 10 and re-enables footer load. A final page of exactly 10
							// still allows one more fetch, which comes back empty.
							if (newlist.size() == number) {
								mAbPullToRefreshView.setLoadMoreEnable(true);
								current += number;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * 下拉刷新
	 */
	private AbPullToRefreshView.OnHeaderRefreshListener listRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {
		// Connectivity is checked before clearing, so an offline pull keeps the current list and
		// only ends the indicator.
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity
					.getApplicationContext())) {
				list.clear();
				adapter.setList(list);
				// Resetting the offset makes the fetch start from the first page.
				current = 0;
				getCommentData();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(),
						R.string.loading_no_network);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}
	};
	/**
	 * 上拉加载
	 */
	private AbPullToRefreshView.OnFooterLoadListener listLoad = new AbPullToRefreshView.OnFooterLoadListener() {
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity
					.getApplicationContext())) {
				// Fetches the page at the current offset without clearing, so the results are
				// appended.
				getCommentData();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(),
						R.string.loading_no_network);
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	};

	private void clearInput() {
		// Called after a successful post; the dismiss listener that follows caches these emptied
		// values.
		edit_commentbody.setText("");
		ratingBar1.setRating(0);
		ratingBar2.setRating(0);
		ratingBar3.setRating(0);
	}

}
