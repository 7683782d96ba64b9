/*
 * Shared setup and waiting helpers for the Robolectric tests. setUp must run first in every test:
 * it replaces the static server, routes HTTP through it, reports a connected Wi-Fi and reopens the
 * DAOs. login, queue and startMain then put users, download rows or the main screen in place. tab,
 * waitFor and settle advance the main looper while background threads and the server answer.
 * Nothing here clears the saved user, so tests that need to start logged out do that themselves.
 */
package com.talraro.huixue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ab.view.sliding.AbSlidingPlayView;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.db.SearchDao;
import com.talraro.huixue.db.WatchDao;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.model.PeriodEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part of every test: a fresh stub server in this JVM behind the HTTP proxy, a connected Wi-Fi,
 * the app's DAOs opened on this test's database (as MainActivity opens them), and a seed user logged in.
 */
public final class TestSupport {

	/**
	 * Replaced by each setUp; tests read verification codes from it with codeFor.
	 */
	public static StubServer server;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Call from @Before: a new server (fresh state), the proxy pointed at it, Wi-Fi and the DAOs. */
	public static void setUp() throws Exception {
		// The previous test's server is stopped before a new one starts, so no state carries over
		// between tests.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system choose a free port, which getPort then reads back.
		server = StubServer.start(0);
		// These standard java.net properties send plain HTTP requests through the stub server
		// acting as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity manager then reports an active, connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The DAOs are singletons kept across tests in this JVM: open them again on this test's database.
		for (Class<?> dao : new Class<?>[] {DownloadDao.class, SearchDao.class, WatchDao.class}) {
			// Any static field of the DAO's own type holds the singleton. Setting it to null makes
			// the getInstance calls below build a new one on this test's database.
			for (Field f : dao.getDeclaredFields()) {
				if (f.getType() == dao) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		DownloadDao.getInstance(context());
		WatchDao.getInstance(context());
		SearchDao.getInstance(context());
	}

	/** Logs a seed user in (password 123456) as the login screen does, and returns him. */
	public static UserInfoEntity login(String username) throws Exception {
		// All seed users share the password 123456. The reply is parsed and stored just as a real
		// login stores it.
		String result = DataRequest.login(username, "123456");
		UserInfoEntity user = JsonToEntity.jsonToUserInfo(result);
		SharedPreferencesUtils.saveUserInfo(context(), user);
		return user;
	}

	/** Queues a period (12.5 MB) of course courseId (3 periods) as the video screen does. */
	public static void queue(int courseId, int periodId, String title) {
		Map<String, String> course = new HashMap<String, String>();
		course.put("courseId", String.valueOf(courseId));
		course.put("title", "课程" + courseId);
		course.put("pic", "http://v.media.example/video/" + courseId + ".png");
		// total is the course's period count, 3. The period below is stored with size 12.5 and
		// status 100 as given.
		course.put("total", "3");
		DownloadDao.getInstance(context()).saveCourseData(course);
		PeriodEntity p = new PeriodEntity();
		p.setCourseId(courseId);
		p.setId(periodId);
		p.setVideoid(courseId + "_" + periodId);
		p.setVideoUrl("http://v.media.example/video/" + periodId + ".mp4?userId=cc01&apiKey=k'01");
		p.setTitle(title);
		p.setSize(12.5f);
		p.setStatus(100);
		DownloadDao.getInstance(context()).savePeriodData(p);
	}

	/** Starts MainActivity as the launcher does and waits until its first tab, 微视, shows its banners and list. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView weishi = (ListView) controller.get().findViewById(R.id.listView);
		// Ready when the list has rows beyond its headers and its first row, the banner player,
		// has at least one page.
		waitFor(() -> weishi.getCount() > weishi.getHeaderViewsCount()
				&& ((AbSlidingPlayView) weishi.getAdapter().getView(0, null, weishi)).getCount() > 0);
		return controller;
	}

	/** Picks a tab of the main screen (0 微视, 1 定制, 2 离线学, 3 找课, 4 我的) and returns its fragment once shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T tab(MainActivity main, int index) throws Exception {
		((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(index).performClick();
		// fragments is read by reflection, and index i matches the i-th radio button.
		Field fragments = MainActivity.class.getDeclaredField("fragments");
		fragments.setAccessible(true);
		T tab = (T) ((List<?>) fragments.get(main)).get(index);
		waitFor(tab::isVisible);
		return tab;
	}

	/** Runs the main looper until the condition holds (background work and HTTP run meanwhile); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets main-thread callbacks posted by background work run before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// The 20 ms pause gives background threads and the server time between polls.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time while background work goes on. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
