/*
 * Shows a school's score, address, phone, teachers, introduction and details in fixed views. The
 * views are filled only once both steps have happened: the views are looked up in onCreateView,
 * and a SchoolEntity arrives through setData. The two can come in either order, and showData runs
 * after each one.
 */
package com.talraro.huixue.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.model.SchoolEntity;

/**
 * 机构简介 tab: score, address, phone, teachers, introduction and details of the school.
 */
public class SchIntroFragment extends FragmentSupport {
	private TextView text_address, text_phone, text_teacher, text_introduce, text_details;
	private SchoolEntity schoolEntity;
	/**
	 * Set only after every view has been looked up; until then showData must not touch the views.
	 */
	private boolean initViewFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schoolintro, null);
		image_star1 = (ImageView) view.findViewById(R.id.image_school_star1);
		image_star2 = (ImageView) view.findViewById(R.id.image_school_star2);
		image_star3 = (ImageView) view.findViewById(R.id.image_school_star3);
		image_star4 = (ImageView) view.findViewById(R.id.image_school_star4);
		image_star5 = (ImageView) view.findViewById(R.id.image_school_star5);
		text_address = (TextView) view.findViewById(R.id.text_school_address);
		text_phone = (TextView) view.findViewById(R.id.text_linkphone);
		text_teacher = (TextView) view.findViewById(R.id.text_teacher);
		text_introduce = (TextView) view.findViewById(R.id.text_introduce);
		text_details = (TextView) view.findViewById(R.id.text_description);
		// Set after the lookups, so a showData call from here or from setData finds every view in
		// place.
		initViewFlag = true;
		showData();
		return view;
	}

	/**
	 * Keeps only the first non-null entity; later calls change nothing on screen.
	 */
	public void setData(SchoolEntity schoolEntity) {
		if (this.schoolEntity == null && schoolEntity != null) {
			this.schoolEntity = schoolEntity;
			showData();
		}
	}

	private void showData() {
		if (schoolEntity == null || !initViewFlag) {
			return;
		}
		setStar(schoolEntity.getComprehensivescore());
		// Each plain field is shown after a fixed label prefix.
		text_address.setText("机构地址：" + schoolEntity.getSchooladdress());
		text_phone.setText("联系电话：" + schoolEntity.getSchoolphone());
		text_teacher.setText("师资力量：" + schoolEntity.getTeachersmane());
		// Introduction and details are rendered through Html.fromHtml, so markup in them shows as
		// formatting rather than as raw tags.
		text_introduce.setText(Html.fromHtml("机构简介：" + schoolEntity.getIntroduction()));
		text_details.setText(Html.fromHtml(schoolEntity.getDetails()));
	}
}
