/*
 * Links a RadioGroup to fragments by child index. Checking the child at index i hides the fragment
 * shown now and shows fragment i, adding it to the container first if it is not yet added. The
 * constructor commits fragment 0 and currentTab starts at 0. The fragment list must therefore
 * follow the order of the group's children, and the first tab is taken to be the one shown at
 * start.
 */
package com.talraro.huixue.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches the fragments of a tab bar: the radio button at index i shows fragment i in the container, the
 * others are hidden; each fragment is added the first time its tab is checked.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Optional hook told the checked id and child index after each switch.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * Index of the fragment now shown; the next switch hides it.
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// Only the first fragment is added up front; the others are added the first time their tab
		// is checked.
		fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragmentContentId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// A checkedId that matches no child, such as -1 when the group is cleared, changes
		// nothing.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				ft.hide(fragments.get(currentTab));
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(fragmentContentId, fragment);
				}
				ft.commit();
				// Updated after the transaction is committed, so the next switch hides this
				// fragment.
				currentTab = i;
				if (onRgsExtraCheckedChangedListener != null) {
					// Called after the transaction is queued; commit runs it asynchronously, so
					// the new fragment may not be visible yet.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}
}
