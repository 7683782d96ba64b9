/*
 * Robolectric tests for the main screen's 微视 tab (tab 0) and the WeishiClassActivity class list it
 * opens. The list carries header views, so the helpers unwrap HeaderViewListAdapter to count and
 * read only video rows. find() searches the view tree by type to reach the banner view and the
 * category grid. loadMore() pulls the private listLoad footer listener out of either screen by
 * reflection. Network failures and slow replies are produced by pointing http.proxyPort at a
 * closed or silent socket. The stub server's banner route is replaced by reflection to count its
 * requests.
 */
package com.talraro.huixue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.talraro.huixue.MainActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.activity.CustomCourseActivity;
import com.talraro.huixue.activity.LotteryActivity;
import com.talraro.huixue.activity.MakeIntegralActivity;
import com.talraro.huixue.activity.SearchActivity;
import com.talraro.huixue.activity.VideoDetailActivity;
import com.talraro.huixue.activity.WebActivity;
import com.talraro.huixue.activity.WeishiClassActivity;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.view.MyGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/** The 微视 tab of the main screen and the class list it opens. */
@RunWith(RobolectricTestRunner.class)
public class WeiShiFragmentTest {

	private MainActivity main;
	private WeiShiFragment weishi;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private void start() throws Exception {
		main = TestSupport.startMain().get();
		weishi = TestSupport.tab(main, 0);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	private static ListAdapter rowsAdapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Header views make ListView wrap the adapter in HeaderViewListAdapter. Unwrapping it
		// gives the data rows, so counts exclude the headers.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView lv) {
		return rowsAdapter(lv).getCount();
	}

	private static VideoEntity row(ListView lv, int i) {
		return (VideoEntity) rowsAdapter(lv).getItem(i);
	}

	/**
	 * Depth-first search that includes v itself and returns the first match in child order. It
	 * returns null when nothing matches.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Pull up at the list's end: the screen's own footer listener. */
	private static void loadMore(Object screen, Activity a) throws Exception {
		// Works for both the fragment and the activity, because each declares a field with this
		// name. getDeclaredField throws NoSuchFieldException otherwise.
		Field f = screen.getClass().getDeclaredField("listLoad");
		f.setAccessible(true);
		((AbPullToRefreshView.OnFooterLoadListener) f.get(screen))
				.onFooterLoad((AbPullToRefreshView) a.findViewById(R.id.pullRefreshView));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void groupsListPageRefreshAndOpenAVideo() throws Exception {
		start();
		ListView lv = list(main);
		assertEquals(10, rows(lv));
		assertEquals("common", row(lv, 0).getGrouping());
		loadMore(weishi, main);
		// The footer load adds 2 rows, giving 12. The header refresh then restores the first page
		// of 10.
		TestSupport.waitFor(() -> rows(lv) == 12);
		((AbPullToRefreshView) main.findViewById(R.id.pullRefreshView)).headerRefreshing();
		TestSupport.waitFor(() -> rows(lv) == 10);

		// This switches the list to the gold group. The wait ends only when the last row belongs
		// to it, so stale common rows are not counted.
		main.findViewById(R.id.rl_center).performClick();
		TestSupport.waitFor(() -> rows(lv) == 10 && "gold".equals(row(lv, 9).getGrouping()));
		loadMore(weishi, main);
		TestSupport.waitFor(() -> rows(lv) == 12);
		assertEquals("gold", row(lv, 11).getGrouping());

		String id = row(lv, 0).getId();
		// Data row 0 sits after the headers, so its list position is the header count.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent intent = next();
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, ((VideoEntity) intent.getSerializableExtra("video")).getId());
	}

	@Test
	public void retryAfterAFailedLoadLoadsTheList() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binds a free port and closes it, so the proxy points at nothing and the first load fails
		// with loading_error.
		ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		s.close();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String error = main.getString(R.string.loading_error);
		TestSupport.waitFor(() -> error.equals(text(main, R.id.txt_load)));

		System.setProperty("http.proxyPort", port);
		// With the proxy restored, tapping the loading view retries, and the view is hidden once
		// 10 rows arrive.
		main.findViewById(R.id.loadingView).performClick();
		TestSupport.waitFor(() -> rows(list(main)) == 10);
		assertEquals(View.GONE, main.findViewById(R.id.loadingView).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void noBannersAreAskedForAgainOnlyByARefresh() throws Exception {
		// Reaches into the stub server's api.routes map and swaps the banner route for one that
		// counts calls and returns an empty list.
		Field api = TestSupport.server.getClass().getDeclaredField("api");
		api.setAccessible(true);
		Field routes = api.getType().getDeclaredField("routes");
		routes.setAccessible(true);
		AtomicInteger asked = new AtomicInteger();
		((Map<String, Supplier<Object>>) routes.get(api.get(TestSupport.server)))
				.put("im.example:88/huixue/BannerInfo", () -> {
					asked.incrementAndGet();
					return "{\"ret\":0,\"list\":[]}";
				});
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> rows(list(main)) == 10);
		TestSupport.settle(500);
		// An empty banner list is requested once on start, and is requested again only by the
		// header refresh.
		assertEquals(1, asked.get());
		((AbPullToRefreshView) main.findViewById(R.id.pullRefreshView)).headerRefreshing();
		TestSupport.settle(500);
		assertEquals(2, asked.get());
	}

	@Test
	public void eachBannerOpensItsScreen() throws Exception {
		start();
		AbSlidingPlayView banners = find(list(main), AbSlidingPlayView.class);
		// The five banners are tapped in order, and each must start the screen listed at the same
		// index.
		assertEquals(5, banners.getCount());
		Class<?>[] screens = {VideoDetailActivity.class, LotteryActivity.class, CustomCourseActivity.class,
				VideoDetailActivity.class, WebActivity.class};
		Intent[] started = new Intent[5];
		for (int i = 0; i < 5; i++) {
			banners.getChildAt(i).performClick();
			started[i] = next();
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		// The fourth banner carries video 113 in its intent.
		assertEquals("113", ((VideoEntity) started[3].getSerializableExtra("video")).getId());

		Activity web = Robolectric.buildActivity(WebActivity.class, started[4]).setup().get();
		assertEquals("学员调查", text(web, R.id.text_menu_title));
		assertEquals("http://app.example/survey.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void categoryOpensItsClassListWhoseFilterNarrowsIt() throws Exception {
		start();
		MyGridView grid = find(list(main), MyGridView.class);
		// The grid shows 8 categories. The first one opens a class list titled 会计财务.
		assertEquals(8, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		Intent intent = next();
		assertEquals(WeishiClassActivity.class.getName(), intent.getComponent().getClassName());

		WeishiClassActivity classes = Robolectric.buildActivity(WeishiClassActivity.class, intent).setup().get();
		assertEquals("会计财务", text(classes, R.id.text_menu_title));
		ListView lv = list(classes);
		TestSupport.waitFor(() -> rows(lv) == 10);
		loadMore(classes, classes);
		TestSupport.waitFor(() -> rows(lv) == 12);
		((AbPullToRefreshView) classes.findViewById(R.id.pullRefreshView)).headerRefreshing();
		TestSupport.waitFor(() -> rows(lv) == 10);

		// A load-more still running when a class is chosen: its page, of the class before, is dropped.
		String port = System.getProperty("http.proxyPort");
		// A socket that accepts but does not answer. accept() returns only once the load-more
		// request has connected, so the request is known to be in flight.
		ServerSocket held = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
		loadMore(classes, classes);
		Socket stale = held.accept();
		// The proxy is restored before a class is chosen, so the new class's load reaches the stub
		// server.
		System.setProperty("http.proxyPort", port);
		classes.findViewById(R.id.text_menu_title).performClick();
		PopupWindow popup = shadowOf(classes.getApplication()).getLatestPopupWindow();
		ListView root = (ListView) popup.getContentView().findViewById(R.id.rootcategory);
		ListView child = (ListView) popup.getContentView().findViewById(R.id.childcategory);
		// Root entry 1 and then child entry 1 select 会计基础, which has 2 rows.
		root.performItemClick(root.getAdapter().getView(1, null, root), 1, 1);
		child.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> rows(lv) == 2);
		// Builds the page the stale request asked for (offset 10, 10 rows of the first class). It
		// is written as a raw HTTP/1.0 reply, and shutdownOutput ends the body.
		String page = DataRequest.getVideoList(intent.getIntExtra("classId", 0), intent.getStringExtra("groupName"),
				10, 10);
		stale.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + page).getBytes("UTF-8"));
		stale.shutdownOutput();
		TestSupport.settle(500);
		held.close();
		// Still 2 rows: the late page from the earlier class was dropped instead of being
		// appended.
		assertEquals(2, rows(lv));
		assertEquals("会计基础", text(classes, R.id.text_menu_title));
		assertTrue(row(lv, 0).getId().equals("101") || row(lv, 1).getId().equals("101"));

		// The last category has no videos, so its class list shows loading_video_empty.
		grid.performItemClick(null, 7, grid.getAdapter().getItemId(7));
		WeishiClassActivity empty = Robolectric.buildActivity(WeishiClassActivity.class, next()).setup().get();
		String message = empty.getString(R.string.loading_video_empty);
		TestSupport.waitFor(() -> message.equals(text(empty, R.id.txt_load)));
	}

	@Test
	public void titleSearchesAndCoinIconEarns() throws Exception {
		start();
		main.findViewById(R.id.text_menu_title).performClick();
		Intent search = next();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The title starts SearchActivity with type 1.
		assertEquals(1, search.getIntExtra("type", 0));
		main.findViewById(R.id.img_weishi).performClick();
		assertEquals(MakeIntegralActivity.class.getName(), next().getComponent().getClassName());
	}
}
