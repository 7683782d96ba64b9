/*
 * Base for fragment activities that need a side drawer and a screen wake lock. onCreate creates
 * the SlidingMenu so subclasses can configure it after their super call. acquireWakeLock and
 * releaseWakeLock are meant to be paired, and at most one lock is taken at a time.
 */
package com.talraro.huixue.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Base of the main screen: the side drawer, made before the subclass builds its views, and the screen's wake
 * lock.
 */
public class BaseActivity extends FragmentActivity {

	protected SlidingMenu side_drawer;
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created right after super.onCreate, so the drawer already exists when subclass code
		// after its super call runs.
		side_drawer = new SlidingMenu(this);
	}

	/**
	 * Keeps the screen on, at least dimmed, until releaseWakeLock(), even while another app is in front. MainActivity
	 * takes it in onCreate and releases it in onDestroy.
	 */
	protected void acquireWakeLock() {
		// A repeated call is a no-op while the field is set, so the lock is acquired only once.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
			wakeLock.acquire();
		}
	}

	protected void releaseWakeLock() {
		// Released only if still held, which avoids an exception from releasing an unheld lock.
		// The field is cleared either way, so the next acquire creates a fresh lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
