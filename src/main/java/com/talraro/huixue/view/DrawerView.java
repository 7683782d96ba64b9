/*
 * Configures a SlidingMenu as a full-screen left drawer over the activity's content and handles
 * taps on four of its rows. initSlidingMenu must run before any tap, since it inflates the drawer
 * layout and registers this object on the rows. onClick reads the login state from the preferences
 * on each tap.
 */
package com.talraro.huixue.view;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.MainActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.activity.InfoFeedBackActivity;
import com.talraro.huixue.activity.SchoolCooperateActivity;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;

/**
 * The main screen's side drawer: puts the drawer layout into the sliding menu and gives its rows their taps
 * (the screen itself fills in the user block and the update row).
 */
public class DrawerView implements View.OnClickListener {

	private final Activity activity;
	private final SlidingMenu localSlidingMenu;

	public DrawerView(Activity activity, SlidingMenu slidingMenu) {
		this.activity = activity;
		this.localSlidingMenu = slidingMenu;
	}

	public SlidingMenu initSlidingMenu() {
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The gap left showing the content when the drawer is open comes from a dimension
		// resource.
		localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		localSlidingMenu.setFadeDegree(0.35f);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		localSlidingMenu.setMenu(R.layout.left_drawer_fragment);
		for (int id : new int[] {R.id.relayout_person, R.id.btn_exit, R.id.relayout_schoolcoop, R.id.relayout_linkvip}) {
			// The lookups come after setMenu, because the rows live in the inflated drawer layout.
			localSlidingMenu.findViewById(id).setOnClickListener(this);
		}
		return localSlidingMenu;
	}

	@Override
	public void onClick(View v) {
		// Read on every tap, so a login or logout elsewhere takes effect at once.
		boolean loggedIn = SharedPreferencesUtils.getUserInfo(activity) != null;
		switch (v.getId()) {
		case R.id.relayout_person:
			// A logged-in user's tap on this row does nothing here.
			if (!loggedIn) {
				IntentUtil.start_activity_Left(activity, LoginActivity.class);
			}
			break;
		case R.id.btn_exit:
			if (loggedIn) {
				SharedPreferencesUtils.clearUserInfo(activity);
				// Closes the drawer before the message and the screen's own logout handling; the
				// cast needs the activity to be a MainActivity.
				localSlidingMenu.showContent();
				HttpCommon.showMessage(activity, R.string.exit_account);
				((MainActivity) activity).onLogout();
			} else {
				// When nobody is logged in, the same button leaves the app through
				// RelicApplication.
				RelicApplication.getInstance().exit();
			}
			break;
		case R.id.relayout_schoolcoop:
			IntentUtil.start_activity_Left(activity, SchoolCooperateActivity.class);
			break;
		case R.id.relayout_linkvip:
			IntentUtil.start_activity_Left(activity, InfoFeedBackActivity.class);
			break;
		}
	}
}
