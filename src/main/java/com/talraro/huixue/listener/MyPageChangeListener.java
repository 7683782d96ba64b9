/*
 * Keeps a RadioGroup in step with a ViewPager: when a page becomes selected, the radio button at
 * the same child index is checked, while scroll progress and scroll state are ignored.
 */
package com.talraro.huixue.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Checks the radio button at the selected page's index, so the tabs follow a swipe.
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	private RadioGroup radioGroup;

	public MyPageChangeListener(RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	/**
	 * Assumes child i of the group is the RadioButton for page i; selecting page 2 checks the
	 * third child.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
