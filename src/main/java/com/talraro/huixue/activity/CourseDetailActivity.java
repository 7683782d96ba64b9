/*
 * Displays one course, loaded by the id in the intent, in a four-page ViewPager (intro, detail,
 * comments, apply) that stays in step with a RadioGroup. onCreate binds the views, builds the
 * pager and then calls AbTaskGetCourse. That method fetches the course on a background AbTask, and
 * its update() fills course, the header and the intro page and hides the loading frame, or shows a
 * retry layout if the load fails. Each radio selection hands the current course to the matching
 * fragment and moves the pager to it. The like and share buttons only act once course is loaded.
 * goldView, userInfo, asynLikeInfoData and ShowShare are inherited from BaseDetailActivity, and
 * userInfo is reloaded on every resume.
 */
package com.talraro.huixue.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.MyFragmentPagerAdapter;
import com.talraro.huixue.base.BaseDetailActivity;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.fragment.ApplyFragment;
import com.talraro.huixue.fragment.CourCommentFragment;
import com.talraro.huixue.fragment.CourDetailFragment;
import com.talraro.huixue.fragment.CourIntroFragment;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.listener.MyPageChangeListener;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.GoldView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程详情页
 */
public class CourseDetailActivity extends BaseDetailActivity implements 
		View.OnClickListener,CourCommentFragment.CourCommentNumsChange,RadioGroup.OnCheckedChangeListener{
	/**
	 * Null until the first successful load, so a tab picked before then passes null to its
	 * fragment.
	 */
	private CourseEntity course;// 课程数据
	/**
	 * Sent to the server as the value of the "action" parameter.
	 */
	private String courseid;// 课程主键id
	private String coursename;// 课程名称
	private ImageView image_menu_left; // 后退按钮
	private TextView text_menu_title; // 标题
	private ImageView img_coursedetail;// 课程头像
	private ImageView image_menu_right_1;// 点赞功能
	private ImageView image_menu_right;// 分享功能
	private FrameLayout fralayout_load;// 放置整个模块的framelayout标签
	private LinearLayout linlayout_loaderror;// 获取失败点击重新请求
	private ViewPager pager_coursedetail;// 课程详情翻页控件
	/**
	 * Set when a load is started and cleared in update. It only stops the retry tap from starting
	 * a second load.
	 */
	private boolean isloading;// 是否正在加载中
	private RadioGroup radgroup_coursedetail; // 课程详情、评论、申请切换按钮
	private RadioButton radiobtn_comment; // 课程详情、评论、申请评论数量
	/**
	 * The order here must match the order of the radio buttons. onCheckedChanged uses a button's
	 * child index as the page index.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private CourIntroFragment mCourIntroFragment;// 简介
	private CourDetailFragment mCourDetailFragment;// 详情
	private CourCommentFragment mCommentFragment;// 评论
	private ApplyFragment mApplyFragment;// 我要申请

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载视图
		setContentView(R.layout.activity_coursedetail);
		// 获取bundle
		courseid = getIntent().getStringExtra("courseid");
		coursename = getIntent().getStringExtra("coursename");

		// 初始化
		initView();
		initViewPager();
		// 请求课程接口数据
		AbTaskGetCourse();

		RelicApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		goldView = (GoldView) findViewById(R.id.goldview);
		image_menu_left = (ImageView) findViewById(R.id.image_menu_left);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		image_menu_right_1 = (ImageView) findViewById(R.id.image_menu_right_1);
		image_menu_right = (ImageView) findViewById(R.id.image_menu_right);
		img_coursedetail = (ImageView) findViewById(R.id.img_coursedetail);
		fralayout_load = (FrameLayout) findViewById(R.id.fralayout_load);
		linlayout_loaderror = (LinearLayout) findViewById(R.id.linlayout_loaderror);
		pager_coursedetail = (ViewPager) findViewById(R.id.pager_coursedetail);
		radgroup_coursedetail = (RadioGroup) findViewById(R.id.radgroup_coursedetail);
		radiobtn_comment = (RadioButton) findViewById(R.id.radiobtn_comment);

		image_menu_left.setOnClickListener(this);
		image_menu_right_1.setOnClickListener(this);
		image_menu_right.setOnClickListener(this);
		linlayout_loaderror.setOnClickListener(this);
		text_menu_title.setText(coursename);
	}

	/**
	 * 初始化viewpager控件
	 */
	private void initViewPager() {
		mCourIntroFragment = new CourIntroFragment();
		mCourDetailFragment = new CourDetailFragment();
		mCommentFragment = new CourCommentFragment();
		mApplyFragment = new ApplyFragment();
		// 加载viewpager页面
		fragmentList.add(mCourIntroFragment);
		fragmentList.add(mCourDetailFragment);
		fragmentList.add(mCommentFragment);
		fragmentList.add(mApplyFragment);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		MyPageChangeListener myPageChangeListener = new MyPageChangeListener(radgroup_coursedetail);
		pager_coursedetail.setAdapter(adapter);
		pager_coursedetail.setOnPageChangeListener(myPageChangeListener);
		((RadioButton) radgroup_coursedetail.getChildAt(0)).setChecked(true);
		radgroup_coursedetail.setOnCheckedChangeListener(this);
		// A limit of 4 covers the three other pages, so all four fragments stay alive while the
		// user switches pages.
		pager_coursedetail.setOffscreenPageLimit(4);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Looks up the index of the checked button. For example, the third button gives i = 2, so
		// the comment fragment receives course and the pager moves to page 2.
		for (int i = 0; i < radgroup_coursedetail.getChildCount(); i++) {
			if (radgroup_coursedetail.getChildAt(i).getId() == checkedId) {
				switch (i) {
				case 0:
					mCourIntroFragment.setData(course);
					break;
				case 1:
					mCourDetailFragment.setData(course);
					break;
				case 2:
					mCommentFragment.setData(course);
					break;
				case 3:
					mApplyFragment.setData(course);
					break;
				default:
					break;
				}
				pager_coursedetail.setCurrentItem(i);// 跳转到该页
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Replaces the title taken from the intent with the name the server returned.
		coursename = course.getCoursename();
		text_menu_title.setText(coursename);

		ImageLoader.getInstance().displayImage(course.getCoursepic(), img_coursedetail, DisplayImageOptionsUtil.getCommonOptions());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 用户信息
		userInfo = SharedPreferencesUtils.getUserInfo(this);
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟分析
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_left) {// 关闭当前页
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v == image_menu_right_1) {// 点赞
			if (userInfo == null) {
				IntentUtil.start_activity_Left(this,LoginActivity.class);
				return;
			}
			// A like is sent only when course is loaded and no earlier like task is still running.
			// The task receives the key "courseid", the course id and the user's uid.
			if ((asynLikeInfoData == null|| asynLikeInfoData.getStatus() == AsyncTask.Status.FINISHED)&& course != null) {
				asynLikeInfoData = null;
				asynLikeInfoData = new AsynLikeInfoData();
				asynLikeInfoData.execute("courseid",String.valueOf(course.getId()),userInfo.getUid());
			}
		} else if (v == image_menu_right) {// 分享
			if (course != null) {
				ShowShare(getString(R.string.share_coursedetail_title),getString(R.string.share_coursedetail_content,
						coursename), course.getCoursepic(),getString(R.string.share_app), true);
			}
		}
		// A plain if rather than else-if, so it is checked after the header buttons. It matches
		// only the retry layout.
		if (v == linlayout_loaderror) {
			// 判断网络是否连接
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {// 网络可用
				if (!isloading)
					AbTaskGetCourse();
			} else {// 网络不可用
				ToastUtil.showToast(getApplicationContext(),R.string.loading_no_network);
			}
		}
	}

	/**
	 * 请求课程详情接口
	 */
	public void AbTaskGetCourse() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Written by get() on the background thread and read by update() afterwards, and
			// shared only between those two methods.
			private String result = null;

			@Override
			public void get() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", courseid);
					result = HttpPostData.PostData(map, "http://im.courses.example:88/huixue/CourseInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				try {
					// Cleared before the result is checked, so a retry is possible after a success
					// or after any kind of failure.
					isloading = false;

					// A false from hasText counts as failure. The retry layout is shown and
					// the loading frame stays visible.
					if (!HttpCommon.hasText(result)) {// 获取失败
						linlayout_loaderror.setVisibility(View.VISIBLE);
					} else {
						JSONObject obj = new JSONObject(result);

						// getInt throws if "ret" is missing or not numeric. The catch below shows
						// the retry layout.
						if (obj.getInt("ret") != 0) {
							// A non-zero "ret" only shows the server's message. The loading frame
							// stays up and the retry layout is not shown.
							HttpCommon.showMessage(CourseDetailActivity.this,obj.optString("msg"));
						} else {
							course = JsonToEntity.jsonToCourse(obj);
							// 初始化数据
							initData();
							// 更新页面
							mCourIntroFragment.setData(course);
							// The loading frame is hidden only on this success path.
							fralayout_load.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					linlayout_loaderror.setVisibility(View.VISIBLE);
				}
			}
		});
		// Set before the task runs, so a retry tap during the request does not start a second
		// load.
		isloading = true;
		mAbTask.execute(item);
	}

	@Override
	public void addCommentNums(int commentNums) {
		// Puts the count into course's commentid field as a string. For example, 5 sets "5" and
		// the tab reads "评论(5)". This needs course to be loaded, or it throws a
		// NullPointerException.
		course.setCommentid(String.valueOf(commentNums));
		radiobtn_comment.setText("评论(" + course.getCommentid() + ")");
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
