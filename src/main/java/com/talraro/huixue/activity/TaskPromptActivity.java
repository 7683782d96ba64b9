/*
 * Shows the help pages for one TaskEntity, passed in by startAction as the "task" extra. Its image
 * names become drawable ids that drive both the ViewPager pages and the row of indicator dots. The
 * action button runs a step chosen by task id. The invite-code and sign-in steps send a request
 * through AbTask: get() performs it and fills resultMsg/resultCode, and update() acts on those
 * values. isLoadData and the button label mark a request in flight from the moment it starts until
 * update() finishes. userInfo and goldView are inherited fields; userInfo is re-read on every
 * resume.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.base.BaseDetailActivity;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.TaskEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.GoldView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskPromptActivity extends BaseDetailActivity{
	
	private Activity mContext = null;
	private ImageView image_menu_back;
	private TextView text_menu_title; //标题
	private ViewPager viewPager; 
	private LinearLayout ll_indicators;//指标容器
	/**
	 * Shared by the indicator dots and the pager images; initData creates it with 5px margins
	 * before anything uses it.
	 */
	private LinearLayout.LayoutParams lp_ww = null; //指示器
	private MyPagerAdapter myPagerAdapter = null;
	private TextView txt_task_prompt;//描述
	private TextView txt_task_exectu;//执行任务按钮
	private TaskEntity task = null;//获取传递过来的TaskEntity
	/**
	 * Drawable ids in imgPrompt order. Its size is both the page count and the number of indicator
	 * dots, so pages and dots line up by index.
	 */
	private List<Integer> listImage = null;
	/**
	 * Set in get() when the server reports a successful sign-in, then read by update() to credit
	 * the gold and animate it.
	 */
	private int signGold;//签到获取的金币
	//判断是否执行任务
	private boolean isLoadData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_prompt);
		mContext = this;
		initView();
		initData();
		RelicApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read here so that a login finished in the LoginActivity opened by taskExecte counts
		// once this screen is back on top.
		userInfo = SharedPreferencesUtils.getUserInfo(mContext);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		goldView = (GoldView) findViewById(R.id.goldview);
		image_menu_back = (ImageView)findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ll_indicators = (LinearLayout) findViewById(R.id.ll_indicators);
		txt_task_prompt = (TextView) findViewById(R.id.txt_task_prompt);
		txt_task_exectu = (TextView) findViewById(R.id.txt_task_exectu);
		viewPager.setOnPageChangeListener(viewPagerChange);
		image_menu_back.setOnClickListener(OnViewClick);
		txt_task_exectu.setOnClickListener(OnViewClick);
	}
	
	private void initData() {
		// 获取传递过来的参数TaskEntity
		task = (TaskEntity) getIntent().getSerializableExtra("task");
		// 初始化标题
		text_menu_title.setText(task.getTaskContent());
		lp_ww = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_ww.setMargins(5, 5, 5, 5);
		String[] imgPrompt = task.getImgPrompt();
		listImage = new ArrayList<Integer>();
		int num = 0;
		int id = 0;
		for (String img : imgPrompt) {
			// getIdentifier gives 0 when no drawable has the trimmed name, and that 0 is still
			// added as a page.
			id = getResources().getIdentifier(img.trim(), "drawable", getPackageName());
			listImage.add(id);
			ImageView point = new ImageView(mContext);
			point.setLayoutParams(lp_ww);
			// Only the first dot starts highlighted, matching the pager's first page, 0.
			point.setImageResource(num == 0 ? R.drawable.point_display : R.drawable.point_hide);
			ll_indicators.addView(point);
			num++;
		}
		myPagerAdapter = new MyPagerAdapter();
		viewPager .setAdapter(myPagerAdapter);
		//描述
		txt_task_prompt.setText(task.getTaskPrompt());
		//任务执行按钮
		txt_task_exectu.setText(task.getBtnText());
	}
	
	//静态跳转类
	public static void startAction(Activity activity,TaskEntity task){
		Intent intent = new Intent();
		intent.putExtra("task",task);
		IntentUtil.start_activity_Left(activity, TaskPromptActivity.class, intent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	private View.OnClickListener OnViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_menu_back:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.txt_task_exectu://执行任务
				taskExecte();
				break;
			default:
				break;
			}
		}
	};
	
	private void taskExecte(){
		// Task 3 opens CustomCourseActivity with no login check; 4 and 5 send a logged-out user to
		// LoginActivity; 6 and 7 act like the back button; any other id does nothing.
		switch (task.getTaskId()) {
		case 3://定制课程任务
			IntentUtil.start_activity_Left(mContext, CustomCourseActivity.class);
			break;
		case 4://生成邀请码
			if(userInfo==null){
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
				return;
			}
			// isLoadData stops a second tap from starting another request while one is pending.
			// Unlike sign-in, this case does not check the network first.
			if(!isLoadData){
				getInviteCodeTask();
			}
			break;
		case 5://签到
			if(userInfo==null){
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
				return;
			}
			if(NetWorkHelper.isNetworkAvailable(mContext)){
				if(!isLoadData){
					getSignTask();
				}
			}else{
				ToastUtil.showToast(mContext, R.string.no_network);
			}
			break;
		case 6:
			image_menu_back.performClick();
			break;
		case 7:
			image_menu_back.performClick();
			break;
		}
	}

	//ViewPager改变事件
	ViewPager.OnPageChangeListener viewPagerChange = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// Loops over listImage, whose size matches the dots added in initData: the dot at
			// position is shown and every other dot is hidden.
			for (int i = 0; i < listImage.size(); i++) {
				if (i == position) {
					((ImageView) ll_indicators.getChildAt(position))
							.setImageResource(R.drawable.point_display);
				} else {
					((ImageView) ll_indicators.getChildAt(i))
							.setImageResource(R.drawable.point_hide);
				}
			}
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageScrollStateChanged(int state) {}
	};

	/***** ViewPager适配器 ****/
	private class MyPagerAdapter extends PagerAdapter {
		public MyPagerAdapter() {
			super();
		}
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}
		public int getCount() {
			return listImage.size();
		}
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		/**
		 * A new ImageView is built for each page and removed again in destroyItem, so no views are
		 * cached.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(mContext);
			image.setLayoutParams(lp_ww);
			image.setPadding(20, 20, 20, 20);
			image.setImageResource(listImage.get(position));
			((ViewPager) container).addView(image);
			return image;
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	
	//获取邀请码
	public void getInviteCodeTask(){
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private String resultMsg = null;
			private int resultCode = 0;
			public void update() {
				// Data_load_fail shows the server's message, Data_load_error a local failure text,
				// and Data_load_ok success; in every case the button label is restored.
				switch (resultCode) {
				case HandlerMessage.Data_load_fail:
				case HandlerMessage.Data_load_error:
					ToastUtil.showToast(mContext, resultMsg);
					break;
				case HandlerMessage.Data_load_ok:
					ShowShare(getString(R.string.share_invite_title),getString(R.string.share_invite_content,resultMsg),null,getString(R.string.share_app),false);
					break;
				}
				isLoadData = false;
				txt_task_exectu.setText(task.getBtnText());
			}
			public void get() {
				try {
					// userInfo is non-null here because taskExecte returns early when it is null.
					String result = DataRequest.getInviteCode(userInfo.getUid());
					if(StringUtil.isBlank(result)){
						resultMsg = getString(R.string.err_invite_code_get);
						resultCode = HandlerMessage.Data_load_error;
					}else{
						JSONObject object = new JSONObject(result);
						// With ret 0, the "code" field becomes resultMsg; update() puts it into
						// the share_invite_content string and shares it.
						if(object.optInt("ret")==0){
							resultMsg = object.optString("code");
							resultCode = HandlerMessage.Data_load_ok;
						}else{
							resultMsg = object.optString("msg");
							resultCode = HandlerMessage.Data_load_fail;
						}
					}
				} catch (JSONException e) {
					resultMsg = getString(R.string.err_invite_code_get);
					resultCode = HandlerMessage.Data_load_error;
					LogUtil.error("TaskPromptActivity getInviteCodeTask()", e.getMessage());
				}
			}
		});
		mAbTask.execute(item);
		// The flag and the loading label are set right after execute; update() clears the flag and
		// restores task.getBtnText().
		isLoadData = true;
		txt_task_exectu.setText(R.string.invite_code_create);
	}
	
	//签到任务
	public void getSignTask(){
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private String resultMsg = null;
			private int resultCode = 0;
			public void update() {
				switch (resultCode) {
				case HandlerMessage.Data_load_fail:
				case HandlerMessage.Data_load_error:
					ToastUtil.showToast(mContext, resultMsg);
					break;
				case HandlerMessage.Data_load_ok:
					// Both the stored user gold and the animation use signGold; for example, gold
					// 10 shows "+10" with the sign_ok message.
					SharedPreferencesUtils.changeUserGold(mContext,1,signGold);
					goldView.start(String.format("+%d", signGold), resultMsg);
					break;
				}
				isLoadData = false;
				txt_task_exectu.setText(task.getBtnText());
			}
			public void get() {
				try {
					String result = DataRequest.getSignData(userInfo.getUid());
					if(StringUtil.isBlank(result)){
						resultMsg = getString(R.string.sign_fail);
						resultCode = HandlerMessage.Data_load_error;
					}else{
						JSONObject object = new JSONObject(result);
						//0签到成功;-1今天已经签到过了;其他签到失败
						if(object.getInt("ret")==0 || object.getInt("ret")==-1){
							//存储上次签到日期
							SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd" );
							SharedPreferences sp = SharedPreferencesUtils.getSPUSER(mContext,userInfo.getUid());
							SharedPreferences.Editor editor = sp.edit();//使SharedPreferences处于可编辑状态
							editor.putString("sign_time", sdf.format(new Date()));
							editor.commit();//提交
							if(object.optInt("ret")==0){
								signGold = object.optInt("gold");
								resultMsg = getString(R.string.sign_ok);
								resultCode = HandlerMessage.Data_load_ok;
							}else if(object.optInt("ret")==-1){
								resultMsg = getString(R.string.sign_fail_2);
								resultCode = HandlerMessage.Data_load_fail;
							}
						}
					}
				} catch (Exception e) {
					resultMsg = getString(R.string.sign_fail);
					resultCode = HandlerMessage.Data_load_error;
					LogUtil.error("TaskPromptActivity getSignTask()", e.getMessage());
				}
			}
		});
		mAbTask.execute(item);
		isLoadData = true;
		// The label stays as sign_loading until update() puts back the task's button text.
		txt_task_exectu.setText(R.string.sign_loading);
	}
}
