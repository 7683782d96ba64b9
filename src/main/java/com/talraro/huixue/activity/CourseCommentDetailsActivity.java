/*
 * Shows one comment passed in the launching intent with the list of replies to it, and lets a
 * logged-in user post a new reply. onCreate binds the views and the adapter, then initData fills
 * the header from the comment and starts an AsynReplyData task in ShowReply mode to load the list.
 * The reply button opens a popup that is built once and reused; its confirm button routes back
 * into onClick, which starts an AddReply task. When that post succeeds, the task clears the input,
 * closes the popup and starts a new ShowReply load. Text typed but not sent is kept in the
 * application's mapEditCache under the comment id joined with the edit field's view id, and is put
 * back when the popup opens again.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 评论详情页
 */
public class CourseCommentDetailsActivity extends Activity implements View.OnClickListener {
	private ImageView image_menu_back; // 后退按钮
	private TextView text_menu_title; // 标题
	private TextView text_menu_right; // 回复按钮
	private ImageView img_personhead; // 头像
	private TextView text_nickname; // 昵称
	private TextView text_time; // 时间
	private TextView text_commentbody; // 评论内容
	private TextView text_name;// 标题
	private ListView listview_reply;//回复列表
	
	private ReplyAdapter adapter;
	/**
	 * Starts empty and is handed to the adapter. Each ShowReply result replaces this reference
	 * with a new list and passes it to the adapter through setList.
	 */
	private List<ReplyEntity> listReply=new ArrayList<ReplyEntity>();
	private int commentid;
	private CommentEntity comment;	
	/**
	 * Only AddReply tasks are stored here, so onClick can ignore a second send while one is still
	 * running. ShowReply tasks are started and forgotten.
	 */
	private AsynReplyData mAsynReplyData;//异步加载回复数据
	private LoadDialog dialog;
	/**
	 * onClick fills this and str_replytime before it builds the AddReply task, because the task's
	 * constructor copies them into its request parameters.
	 */
	private String str_replybody;//回复内容
	private String str_replytime;//回复时间
	/**
	 * Type codes for AsynReplyData. Each one chooses the request parameters, the endpoint and how
	 * the result is handled.
	 */
	public static final int AddReply = 11;
	public static final int ShowReply = 12;
	protected LinearLayout layout_score;
	protected EditText edit_commentbody;// 回复内容
	protected ImageView image_comment_sure;//评论确定按钮
	protected TextView text_comment_title;//评论框标题
	protected PopupWindow popWindow_comment; // 回复输入窗口
    /**
     * Reloaded from shared preferences in every onResume. A null value means no user is logged in,
     * and the reply button then opens the login screen.
     */
    private UserInfoEntity userinfo;
    private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_commentdetails);
		
		//初始化
		initView();
		initData();
		
		RelicApplication.getInstance().addActivity(this);
	}
	
	//初始化控件
	private void initView(){		
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		text_menu_right = (TextView) findViewById(R.id.text_menu_right);	
		img_personhead=(ImageView) findViewById(R.id.img_personhead);		
		text_nickname=(TextView) findViewById(R.id.text_nickname);		
		text_time=(TextView) findViewById(R.id.text_time);		
		text_commentbody=(TextView) findViewById(R.id.text_commentbody);
		text_name = (TextView) findViewById(R.id.text_title);
		listview_reply=(ListView) findViewById(R.id.listview_reply);	
		
		text_menu_title.setText("评论");
		text_menu_right.setText("回复");
		
		image_menu_back.setOnClickListener(this);
		text_menu_right.setOnClickListener(this);	
		
		text_menu_right.setVisibility(View.VISIBLE);
		text_name.setVisibility(View.VISIBLE);
		
		adapter=new ReplyAdapter(this, listReply,listview_reply);
		listview_reply.setAdapter(adapter);
	}
  
	//初始化数据
	private void initData(){
		// The intent must carry a CommentEntity under "comment". If it does not, getCommentid
		// throws and onCreate fails.
		comment=(CommentEntity) this.getIntent().getSerializableExtra("comment");
		commentid=comment.getCommentid();
		ImageLoader.getInstance().displayImage(comment.getHeadurl(), img_personhead, DisplayImageOptionsUtil.getHeadOptions());
		text_nickname.setText(comment.getNickname());
		text_time.setText(HttpCommon.timeFormat(comment.getTime()));
		text_commentbody.setText(comment.getCommentbody());
		text_name.setText(comment.getTitle());
		
		//异步获取回复
		new AsynReplyData(ShowReply).execute();
	}		
	
	@Override
	public void onResume() {
		super.onResume();
		//用户信息
		userinfo=SharedPreferencesUtils.getUserInfo(this);
		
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
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  
    }

	@Override
	public void onClick(View v) {
		if(v==image_menu_back){
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
		}
		if(v==text_menu_right){
			if(userinfo!=null){
				uid=userinfo.getUid();
				// The popup and edit_commentbody are only created inside showCommentPopup, so the
				// draft can only be restored after this call. The key is built the same way
				// onDismiss builds it: for comment id 42 it is "42" followed by the field's view
				// id. The empty catch ignores any failure.
				showCommentPopup(this,findViewById(R.id.main_commentdetails));	
				try {
					RelicApplication relicApplication= (RelicApplication) this.getApplication();
					edit_commentbody.setText(relicApplication.mapEditCache.get(commentid+ ""+edit_commentbody.getId()));
				} catch (Exception e) {}
			}else {
				IntentUtil.start_activity_Left(CourseCommentDetailsActivity.this,LoginActivity.class);
			}			
		}
		// image_comment_sure stays null until the popup has been shown once, so this branch cannot
		// match before then.
		if(v==image_comment_sure){
			str_replybody=edit_commentbody.getText().toString();
			// A false from hasText counts as empty input: the user is prompted and nothing is
			// sent.
			if(!HttpCommon.hasText(str_replybody))
			{
				HttpCommon.showMessage(getApplicationContext(), "请填写回复内容");
			} else {
				// The reply time is the device clock in epoch milliseconds, sent as a decimal
				// string.
				str_replytime=System.currentTimeMillis()+"";
				// A new post starts only when there is no earlier task or the earlier one has
				// finished. A tap while a post is running sends nothing, but the keyboard is still
				// hidden below.
				if(mAsynReplyData== null || mAsynReplyData.getStatus()==AsyncTask.Status.FINISHED){
					mAsynReplyData= null;
					mAsynReplyData= new AsynReplyData(AddReply);
					mAsynReplyData.execute();
				}	
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(edit_commentbody.getWindowToken(), 0);
			}
		}
		
	}
	/**异步加载请求数据
	 */
	class AsynReplyData extends AsyncTask<String, Void, String>
	{	
		/**
		 * Built in the constructor on the UI thread, so it captures commentid, the reply text, the
		 * time and userinfo as they are at creation. The AddReply branch needs userinfo to be
		 * non-null.
		 */
		private Map<String, String> param;
		private int type;
		
		public AsynReplyData(int type) {
			this.type=type;
			param = new HashMap<String, String>();
			if(type==ShowReply){
				param.put("commentid", String.valueOf(commentid));
			}else {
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
				// The loading dialog is only created for posts. It is stored in the activity's
				// dialog field and dismissed in onPostExecute.
				dialog=new LoadDialog(CourseCommentDetailsActivity.this, "正在提交中,请稍候...", R.id.main_commentdetails);
				break;
			default:
				break;
			}
	    }
	    
		@Override
		protected String doInBackground(String... params) {
			// Stays null if PostData throws. onPostExecute then fails the hasText check and shows
			// the no-network message.
			String result=null;
			try {
				switch (type) {				
					case AddReply:					
						result=HttpPostData.PostData(param, "http://app.courses.example/admin/coursecomment/coureply/");
						break;
					case ShowReply:
						result=HttpPostData.PostData(param, "http://app.courses.example/admin/coursecomment/comrep/");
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
				if(dialog!=null){
					dialog.dismiss();
		    	}
				// A false from hasText means no usable response, and a network message is
				// shown.
				if(!HttpCommon.hasText(result)){
					HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
				}else {
					JSONObject obj=new JSONObject(result);
			    	// optInt returns 0 when "ret" is missing, so a response without it is handled
			    	// as a success.
			    	if(obj.optInt("ret")!=0)
			    	{
			    		HttpCommon.showMessage(getApplicationContext(), obj.optString("msg"));
			    	}else {					
						switch (type) {							
							case ShowReply:{
								//更新listview内容									
								JSONArray array=obj.optJSONArray("commentInfo");
								// Builds a new list from the "commentInfo" array and swaps it into
								// the adapter.
								listReply=JsonToEntity.jsonToReply(array);
								adapter.setList(listReply);
							} break;
							case AddReply:{
								clearInput();
								// clearInput runs first, so the onDismiss that fires here saves an
								// empty draft and drops the text that was just sent. A fresh
								// ShowReply load then brings in the new reply.
								popWindow_comment.dismiss();
								//更新回复内容
								new AsynReplyData(ShowReply).execute();	
								HttpCommon.showMessage(getApplicationContext(), "回复成功");
							} break;
							default:
								break;
						}
				    }
				}							
			} catch (Exception e) {
				// A response that is not valid JSON is only printed. The user sees nothing, and
				// the popup stays open after a post.
				e.printStackTrace();
			}
		}

		
	}
	
	/**回复输入窗口
	 */
	public void showCommentPopup(final Activity activity,View mainview) {			
		// The popup and its inner views are created on the first call only. Later calls reuse
		// them, so a draft typed earlier can still be in the field.
		if(popWindow_comment == null){
			LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			View upView = mLayoutInflater.inflate(R.layout.layout_comment, null);
			// The final true makes the popup focusable, so the EditText inside it can take
			// keyboard input.
			popWindow_comment = new PopupWindow(upView,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, true);
			
			text_comment_title=(TextView) upView.findViewById(R.id.text_comment_title);
			image_comment_sure=(ImageView) upView.findViewById(R.id.image_comment_sure);		
			layout_score=(LinearLayout) upView.findViewById(R.id.layout_score);
			layout_score.setVisibility(View.GONE);//隐藏打分框
			edit_commentbody=(EditText) upView.findViewById(R.id.edit_commentbody);
			
			image_comment_sure.setOnClickListener(this);//评论确定按钮
			
			text_comment_title.setText("回复");
		}		
        
        // 设置好参数之后再show
        popWindow_comment.setFocusable(true);
		popWindow_comment.setOutsideTouchable(false);
		popWindow_comment.setBackgroundDrawable(new BitmapDrawable());
		// The popup asks for the soft keyboard and resizes instead of being covered, so the input
		// field stays visible above it.
		popWindow_comment.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow_comment.setAnimationStyle(R.style.mypopwindow_anim_style);// 动画效果 	
		// Anchored to the bottom edge of the activity's root view, main_commentdetails.
		popWindow_comment.showAtLocation(mainview, Gravity.BOTTOM, 0, 0);
		
		// 关闭时缓存未提交的输入内容
		popWindow_comment.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				try {
					RelicApplication relicApplication= (RelicApplication) activity.getApplication();
					// Saves whatever the field holds each time the popup closes, whether by a
					// successful send or by the user. The key matches the one read in onClick.
					relicApplication.mapEditCache.put(String.valueOf(commentid)+edit_commentbody.getId(), edit_commentbody.getText().toString());
				} catch (Exception e) {}
			}
		});

	}
	
    /**清空评论信息
	 */
	private void clearInput() {
		// Emptied before the popup is dismissed, so the draft saved on dismiss is empty.
		edit_commentbody.setText("");
	}		
}
