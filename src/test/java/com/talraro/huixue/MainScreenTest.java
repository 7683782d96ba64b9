/*
 * Exercises MainActivity and the screens it opens, under Robolectric against the stub server. Each
 * test calls start, which launches the activity through TestSupport and waits for the first tab's
 * content. The helpers tab, next and open then switch tabs, read the next started intent and build
 * the screen that intent names, so a test can follow a tap from the main screen into the activity
 * it launches. Login state changes through TestSupport.login or the drawer's exit button, and
 * screens read it again on show() or on a pause and resume of the controller.
 */
package com.talraro.huixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talraro.huixue.activity.HaveBuyActivity;
import com.talraro.huixue.activity.InfoFeedBackActivity;
import com.talraro.huixue.activity.ObligationActivity;
import com.talraro.huixue.activity.OpenVipActivity;
import com.talraro.huixue.activity.SchoolCooperateActivity;
import com.talraro.huixue.activity.VideoDetailActivity;
import com.talraro.huixue.activity.WatchNotesActivity;
import com.talraro.huixue.db.WatchDao;
import com.talraro.huixue.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The main screen as the launcher: tabs, drawer, update check, feedback, cooperation, the "我的" tab, watch history. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Kept so a test can pause, resume or destroy MainActivity and start it anew. start reassigns
	 * both fields.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private void start() throws Exception {
		controller = TestSupport.startMain();
		main = controller.get();
	}

	/** The root view of the tab now shown. */
	private View tab(int index) throws Exception {
		// Clicks the tab's radio button, waits until its fragment is visible and returns that
		// fragment's root view.
		return TestSupport.tab(main, index).getView();
	}

	private boolean drawerOpen() {
		// The drawer's person row counts as open only while it is actually on screen.
		return main.findViewById(R.id.relayout_person).isShown();
	}

	private Intent next() {
		// Each call takes the next queued intent off the shadow, so repeated calls check
		// successive launches. It returns null once none is left.
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void tabsShowTheirFragmentsAndLeftButtonsToggleTheDrawerAndBackTwiceExits() throws Exception {
		start();
		assertTrue(main.findViewById(R.id.img_weishi).isShown());
		// One view id that only that tab's layout contains, indexed by tab position.
		int[] marks = {R.id.img_weishi, R.id.viewpager_custom, R.id.viewpager_lixianxue, R.id.tuanke_main, R.id.relayout_logined};
		// Walking from the last tab down leaves the first tab selected when the loop ends.
		for (int i = 4; i >= 0; i--) {
			View tab = tab(i);
			assertNotNull("tab " + i, tab.findViewById(marks[i]));
			// Every tab has its own left menu button, and each one opens the same drawer.
			tab.findViewById(R.id.image_menu_left).performClick();
			assertTrue(drawerOpen());
			// Back closes an open drawer instead of leaving the screen.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(drawerOpen());
		}
		// With the drawer closed, the first back only warns with a toast, and the second finishes
		// the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void drawerLogsInShowsTheUserLogsOutAndOpensItsRows() throws Exception {
		start();
		// Logged out, the drawer offers the login row, and tapping it starts LoginActivity.
		main.show();
		assertTrue(main.findViewById(R.id.text_login).isShown());
		main.findViewById(R.id.relayout_person).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		TestSupport.login("13800000001");
		// Called twice, the drawer is closed and opened again, so it shows the user saved in
		// between.
		main.show();
		main.show();
		assertEquals("小惠", ((TextView) main.findViewById(R.id.text_personname)).getText().toString());
		// The name and coin balance come from the seed user stored by login.
		assertEquals("惠学币：120", ((TextView) main.findViewById(R.id.text_huibi)).getText().toString());
		assertEquals("退出账号", ((TextView) main.findViewById(R.id.btn_exit)).getText().toString());
		main.findViewById(R.id.relayout_schoolcoop).performClick();
		assertEquals(SchoolCooperateActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.relayout_linkvip).performClick();
		assertEquals(InfoFeedBackActivity.class.getName(), next().getComponent().getClassName());
		// Logged in, the exit button only logs out and keeps the app open.
		main.findViewById(R.id.btn_exit).performClick();
		assertNull(SharedPreferencesUtils.getUserInfo(main));
		assertFalse(main.isFinishing());

		// Logged out, the same button reads as quitting and finishes the activity.
		main.show();
		assertEquals("退出软件", ((TextView) main.findViewById(R.id.btn_exit)).getText().toString());
		main.findViewById(R.id.btn_exit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckOffersTheNewVersionDownloadsItAndRefusesAForeignApk() throws Exception {
		start();
		main.findViewById(R.id.relayout_checkupdate).performClick();
		// The update check asks the server, so the dialog is polled for.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("最新版本：1.1.0", ((TextView) dialog.findViewById(R.id.text_newversion)).getText().toString());
		// An apk of an earlier update is removed, so the new one lands where the install looks.
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "huixueDownload/huixue.apk");
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		dialog.findViewById(R.id.btn_prompt_sure).performClick();
		// Gives the click time to delete the old file and queue the download.
		TestSupport.settle(100);
		assertFalse(apk.exists());
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		assertEquals(1, sdm.getRequestCount());
		// The download id is stored under downloadid. The default of -2 would match no request if
		// nothing had been saved.
		long id = SharedPreferencesUtils.getIntance().getSharedPreferences(main).getLong("downloadid", -2);
		assertEquals(MainActivity.APK_URL, shadowOf(sdm.getRequest(id)).getUri().toString());

		// The download finishes with a file that is no APK of this app: nothing is installed.
		shadowOf(sdm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write("not an apk".getBytes());
		}
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		TestSupport.settle(100);
		// A null next() shows that no install screen was started for the foreign file.
		assertNull(next());

		// The newest version asks for nothing.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		controller.pause().stop().destroy();
		start();
		main.findViewById(R.id.relayout_checkupdate).performClick();
		TestSupport.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackAndCooperationCheckTheirFieldsThenSend() throws Exception {
		start();
		main.findViewById(R.id.relayout_linkvip).performClick();
		InfoFeedBackActivity feedback = open(InfoFeedBackActivity.class, next());
		feedback.findViewById(R.id.btn_submit).performClick();
		// An empty field is refused on the device before any request is made.
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edit_infofeedback)).setText("视频能再清晰些");
		feedback.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(feedback::isFinishing);
		// On success the screen closes and shows the feedback_success text.
		assertEquals(main.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.relayout_schoolcoop).performClick();
		SchoolCooperateActivity coop = open(SchoolCooperateActivity.class, next());
		coop.findViewById(R.id.btn_submit).performClick();
		// With every field empty, the institution name is the one reported.
		assertEquals("请填写机构名称", ShadowToast.getTextOfLatestToast());
		((EditText) coop.findViewById(R.id.edit_schoolname)).setText("华辰教育");
		((EditText) coop.findViewById(R.id.edit_linkman)).setText("陈老师");
		((EditText) coop.findViewById(R.id.edit_linkphone)).setText("12345");
		((EditText) coop.findViewById(R.id.edit_linkqq)).setText("10001");
		coop.findViewById(R.id.btn_submit).performClick();
		// A malformed phone number is refused before anything is sent.
		assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
		((EditText) coop.findViewById(R.id.edit_linkphone)).setText("13900000009");
		// Tapped twice before the request starts: one request, and its loading popup closes.
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTasks are collected instead of run, so the second tap happens while the
		// first request has not yet started.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		coop.findViewById(R.id.btn_submit).performClick();
		// The popup shown by the first tap is kept to check later that it was dismissed.
		PopupWindow loading = shadowOf(main.getApplication()).getLatestPopupWindow();
		coop.findViewById(R.id.btn_submit).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Only one task was queued, so the second tap sent nothing.
		assertEquals(1, held.size());
		// The held task now runs on the real pool, and waitFor lets its result reach the main
		// looper.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView title = (TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.text_prompt_title);
		// The result dialog carries the submit_complete title, and the loading popup must be gone
		// by then.
		assertEquals(main.getString(R.string.submit_complete), title.getText().toString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void myTabShowsTheUserAndHisOrderCountsOpensHisPagesAndDropsThemOnLogOut() throws Exception {
		start();
		View my = tab(4);
		// Logged out, the tab shows the login prompt, and its order rows lead to LoginActivity.
		assertTrue(my.findViewById(R.id.relayout_nologin).isShown());
		my.findViewById(R.id.layout_obligation).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		TestSupport.login("13800000002");
		// Pausing and resuming makes the tab read the newly saved user.
		controller.pause().resume();
		assertEquals("小明", ((TextView) my.findViewById(R.id.text_username)).getText().toString());
		assertEquals("VIP会员", ((TextView) my.findViewById(R.id.text_vipdays)).getText().toString());
		// Order counts arrive from the server after the user fields are shown, so they are
		// awaited.
		TestSupport.waitFor(() -> ((TextView) my.findViewById(R.id.text_obligation)).getText().toString().equals("2"));
		assertEquals("1", ((TextView) my.findViewById(R.id.text_havebuy)).getText().toString());
		my.findViewById(R.id.layout_havebuy).performClick();
		assertEquals(HaveBuyActivity.class.getName(), next().getComponent().getClassName());
		my.findViewById(R.id.layout_obligation).performClick();
		assertEquals(ObligationActivity.class.getName(), next().getComponent().getClassName());
		my.findViewById(R.id.btn_openvip).performClick();
		assertEquals(OpenVipActivity.class.getName(), next().getComponent().getClassName());

		my.findViewById(R.id.image_menu_left).performClick();
		// Logging out from the drawer switches the tab back to its logged-out layout at once.
		main.findViewById(R.id.btn_exit).performClick();
		assertTrue(my.findViewById(R.id.relayout_nologin).isShown());
		assertFalse(my.findViewById(R.id.relayout_logined).isShown());
		// Leaving the tab and coming back shows the counts cleared rather than the previous
		// user's.
		tab(0);
		tab(4);
		assertEquals("", ((TextView) my.findViewById(R.id.text_obligation)).getText().toString());
		assertEquals("", ((TextView) my.findViewById(R.id.text_havebuy)).getText().toString());
	}

	@Test
	public void anInviteCodeRewardsOnceAndBlankInputIsRefused() throws Exception {
		start();
		TestSupport.login("13800000001");
		View my = tab(4);
		controller.pause().resume();
		TextView gold = (TextView) my.findViewById(R.id.text_gold);
		assertEquals("惠学币：120", gold.getText().toString());
		// An empty code is refused on the device, and the input dialog stays open for another try.
		enterInviteCode(my, "");
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		enterInviteCode(my, "HX1002");
		// A valid code adds 5 coins, taking the balance from 120 to 125, once the server replies.
		TestSupport.waitFor(() -> gold.getText().toString().equals("惠学币：125"));
		assertEquals("邀请码验证成功", ShadowToast.getTextOfLatestToast());
		// A second code for the same user is refused by the server, and the saved balance stays at
		// 125.
		enterInviteCode(my, "HX1003");
		TestSupport.waitFor(() -> "您已使用过邀请码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(125, SharedPreferencesUtils.getUserInfo(main).getGold());
	}

	/**
	 * Opens the invite dialog from the tab, types the code and confirms. The dialog is found as
	 * the latest one shown.
	 */
	private static void enterInviteCode(View my, String code) {
		my.findViewById(R.id.btn_check_invite_code).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.edt_input_msg)).setText(code);
		dialog.findViewById(R.id.btn_prompt_sure).performClick();
	}

	@Test
	public void watchHistoryListsPlaysOpensAVideoAndDeletesCheckedRecords() throws Exception {
		start();
		TestSupport.login("13800000001");
		// Two records are saved under id 1001, the second for video 104. The history lists the
		// most recent first, so row 0 is 104.
		WatchDao.saveData("1001", "101", "会计基础入门", "", "第1讲 课程导学", "1001");
		WatchDao.saveData("1001", "104", "托福听力", "", "第2讲", "1020");
		View my = tab(4);
		controller.pause().resume();
		my.findViewById(R.id.btn_watchnotes).performClick();
		WatchNotesActivity notes = open(WatchNotesActivity.class, next());
		ListView list = (ListView) notes.findViewById(R.id.listview_watchnotes);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping a row opens VideoDetailActivity, carrying that record as a VideoEntity.
		shadowOf(list).performItemClick(0);
		Intent video = shadowOf(notes).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("104", ((com.talraro.huixue.model.VideoEntity) video.getSerializableExtra("video")).getId());

		// The right menu text enters edit mode, where a tap checks a row instead of opening it.
		// Row 1, video 101, is checked, then deleted both from the list and from the database.
		notes.findViewById(R.id.text_menu_right).performClick();
		shadowOf(list).performItemClick(1);
		notes.findViewById(R.id.btn_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("104", WatchDao.getWatchInfo("1001").get(0).getVideoid());
	}
}
