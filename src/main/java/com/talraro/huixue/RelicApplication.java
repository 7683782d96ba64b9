/*
 * Holds process-wide state for the app: a static instance set in onCreate, the list of live
 * activities that screens add themselves to and that exit() finishes, and a map of unsent drafts.
 * onCreate prepares the bundled database and the image loader before any screen runs.
 */
package com.talraro.huixue;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talraro.huixue.db.MyDatabaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The app's Application: sets up the image loader and the bundled database, keeps the open
 * activities for exit() and the drafts of unsent text.
 */
public class RelicApplication extends Application {

	/**
	 * Local port of the bokecc DRM server the players are pointed at. The vendor's DRM server is
	 * not part of this build, so this is a fixed stand-in value.
	 */
	private static final int DRM_SERVER_PORT = 18088;

	/**
	 * Null until onCreate runs; getInstance returns it as it is.
	 */
	private static RelicApplication instance;

	/**
	 * Filled by addActivity and emptied by exit after each entry has been finished.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/** Drafts of unsent text, keyed by the screens (e.g. comment id + view id). */
	public Map<String, String> mapEditCache = new HashMap<String, String>();

	public static RelicApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Before any DAO opens the database: the copy only runs while databases/ is missing.
		new MyDatabaseAdapter(this).copyDBToDatabases(this);
		// The loader is a process-wide singleton: a new Application (as in each Robolectric test)
		// binds it to its own context.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		// Drops activities that have finished since, so the list does not grow without end.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// A screen that registers twice stays in the list once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** Finishes every registered activity. */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped, so finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public int getDrmServerPort() {
		return DRM_SERVER_PORT;
	}
}
