/*
 * Tests the video course screen under Robolectric: loading a course by id with retry on failure,
 * the price bar for each kind of course and user, the play checks and player controls, paid period
 * unlocks, caching periods for download, and the comment tab. open() keeps the controller in a
 * static field so a test can later drive the same activity through a configuration change and
 * destruction. Network state, external storage and playable media are set through Robolectric
 * shadows just before the step that needs them. Private fields such as the MediaPlayer and the
 * comment fragment are reached by reflection. Asserted balances build on the 120 coins of
 * 13800000001, less 5 for each charged period.
 */
package com.talraro.huixue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.PhoneBindActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.db.WatchDao;
import com.talraro.huixue.fragment.VideoCommentFragment;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.service.DownloadService;
import com.talraro.huixue.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** The video course screen: detail, price bar, play, unlock, cache and comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Holds the controller of the activity opened most recently. Each open replaces it, so
	 * lifecycle calls act on the last screen.
	 */
	private static ActivityController<VideoDetailActivity> controller;

	/** Opens a video as the banner and order screens do: an entity with its id only. */
	private static VideoDetailActivity open(String id) throws Exception {
		// Only the id is set, so the screen must fetch the title, teacher and periods itself. The
		// wait ends either when the loading layer hides or when the error layout shows, so a
		// failed load still returns.
		VideoEntity video = new VideoEntity();
		video.setId(id);
		Intent intent = new Intent(TestSupport.context(), VideoDetailActivity.class).putExtra("video", video);
		controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
		final VideoDetailActivity a = controller.get();
		TestSupport.waitFor(() -> a.findViewById(R.id.fralayout_load).getVisibility() == View.GONE
				|| a.findViewById(R.id.linlayout_loaderror).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Opens a video and waits for its periods. */
	private static VideoDetailActivity openLoaded(String id) throws Exception {
		final VideoDetailActivity a = open(id);
		// The test code takes an enabled big play button as the sign that the periods have loaded.
		TestSupport.waitFor(() -> a.findViewById(R.id.img_play_big).isEnabled());
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The message of the latest prompt dialog. */
	private static String prompt() {
		// Reads through the dialog's decor view, so it works for any prompt dialog whose layout
		// contains text_prompt_message.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_prompt_message);
	}

	/** Confirms the latest prompt dialog. */
	private static void sure() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_sure).performClick();
		// The confirm handler may queue its follow-up, such as starting another screen, on the
		// main looper; idling runs it before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a period of the directory, as the user does. */
	private static void tapPeriod(VideoDetailActivity a, int position) {
		ListView periods = (ListView) a.findViewById(R.id.listview_directory);
		// A null view still fires the item listener as a real tap would; both playback and cache
		// selection are driven this way.
		periods.performItemClick(null, position, position);
	}

	private static MediaPlayer player(VideoDetailActivity a) throws Exception {
		// player is private; reflection gives the test the MediaPlayer the screen created, so it
		// can check play and pause state.
		Field f = VideoDetailActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	private static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network that ConnectivityManager reports with one of the given type,
		// connected or not.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected, connected));
	}

	private static void addMedia(String videoId) {
		// ShadowMediaPlayer needs media info for a data source before the source can be prepared.
		// This registers a 60 000 ms clip for the period's URL, which shows as 01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://v.media.example/video/" + videoId + ".mp4"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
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
		// With http.proxyPort pointed at port 1 the load fails, as the error layout shows.
		// Restoring the old value before tapping the error layout lets the retry succeed.
		System.setProperty("http.proxyPort", "1");
		VideoDetailActivity a = open("104");
		assertTrue(shown(a, R.id.linlayout_loaderror));

		System.setProperty("http.proxyPort", port);
		a.findViewById(R.id.linlayout_loaderror).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.fralayout_load).getVisibility() == View.GONE);
		assertEquals("会计职业道德", text(a, R.id.text_menu_title));
		// Course 104 has six periods, shown both in the directory tab's label and in the list.
		assertEquals("目录(6)", text(a, R.id.radiobtn_periodnums));
		assertEquals("讲师：李老师", text(a, R.id.text_teacher));
		ListView periods = (ListView) a.findViewById(R.id.listview_directory);
		TestSupport.waitFor(() -> periods.getAdapter() != null);
		assertEquals(6, periods.getAdapter().getCount());
		// A priced common video the user has not bought: price, buy button, free label on the trial period.
		TestSupport.waitFor(() -> shown(a, R.id.layout_course_value));
		// Course 104 costs ￥10 against an old ￥20, and this account has not bought it.
		assertEquals("￥10", text(a, R.id.txt_price));
		assertEquals("￥20", text(a, R.id.txt_old_price));
		assertEquals("直接购买", text(a, R.id.txt_buy));
		assertTrue(!shown(a, R.id.txt_open_vip));
		// The list is measured and laid out by hand so its first row view exists; that row is the
		// trial period and must carry the free label.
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
		// settle waits a fixed time because the bar's absence cannot be awaited as a condition;
		// 13800000002 is a VIP user, for whom course 106 shows no bar.
		TestSupport.settle(500);
		assertTrue(!shown(vip, R.id.layout_course_value));
	}

	@Test
	public void playChecksLoginPhoneNetworkAndWifiThenPlaysRecordsAndControls() throws Exception {
		VideoDetailActivity a = openLoaded("101");
		// Logged out, play asks the user to log in, and confirming opens the login screen.
		a.findViewById(R.id.img_play_big).performClick();
		assertEquals(a.getString(R.string.play_prompt_login), prompt());
		sure();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A later period needs a bound phone.
		TestSupport.login("xiaolin");
		a = openLoaded("101");
		tapPeriod(a, 1);
		assertEquals(a.getString(R.string.prompt_bind_phone), prompt());
		sure();
		assertEquals(PhoneBindActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("13800000001");
		final VideoDetailActivity b = openLoaded("101");
		// A disconnected network refuses play with a toast. On mobile data the screen asks before
		// playing, and the media for 101_1 is registered just before confirming so the player can
		// prepare it.
		network(ConnectivityManager.TYPE_WIFI, false);
		b.findViewById(R.id.img_play_big).performClick();
		assertEquals(b.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_MOBILE, true);
		b.findViewById(R.id.img_play_big).performClick();
		assertEquals(b.getString(R.string.video_play_download_prompt), prompt());
		addMedia("101_1");
		sure();
		// img_serif hides once playback starts, and the first period watched is then stored
		// through WatchDao under key 1001.
		TestSupport.waitFor(() -> b.findViewById(R.id.img_serif).getVisibility() == View.GONE);
		final MediaPlayer player = player(b);
		assertTrue(player.isPlaying());
		assertEquals("01:00", text(b, R.id.txt_time_end));
		assertEquals("第1讲 课程导学", WatchDao.getWatchInfo("1001").get(0).getPeriodname());

		b.findViewById(R.id.img_play).performClick();
		assertTrue(!player.isPlaying());
		b.findViewById(R.id.img_play).performClick();
		assertTrue(player.isPlaying());
		SeekBar seekbar = (SeekBar) b.findViewById(R.id.seekbar);
		seekbar.setProgress(50);
		// setProgress alone does not call onStopTrackingTouch, so the listener is invoked directly
		// to trigger the seek; the wait expects at least half of the 60 000 ms clip.
		b.onSeekBarChangeListener.onStopTrackingTouch(seekbar);
		TestSupport.waitFor(() -> player.getCurrentPosition() >= 30000);

		// The switch button only requests landscape. The qualifiers and configurationChange then
		// deliver the landscape configuration, in which the screen hides its top bar and its price
		// bar.
		b.findViewById(R.id.img_cutover_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, b.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(TestSupport.context().getResources().getConfiguration());
		assertTrue(!shown(b, R.id.rl_top_layout) && !shown(b, R.id.relayout_course_value));
		// In landscape the first back returns to portrait without finishing; the second back
		// finishes the screen and stops the player.
		b.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, b.getRequestedOrientation());
		assertTrue(!b.isFinishing());
		b.onBackPressed();
		assertTrue(b.isFinishing() && !player.isPlaying());
		// Closed, the screen no longer listens for calls.
		controller.pause().stop().destroy();
		// After destroy the phone-state listener must be unregistered, which leaves the event
		// flags at LISTEN_NONE.
		TelephonyManager tm = (TelephonyManager) b.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
	}

	@Test
	public void refusedPlayShowsServerMessageAndGoldPeriodUnlocksForFiveCoins() throws Exception {
		TestSupport.login("13800000001");
		final VideoDetailActivity fee = openLoaded("104");
		tapPeriod(fee, 1);
		// The message comes from the server's refusal to play paid course 104.
		waitForPrompt("请先购买该课程");

		final VideoDetailActivity gold = openLoaded("102");
		tapPeriod(gold, 1);
		// Period 2 of gold course 102 costs coins. Confirming charges 5, shown as -5 in the third
		// child of main_videodetail, and 120 - 5 = 115 is stored before playback starts.
		waitForPrompt(gold.getString(R.string.play_prompt_deduct));
		addMedia("102_2");
		sure();
		View goldview = ((ViewGroup) gold.findViewById(R.id.main_videodetail)).getChildAt(2);
		TestSupport.waitFor(() -> shown(goldview, R.id.text_goldnums) && "-5".equals(text(goldview, R.id.text_goldnums)));
		assertEquals(115, SharedPreferencesUtils.getUserInfo(gold).getGold());
		TestSupport.waitFor(() -> gold.findViewById(R.id.img_serif).getVisibility() == View.GONE);
	}

	/** Cache mode, the given periods selected, "确定缓存". */
	private static void cache(VideoDetailActivity a, int... positions) {
		// img_download switches the directory into selection mode, so period taps select rather
		// than play; btn_definite_cache confirms the selection.
		a.findViewById(R.id.img_download).performClick();
		for (int position : positions) {
			tapPeriod(a, position);
		}
		a.findViewById(R.id.btn_definite_cache).performClick();
	}

	private static void waitForPrompt(final String message) throws InterruptedException {
		// Waits for the latest dialog to be showing with exactly this message, because the prompt
		// can appear after a background request.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(prompt()));
	}

	@Test
	public void cachingChecksLoginAndPhoneThenChargesEachSelectedPeriodOnceAndQueuesIt() throws Exception {
		VideoDetailActivity a = openLoaded("101");
		// Logged out, and then without a bound phone, caching is refused with a prompt before any
		// charge.
		cache(a, 0);
		assertEquals(a.getString(R.string.download_prompt_login), prompt());
		TestSupport.login("xiaolin");
		a = openLoaded("101");
		cache(a, 0);
		assertEquals(a.getString(R.string.download_prompt_bind_phone), prompt());

		TestSupport.login("13800000001");
		final VideoDetailActivity b = openLoaded("101");
		cache(b, 0, 1);
		// External storage is not mounted yet, so the first confirm is refused with a toast. The
		// selection stays, and the confirm is tapped again after mounting.
		assertEquals(b.getString(R.string.please_use_sd), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		b.findViewById(R.id.btn_definite_cache).performClick();
		// Two periods at 5 coins each make the prompt name 10. After confirming, both are queued,
		// DownloadService is started and 120 - 10 = 110 remain.
		waitForPrompt(b.getString(R.string.download_prompt_deduct, 10));
		sure();
		TestSupport.waitFor(() -> DownloadDao.getWaitDownloadCount() == 2);
		assertEquals(DownloadService.class.getName(), shadowOf(b).getNextStartedService().getComponent().getClassName());
		assertEquals(110, SharedPreferencesUtils.getUserInfo(b).getGold());

		// The queued periods are not counted again: only the new one is charged.
		cache(b, 2);
		waitForPrompt(b.getString(R.string.download_prompt_deduct, 5));
		sure();
		// 110 - 5 = 105 is left, and three periods are queued.
		TestSupport.waitFor(() -> DownloadDao.getWaitDownloadCount() == 3);
		assertEquals(105, SharedPreferencesUtils.getUserInfo(b).getGold());
	}

	@Test
	public void commentsListLoadMorePostAndShowReplies() throws Exception {
		TestSupport.login("13800000001");
		final VideoDetailActivity a = openLoaded("101");
		((RadioButton) a.findViewById(R.id.radiobtn_comment)).setChecked(true);
		// Checking the comment radio button shows the comment list, whose first page holds 10 of
		// the 12 comments.
		final ListView comments = (ListView) a.findViewById(R.id.listview_comments);
		TestSupport.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
		assertEquals("评论(12)", text(a, R.id.radiobtn_comment));
		// The comment fragment is private, so reflection reaches it and the test calls
		// onFooterLoad directly to load the next page.
		Field f = VideoDetailActivity.class.getDeclaredField("mVideoCommentFragment");
		f.setAccessible(true);
		((VideoCommentFragment) f.get(a)).onFooterLoad(null);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 12);

		// Tapping a comment opens an alert dialog whose title counts that comment's replies.
		comments.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("回复(11)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		a.findViewById(R.id.text_startcomment).performClick();
		// The comment form opens as a popup window, found through the application shadow. Posting
		// raises the count to 13 and puts the new comment first.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edit_commentbody)).setText("讲得真好");
		popup.findViewById(R.id.image_comment_sure).performClick();
		TestSupport.waitFor(() -> "评论(13)".equals(text(a, R.id.radiobtn_comment)));
		assertEquals("讲得真好", ((CommentEntity) comments.getAdapter().getItem(0)).getCommentbody());
	}
}
