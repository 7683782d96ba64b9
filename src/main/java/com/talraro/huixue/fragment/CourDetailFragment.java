/*
 * Shows a course's HTML details in the 课程详情 tab. The entity may arrive before or after the view
 * exists: both onCreateView and setData call showData, which draws only once both are present.
 */
package com.talraro.huixue.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.model.CourseEntity;

/**
 * 课程详情 tab: the course's details (HTML).
 */
public class CourDetailFragment extends FragmentSupport {
	private TextView text_details;
	private CourseEntity courseEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_courdetail, null);
		text_details = (TextView) view.findViewById(R.id.text_introduce);
		showData();
		return view;
	}

	public void setData(CourseEntity courseEntity) {
		// Only the first non-null entity is kept; later calls change nothing.
		if (this.courseEntity == null && courseEntity != null) {
			this.courseEntity = courseEntity;
			showData();
		}
	}

	private void showData() {
		if (courseEntity != null && text_details != null) {
			text_details.setText(Html.fromHtml(courseEntity.getDetails()));
		}
	}
}
