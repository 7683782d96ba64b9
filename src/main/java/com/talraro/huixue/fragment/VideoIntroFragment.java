/*
 * Shows a course's introduction: the institution name, the period count, the teacher, the
 * teacher's profile, the video description and a star score. onCreateView and setData each post a
 * message to handler, and the text views are filled only when both the inflated view and the
 * VideoEntity exist, whichever arrives second.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.model.VideoEntity;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频详情-简介
 * 
 */
public class VideoIntroFragment extends FragmentSupport implements
		View.OnClickListener {

	private Activity activity;

	private VideoEntity videoEntity;

	private View view;

	private boolean initViewFlag;

	private TextView text_schoolname;
	private TextView text_period;
	private TextView text_teacher;
	private TextView text_introduce;
	private TextView text_remarkmobile;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message that arrives after both the view and the course exist binds the widgets
			// and fills them again. This includes the one posted by a recreated view.
			if (videoEntity != null && initViewFlag) {
				initView(view);
				initData();
			}
		}
	};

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
		view = inflater.inflate(R.layout.fragment_videointro, null);
		initViewFlag = true;
		handler.sendEmptyMessage(0);

		return view;
	}

	public void setData(VideoEntity video) {
		// Only the first non-null course is kept. Later calls, and calls with null, change
		// nothing.
		if (videoEntity == null && video != null) {
			this.videoEntity = video;
			handler.sendEmptyMessage(0);
		}
	}

	private void initData() {

		// Each field is joined to its label and passed through Html.fromHtml, so markup in the
		// server text is rendered. A field that is null appears as the text null.
		text_schoolname.setText(Html.fromHtml("机构名称：" + videoEntity.getNickname()));
		text_period.setText(Html.fromHtml("累计课时：" + videoEntity.getPeriod()));
		text_teacher.setText(Html.fromHtml("讲师：" + videoEntity.getTeacher()));
		text_introduce.setText(Html.fromHtml("讲师简介：" + videoEntity.getIntroduce()));
		text_remarkmobile.setText(Html.fromHtml("视频介绍："
				+ videoEntity.getRemarkmobile()));
		
		try {
			// The score string is parsed as a float. A null or non-numeric score throws, the
			// exception is caught and logged, and the stars keep their layout state.
			setStar(Float.parseFloat(videoEntity.getScores()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {
		text_schoolname = (TextView) view.findViewById(R.id.text_schoolname);
		image_star1 = (ImageView) view.findViewById(R.id.image_video_star1);
		image_star2 = (ImageView) view.findViewById(R.id.image_video_star2);
		image_star3 = (ImageView) view.findViewById(R.id.image_video_star3);
		image_star4 = (ImageView) view.findViewById(R.id.image_video_star4);
		image_star5 = (ImageView) view.findViewById(R.id.image_video_star5);
		text_period = (TextView) view.findViewById(R.id.text_period);
		text_teacher = (TextView) view.findViewById(R.id.text_teacher);
		text_introduce = (TextView) view.findViewById(R.id.text_introduce);
		text_remarkmobile = (TextView) view.findViewById(R.id.text_remarkmobile);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page is reported under the name VideoDetailFragment, and onPause ends it under the
		// same name.
		MobclickAgent.onPageStart("VideoDetailFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoDetailFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
	}

}
