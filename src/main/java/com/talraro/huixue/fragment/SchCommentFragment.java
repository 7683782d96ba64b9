/*
 * Shows a school's comments as a paged list with pull-to-refresh and load-more, plus a bottom
 * popup for writing a comment with three star ratings. The list is set up only once both the
 * school (from setData) and the inflated view (from onCreateView) exist; each posts a message to
 * the handler, which checks both. A header refresh resets the offset and fetches the first page
 * through getCommentData, and a footer load fetches the next page. Submitting goes through
 * addCommentData; on success it tells the host activity, clears the form and refreshes the list.
 * Unsent drafts are kept in the application's mapEditCache, keyed by school id plus view id.
 */
package com.talraro.huixue.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.activity.SchoolCommentDetailsActivity;
import com.talraro.huixue.adapter.DiscussAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.SchoolEntity;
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

/**
 * Handles both the "start comment" and the popup's confirm clicks in onClick, and handles list
 * item taps in onItemClick.
 */
public class SchCommentFragment extends FragmentSupport implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Activity activity;
	private SchoolEntity schoolentity;
	private UserInfoEntity userInfo;
	private LoadDialog dialog;
	/**
	 * Holds the host activity cast to the callback in onAttach, so the host must implement
	 * SchCommentNumsChange.
	 */
	private SchCommentNumsChange mCommentNumsChange;
	private DiscussAdapter adapter;

	/** 显示内容视图 */
	private View view;
	/**
	 * Set to true in onCreateView and never cleared; the handler uses it to tell whether view can
	 * be searched for child views.
	 */
	private boolean initViewFlag;
	/**查询刷新*/
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * Collects every page loaded since the last header refresh; the adapter is given this same
	 * list object.
	 */
	private List<CommentEntity> list = new ArrayList<CommentEntity>();
	/**
	 * Holds only the most recently fetched page; its size decides whether another page may exist.
	 */
	private List<CommentEntity> newlist = new ArrayList<CommentEntity>();
	/**
	 * Offset of the next page to request; it moves forward by number only after a full page
	 * arrives.
	 */
	private int current=0;
	private int number=10;
	
	/** 评论区*/
	private boolean isAdding;
	private String str_commentbody;
	private String str_commenttime;
	private TextView text_startcomment;
	private EditText edit_commentbody;
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	private RatingBar ratingBar3;
	private ImageView image_comment_sure;
	private PopupWindow popWindow_comment;
	private TextView text_comment_title, text_1, text_2, text_3;
	private LinearLayout layout_score;
	private String score1;//课程质量 
	private String score2;//师资力量 
	private String score3;//教学环境 
	
	/**
	 * Implemented by the host activity so it can show an updated comment count after a successful
	 * post.
	 */
	public interface SchCommentNumsChange {
		public void addCommentNums(int nums);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		try {
			// A host that does not implement the callback fails here with a ClassCastException
			// carrying the activity's description.
			mCommentNumsChange = (SchCommentNumsChange) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement CommentNumsChange");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		view = inflater.inflate(R.layout.fragment_comment, null);
		initViewFlag = true;
		// The list is not built yet; the handler skips it until setData has also supplied a
		// school.
		handler.sendEmptyMessage(0);
		
		return view;
	}
	
	/**
	 * Only the first non-null school is accepted; later calls change nothing.
	 */
	public void setData(SchoolEntity school) {
		if (this.schoolentity == null) {
			if (school != null) {
				this.schoolentity = school;
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (schoolentity != null) { //数据已设置
				if (initViewFlag) { //视图已创建
					initView(view);
					// Starts the header refresh in code so the first page loads without a pull
					// gesture.
					mAbPullToRefreshView.headerRefreshing();
				}
			}
		}
	};
	
	/** 初始化视图 */
	private void initView(View view) {
		text_startcomment=(TextView) view.findViewById(R.id.text_startcomment);
		mAbPullToRefreshView=(AbPullToRefreshView) view.findViewById(R.id.pullRefreshView);
		mListView=(ListView) view.findViewById(R.id.listview_comments);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(listRefresh);
		mAbPullToRefreshView.setOnFooterLoadListener(listLoad);
		// The adapter gets the shared list, so later clear and addAll calls show up after setList.
		adapter = new DiscussAdapter(activity, list, mListView);
		mListView.setAdapter(adapter);
		
		text_startcomment.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SchCommentFragment");
		// Re-read on every resume, so a login finished in LoginActivity is seen on return; null
		// means not logged in.
		userInfo = SharedPreferencesUtils.getUserInfo(activity);
	}
	
	//查询刷新列
	private AbPullToRefreshView.OnHeaderRefreshListener listRefresh = new AbPullToRefreshView.OnHeaderRefreshListener(){
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
				// Clearing the list and resetting current to 0 before the fetch makes a refresh
				// replace the rows instead of appending to them.
				list.clear();
				adapter.setList(list);
				current=0;
				getCommentData();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(), R.string.loading_no_network);
				// Without a fetch nothing else ends the refresh, so the indicator is stopped here.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}
	};
	
	private AbPullToRefreshView.OnFooterLoadListener listLoad = new AbPullToRefreshView.OnFooterLoadListener(){
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
				// Uses the current offset left by the last full page, for example 10 after one
				// page of 10.
				getCommentData();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(), R.string.loading_no_network);
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchCommentFragment");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	//列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent=new Intent();
		// Writes the school name into the comment object itself before it is passed as an Intent
		// extra to the detail screen.
		list.get(position).setTitle(schoolentity.getSchoolname());
		intent.putExtra("comment", list.get(position));
		IntentUtil.start_activity_Left(activity,SchoolCommentDetailsActivity.class, intent);
	}

	@Override
	public void onClick(View v) {
		if(v==text_startcomment){
			// A user who is not logged in is sent to login and the popup is not opened.
			if(userInfo == null){
				IntentUtil.start_activity_Left(activity, LoginActivity.class);
				return;
			}
			showCommentPopup(activity,activity.findViewById(R.id.mian_schooldetails));
			// Restores the draft saved by the popup's dismiss listener; the text is set first, so
			// it comes back even if a rating key is missing.
			try{
				RelicApplication relicApplication=(RelicApplication) activity.getApplication();
    			 edit_commentbody.setText(relicApplication.mapEditCache.get(schoolentity.getId()+""+edit_commentbody.getId()));
    			 // With no saved rating the cache yields null and parseFloat throws; the empty
    			 // catch then leaves the remaining bars as they are.
    			 ratingBar1.setRating(Float.parseFloat(relicApplication.mapEditCache.get(schoolentity.getId()+""+ratingBar1.getId())));
    			 ratingBar2.setRating(Float.parseFloat(relicApplication.mapEditCache.get(schoolentity.getId()+""+ratingBar2.getId())));
    			 ratingBar3.setRating(Float.parseFloat(relicApplication.mapEditCache.get(schoolentity.getId()+""+ratingBar3.getId())));
    			}catch(Exception e){}
		}
		// image_comment_sure stays null until the popup is first built, so this branch only
		// matches clicks from the popup.
		if(v==this.image_comment_sure){
			str_commentbody = edit_commentbody.getText().toString();
			score1 = String.valueOf(ratingBar1.getRating());
			score2 = String.valueOf(ratingBar2.getRating());
			score3 = String.valueOf(ratingBar3.getRating());
			
			// The submit time is sent as epoch milliseconds in string form.
			str_commenttime = String.valueOf(System.currentTimeMillis());
			
			// An empty body shows a prompt; while isAdding is true a second tap does nothing,
			// which prevents a duplicate post.
			if (!HttpCommon.hasText(str_commentbody)) {
				HttpCommon.showMessage(activity, "请填写评论内容");
			} else if (isAdding) {
				
			} else {
				// The loading dialog is dismissed in addCommentData's update, on both success and
				// failure.
				dialog = new LoadDialog(activity, "正在提交中,请稍候...",
						R.id.mian_schooldetails);
				addCommentData();
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_commentbody.getWindowToken(), 0); 
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void showCommentPopup(final Activity activity, View mainview) {
		// The popup and its child views are built once and then reused; the fields keep pointing
		// at these views, along with the draft state they hold.
		if (popWindow_comment == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater
					.inflate(R.layout.layout_comment, null);
			// The popup is focusable so the EditText inside it can take keyboard input.
			popWindow_comment = new PopupWindow(view,
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			
			text_comment_title = (TextView)view.findViewById(R.id.text_comment_title);
			image_comment_sure = (ImageView)view.findViewById(R.id.image_comment_sure);
			layout_score = (LinearLayout)view.findViewById(R.id.layout_score);
			
			text_1 = (TextView)view.findViewById(R.id.text_1);
			text_2 = (TextView)view.findViewById(R.id.text_2);
			text_3 = (TextView)view.findViewById(R.id.text_3);
			
			ratingBar1 = (RatingBar)view.findViewById(R.id.ratingBar1);
			ratingBar2 = (RatingBar)view.findViewById(R.id.ratingBar2);
			ratingBar3 = (RatingBar)view.findViewById(R.id.ratingBar3);
			
			text_1.setText("课程质量");
			text_2.setText("师资力量 ");
			text_3.setText("教学环境");
			
			edit_commentbody = (EditText)view.findViewById(R.id.edit_commentbody);
			image_comment_sure.setOnClickListener(this);
			
		}
		popWindow_comment.setFocusable(true);
		popWindow_comment.setOutsideTouchable(false);
		// On older platform versions a PopupWindow needs a background before the back key or
		// outside touches can dismiss it.
		popWindow_comment.setBackgroundDrawable(new BitmapDrawable());
		// Together with ADJUST_RESIZE, this lets the soft keyboard push the bottom popup up
		// instead of covering the input.
		popWindow_comment.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		popWindow_comment.setAnimationStyle(R.style.mypopwindow_anim_style);
		popWindow_comment.showAtLocation(mainview, Gravity.BOTTOM, 0, 0);
		
		// A new listener replaces the previous one on every show; it saves the text and the three
		// ratings under keys made from school id and view id, for example id 5 and view id 100
		// give "5100".
		popWindow_comment.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				try{
				RelicApplication relicApplication=(RelicApplication) activity.getApplication();
				relicApplication.mapEditCache.put(schoolentity.getId()+""+edit_commentbody.getId(),edit_commentbody.getText().toString());
				relicApplication.mapEditCache.put(schoolentity.getId()+""+ratingBar1.getId(),String.valueOf(ratingBar1.getRating()));
				relicApplication.mapEditCache.put(schoolentity.getId()+""+ratingBar2.getId(),String.valueOf(ratingBar2.getRating()));
				relicApplication.mapEditCache.put(schoolentity.getId()+""+ratingBar3.getId(),String.valueOf(ratingBar3.getRating()));
				}catch(Exception e){}
			}
		});
	}
	
	//增加评论数据
	public void addCommentData(){
		// The get callback builds and posts the form, and update reads the stored result
		// afterwards; result stays null if the post throws.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		
		item.setListener(new AbTaskListener() {
			private String result = null;

			@Override
			public void get() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("action", "comment");
					param.put("schoolid", schoolentity.getId()+"");
					param.put("commentbody", str_commentbody);
					param.put("uid", userInfo.getUid());
					param.put("nickname", userInfo.getNickname());
					param.put("time", str_commenttime);
					param.put("headurl", userInfo.getBig_avatar());
					
					param.put("score1",score1);
					param.put("score2",score2);
					param.put("score3",score3);
					
					result = HttpPostData.PostData(param, "http://app.school.example/admin/schoolcomment/orgcom/");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				try {
					// Cleared first, so a failed or rejected post still allows another attempt.
					isAdding = false;
					dialog.dismiss();
					if (!HttpCommon.hasText(result)) {
						HttpCommon.showMessage(activity,
								R.string.loading_no_network);
					} else {
						JSONObject obj = new JSONObject(result);
						// A ret of 0 means success; any other value shows the server's msg and
						// leaves the popup open with its input.
						if (obj.optInt("ret") != 0) {
							HttpCommon.showMessage(activity, obj.optString("msg"));
						} else {
							// Clearing before dismiss means the dismiss listener caches an empty
							// draft, so the posted comment is not restored next time.
							clearInput();//清除评论信息
							popWindow_comment.dismiss();
							// The new count is the school's commentid plus one, so 7 is reported
							// as 8; schoolentity itself is not changed.
							mCommentNumsChange.addCommentNums(schoolentity.getCommentid() + 1);
							// Reloads from offset 0 so the new comment appears in the list.
							mAbPullToRefreshView.headerRefreshing();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpCommon.showMessage(activity, R.string.loading_no_network);
				}
			}
		});
		// Set before execute so a confirm tap made while the request is still running is ignored.
		isAdding = true;
		mAbTask.execute(item);
	}
	//获取评论数据
	public void getCommentData(){
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();

		item.setListener(new AbTaskListener() {
			private String result = null;

			@Override
			public void get() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					// Paging parameters: the offset in current and the page size in number (10).
					param.put("schoolid", String.valueOf(schoolentity.getId()));
					param.put("current", String.valueOf(current));
					param.put("number", String.valueOf(number));
					result = HttpPostData.PostData(param,"http://app.school.example/admin/schoolcomment/orgque/");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				try {
					// Both indicators stop and load-more is turned off; it is turned back on only
					// when there may be more to fetch.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mAbPullToRefreshView.setLoadMoreEnable(false);
					if (!HttpCommon.hasText(result)) {
						// With rows already shown, the user is told about the network and may
						// retry load-more; with an empty list, a refresh prompt is shown instead.
						if (list.size() != 0) {
							HttpCommon.showMessage(activity,
									R.string.loading_no_network);
							mAbPullToRefreshView.setLoadMoreEnable(true);
						} else {
							HttpCommon.showMessage(activity,
									R.string.loading_nonet_refresh);
						}
					} else {
						JSONObject obj = new JSONObject(result);
						if (obj.optInt("ret") != 0) {
							HttpCommon.showMessage(activity, obj.optString("msg"));
						} else {
							newlist = JsonToEntity.jsonToComment(obj);
							list.addAll(newlist);
							 adapter.setList(list);
							 //更新列表
							if (newlist.size() == number) {				
								mAbPullToRefreshView.setLoadMoreEnable(true);
								current = current + number;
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
	//.已经清理评论数据
	private void clearInput() {
		edit_commentbody.setText("");
		ratingBar1.setRating(0.0f);
		ratingBar2.setRating(0.0f);
		ratingBar3.setRating(0.0f);
	}
}
