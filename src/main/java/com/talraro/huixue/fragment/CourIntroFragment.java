/*
 * Displays a course's introduction: school name, star rating, advantages, target students, hours,
 * class time, place, price and description. onCreateView and setData each post a handler message,
 * and views are only looked up and filled once both the layout and the course exist. Tapping the
 * school name opens the school details screen with the school id and name.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.activity.SchoolDetailActivity;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class CourIntroFragment extends FragmentSupport implements
		View.OnClickListener {

	private View view;
	private Activity activity;

	private LinearLayout layout_showdata;
	private TextView text_schoolname;
	private TextView text_advantage;
	private TextView text_regintro;
	private TextView text_coursehours, text_time, text_address;
	private TextView text_price;
	private TextView text_description;

	private CourseEntity courseEntity;

	private boolean initViewFlag;

	/**
	 * Both conditions must hold, so whichever of onCreateView and setData happens second triggers
	 * the lookup and fill.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (courseEntity != null && initViewFlag) {
				initView(view);
				initCourIntroFragment();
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_courintro, null);
		initViewFlag = true;
		handler.sendEmptyMessage(0);
		return view;
	}

	public void setData(CourseEntity courseEntity) {
		// Only the first non-null course is accepted and later calls are ignored.
		if (this.courseEntity == null && courseEntity != null) {
			this.courseEntity = courseEntity;
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 初始化.
	 * 
	 * @param view
	 */
	private void initView(View view) {
		layout_showdata = (LinearLayout) view
				.findViewById(R.id.layout_showdata);
		text_schoolname = (TextView) view.findViewById(R.id.text_schoolname);
		image_star1 = (ImageView) view.findViewById(R.id.image_course_star1);
		image_star2 = (ImageView) view.findViewById(R.id.image_course_star2);
		image_star3 = (ImageView) view.findViewById(R.id.image_course_star3);
		image_star4 = (ImageView) view.findViewById(R.id.image_course_star4);
		image_star5 = (ImageView) view.findViewById(R.id.image_course_star5);
		text_advantage = (TextView) view.findViewById(R.id.text_advantage);
		text_regintro = (TextView) view.findViewById(R.id.text_regintro);
		text_coursehours = (TextView) view.findViewById(R.id.text_coursehours);
		text_time = (TextView) view.findViewById(R.id.text_time);
		text_address = (TextView) view.findViewById(R.id.text_address);
		text_price = (TextView) view.findViewById(R.id.text_price);
		text_description = (TextView) view.findViewById(R.id.text_description);

		// Only the school name has this listener, so onClick does not check which view was tapped.
		text_schoolname.setOnClickListener(this);

	}

	/**
	 * 填充课程信息.
	 */

	private void initCourIntroFragment() {
		// Each label goes through Html.fromHtml, so markup in server-supplied fields is rendered
		// rather than shown as raw text.
		text_schoolname.setText(courseEntity.getSchoolname());
		setStar(courseEntity.getComprehensivescore());
		text_advantage.setText(Html.fromHtml("课程优势：" + courseEntity.getAdvantage()));
		text_regintro.setText(Html.fromHtml("适合学员：" + courseEntity.getRegintro()));
		text_coursehours.setText(Html.fromHtml("累计课时：" + courseEntity.getCoursehours()));
		text_address.setText(Html.fromHtml("授课地点："
				+ courseEntity.getSchooladdress()));
		// The time is chosen in order: classtime if it is non-blank; else the opentime-endtime
		// range if opentime is non-blank; else a fixed label. For example, a blank classtime with
		// opentime "9:00" and endtime "11:00" shows "9:00-11:00".
		if (courseEntity.getClasstime() == null
				|| courseEntity.getClasstime().trim().equals("")) {
			if (courseEntity.getOpentime() == null
					|| courseEntity.getOpentime().trim().equals("")) {
				text_time.setText(Html.fromHtml("开课时间：常年开课"));
			} else {
				text_time.setText(Html.fromHtml("开课时间："
						+ courseEntity.getOpentime() + "-"
						+ courseEntity.getEndtime()));
			}
		} else {
			text_time.setText(Html.fromHtml("开课时间："
					+ courseEntity.getClasstime()));
		}
		// A price of exactly "0" shows a fixed label instead of an amount; any other string is
		// shown after the currency sign.
		if (courseEntity.getCourseprice().equals("0")) {
			text_price.setText(Html.fromHtml("课程价格：￥详询"));
		} else {
			text_price.setText(Html.fromHtml("课程价格：￥"
					+ courseEntity.getCourseprice()));
		}
		text_description.setText(Html.fromHtml("课程简介："
				+ courseEntity.getDescription()));
		// The data container is made visible only after every field has been filled.
		layout_showdata.setVisibility(View.VISIBLE);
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
		MobclickAgent.onPageStart("CourIntroFragment");
	}

	/**
	 * 失去焦点
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CourIntroFragment");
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

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// String.valueOf makes the school id extra always a String.
		intent.putExtra("schoolid", String.valueOf(courseEntity.getSchoolid()));
		intent.putExtra("schoolname", courseEntity.getSchoolname());
		IntentUtil.start_activity_Left(activity,
				SchoolDetailActivity.class, intent);
	}

}
