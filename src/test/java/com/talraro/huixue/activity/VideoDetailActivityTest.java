package com.talraro.huixue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.model.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The video course screen: detail, price bar, play, unlock, cache, comments and share. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** Opens a video as the banner and order screens do: an entity with its id only. */
	private static VideoDetailActivity open(String id) throws Exception {
		VideoEntity video = new VideoEntity();
		video.setId(id);
		Intent intent = new Intent(TestSupport.context(), VideoDetailActivity.class).putExtra("video", video);
		final VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.fralayout_load).getVisibility() == View.GONE
				|| a.findViewById(R.id.linlayout_loaderror).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Opens a video and waits for its periods. */
	private static VideoDetailActivity openLoaded(String id) throws Exception {
		final VideoDetailActivity a = open(id);
		TestSupport.waitFor(() -> a.findViewById(R.id.img_play_big).isEnabled());
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean shown(android.app.Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	@Test
	public void opensCourseWithIntroDirectoryAndPriceBarAndRetriesAFailedLoad() throws Exception {
		TestSupport.login("13800000001");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		VideoDetailActivity a = open("104");
		assertTrue(shown(a, R.id.linlayout_loaderror));

		System.setProperty("http.proxyPort", port);
		a.findViewById(R.id.linlayout_loaderror).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.fralayout_load).getVisibility() == View.GONE);
		assertEquals("会计职业道德", text(a, R.id.text_menu_title));
		assertEquals("目录(6)", text(a, R.id.radiobtn_periodnums));
		assertEquals("讲师：李老师", text(a, R.id.text_teacher));
		ListView periods = (ListView) a.findViewById(R.id.listview_directory);
		TestSupport.waitFor(() -> periods.getAdapter() != null);
		assertEquals(6, periods.getAdapter().getCount());
		// A priced common video the user has not bought: price, buy button, free label on the trial period.
		TestSupport.waitFor(() -> shown(a, R.id.layout_course_value));
		assertEquals("￥10", text(a, R.id.txt_price));
		assertEquals("￥20", text(a, R.id.txt_old_price));
		assertEquals("直接购买", text(a, R.id.txt_buy));
		assertTrue(!shown(a, R.id.txt_open_vip));
		periods.measure(0, 0);
		periods.layout(0, 0, 480, 800);
		assertTrue(shown(periods.getChildAt(0), R.id.txt_free));
	}

	@Test
	public void priceBarFollowsGroupingPurchaseAndVip() throws Exception {
		// Not logged in, free common video: no bar.
		assertTrue(!shown(open("101"), R.id.layout_course_value));
		TestSupport.login("13800000001");
		// gold: coin label and "open VIP" instead of a price.
		VideoDetailActivity gold = open("102");
		assertTrue(shown(gold, R.id.txt_left_huibi) && shown(gold, R.id.txt_open_vip_2));
		assertTrue(!shown(gold, R.id.rl_left_value));
		// vip bought by the user: price and "bought".
		final VideoDetailActivity bought = open("103");
		TestSupport.waitFor(() -> shown(bought, R.id.txt_buy_ok));
		assertTrue(!shown(bought, R.id.txt_buy) && !shown(bought, R.id.txt_open_vip));
		assertEquals("￥30", text(bought, R.id.txt_price));
		// vip not bought: price, buy and "open VIP free"; for a VIP user nothing.
		final VideoDetailActivity notBought = open("106");
		TestSupport.waitFor(() -> shown(notBought, R.id.layout_course_value));
		assertEquals("开通VIP免费看", text(notBought, R.id.txt_open_vip));
		assertTrue(shown(notBought, R.id.txt_buy) && !shown(notBought, R.id.txt_buy_ok));
		TestSupport.login("13800000002");
		VideoDetailActivity vip = open("106");
		TestSupport.settle(500);
		assertTrue(!shown(vip, R.id.layout_course_value));
	}
}
