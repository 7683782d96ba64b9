/*
 * Starts an activity and sets the slide animation for that transition.
 */
package com.talraro.huixue.util;

import android.app.Activity;
import android.content.Intent;

import com.talraro.huixue.R;

/**
 * Starts activities with the slide-in-from-the-right animation.
 */
public class IntentUtil {

	public static void start_activity_Left(Activity activity, Class<?> cls) {
		// A new empty Intent, so the activity starts without extras.
		start_activity_Left(activity, cls, new Intent());
	}

	/**
	 * Sets cls on the given intent, keeping its extras, and starts it.
	 */
	public static void start_activity_Left(Activity activity, Class<?> cls, Intent intent) {
		intent.setClass(activity, cls);
		activity.startActivity(intent);
		// Called right after startActivity so that it applies to this transition.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
