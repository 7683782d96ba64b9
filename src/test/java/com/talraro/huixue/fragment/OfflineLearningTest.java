/*
 * Robolectric tests for the main screen's offline tab (tab 2) and the offline player. A
 * DownloadService built here is bound to the app through its binder, and periods are queued in
 * DownloadDao. startCommand then makes the service fetch them from the stub server into
 * huixueDownload on external storage. stallDownloads points http.proxyPort at a socket that never
 * answers, so a download stays running while a test pauses or deletes it. Setting the property
 * back to TestSupport.server's port lets the download finish. The two pager pages are taken from
 * the fragment manager after the tab opens: the downloaded page and the downloading page. They are
 * checked through their rows, their empty prompts and the files on disk.
 */
package com.talraro.huixue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talraro.huixue.MainActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.activity.LiXianPeriodListActivity;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.model.DownloadInfo;
import com.talraro.huixue.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Set;

/**
 * The main screen's "离线学" tab and the offline player as the user drives them: DownloadService downloads
 * the queued periods from the stub server, the downloading page steers and deletes them, the
 * downloaded page deletes finished courses, and LiXianPeriodListActivity plays the files.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLearningTest {

	/**
	 * Length of the stub media file, resolved against the working directory. A finished download
	 * must be exactly this long on disk.
	 */
	private static final long SAMPLE_BYTES = new File("stubs/server/media/sample.mp4").length();

	private ServiceController<DownloadService> service;
	/**
	 * Taken directly from onBind, so tests can read the running period and its status. The same
	 * instance is what the app receives when it binds.
	 */
	private DownloadService.DownloadBinder binder;
	private ActivityController<MainActivity> main;
	private LiXianXueFragment offline;
	private DownloadedFragment downloaded;
	private DownloadingFragment downloading;
	/** A proxy that takes connections and never answers, so a download stays running (set once the main screen has loaded). */
	private ServerSocket stall;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		service = Robolectric.buildService(DownloadService.class).create();
		binder = (DownloadService.DownloadBinder) service.get().onBind(new Intent());
		// Without this registration, the screen's bindService would not be connected to this
		// service instance. Robolectric hands the given binder to any connection for that
		// component.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(TestSupport.context(), DownloadService.class), binder);
	}

	@After
	public void tearDown() throws Exception {
		// main is null when a test never opened the screen, or when the test already destroyed it
		// itself, as the downloaded-course delete test does.
		if (main != null) {
			main.pause().stop().destroy();
		}
		service.destroy();
		if (stall != null) {
			stall.close();
		}
	}

	private static void queue(int courseId, int periodId) {
		// The title is built from the period id; for example, period 1001 becomes 第1001讲, which
		// the player test reads back.
		TestSupport.queue(courseId, periodId, "第" + periodId + "讲");
	}

	/** Queues a period and marks it downloaded (12.5 MB), with or without its file. */
	private static File finished(int courseId, int periodId, boolean withFile) throws IOException {
		queue(courseId, periodId);
		// Takes the next queued item, which is expected to be the one just queued. Size 12.5 shows
		// as "12.5M" on the downloaded page.
		DownloadInfo info = DownloadDao.getNextDownloadItem();
		info.setSize(12.5f);
		DownloadDao.updateDownloadFinish(info);
		// The file name joins course and period, so course 101 and period 1001 give 101_1001.pcm.
		File file = video(courseId + "_" + periodId);
		if (withFile) {
			file.getParentFile().mkdirs();
			// An empty file is enough, because only its existence is checked.
			new FileOutputStream(file).close();
		}
		return file;
	}

	private static File video(String videoId) {
		return new File(Environment.getExternalStorageDirectory(), "huixueDownload/" + videoId + ".pcm");
	}

	private void stallDownloads() throws IOException {
		// Port 0 lets the system pick a free port. Requests sent through the proxy setting then
		// connect but never get a reply.
		stall = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(stall.getLocalPort()));
	}

	/** Starts the main screen, picks the 离线学 tab and takes its two pages from the activity's fragment manager. */
	private void openOffline() throws Exception {
		main = TestSupport.startMain();
		offline = TestSupport.tab(main.get(), 2);
		// Both pages must exist before they are cast, because the pager adds its fragments after
		// the tab is shown.
		TestSupport.waitFor(() -> page(0) != null && page(1) != null);
		downloaded = (DownloadedFragment) page(0);
		downloading = (DownloadingFragment) page(1);
	}

	/** Page 0 (downloaded) or 1 (downloading) of the tab's pager, under the tag its adapter gives it. */
	private Fragment page(int index) {
		// This is the tag that FragmentPagerAdapter gives each page: the pager id plus the page
		// index.
		return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_lixianxue + ":" + index);
	}

	/** Picks the page and taps the tab's delete button, which shows that page's selection. */
	private void deleteMode(int page) {
		((RadioGroup) offline.getView().findViewById(R.id.radiogroup_tab)).getChildAt(page).performClick();
		// The tab's right-hand menu image acts as the delete button for the page selected just
		// before.
		offline.getView().findViewById(R.id.image_menu_right).performClick();
	}

	private static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		// Passes the row's laid-out child so the click listener sees that row. The position must
		// therefore already be on screen.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Deletes the selection: the delete button, then 删除 in the confirm dialog. The file goes in the
	 * background; the shown list keeps its rows until the UI thread takes them out.
	 */
	private static void deleteSelected(Fragment f, ListView list, File file) throws InterruptedException {
		f.getView().findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_sure).performClick();
		// The row count before the delete. Afterwards the count must be unchanged, which shows the
		// rows were not dropped on the calling thread.
		int rows = list.getAdapter().getCount();
		// One task at a time until the file is gone, so the delete's own update has not run yet.
		for (long end = System.currentTimeMillis() + 5000; file.exists() && System.currentTimeMillis() < end;) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// The pause gives any late posting a chance to arrive. Since the looper is not run here,
		// the row count must still match.
		Thread.sleep(200);
		assertEquals(rows, list.getAdapter().getCount());
	}

	private static boolean showsEmpty(Fragment f, int emptyText) {
		// A page counts as empty only when its no-download layout is visible and shows that page's
		// own empty string.
		return f.getView().findViewById(R.id.linlayout_nodownload).getVisibility() == View.VISIBLE
				&& text(f.getView(), R.id.txt_lixianxue_prompt).equals(f.getString(emptyText));
	}

	@Test
	public void queuedPeriodIsDownloadedAndMovesToTheDownloadedPage() throws Exception {
		queue(101, 1001);
		openOffline();
		TestSupport.waitFor(() -> list(downloading, R.id.listview_downloading).getChildCount() == 1
				&& showsEmpty(downloaded, R.string.downloaded_empty));
		assertEquals("等待中", text(list(downloading, R.id.listview_downloading).getChildAt(0), R.id.txt_status));

		// The arguments are the start flags and the start id. This call starts the service on its
		// queue.
		service.startCommand(0, 1);
		TestSupport.waitFor(() -> showsEmpty(downloading, R.string.downloading_empty)
				&& list(downloaded, R.id.listview_downloaded).getChildCount() == 1);
		// Matching the full sample length shows the whole file was written, not just a partial
		// copy.
		assertEquals(SAMPLE_BYTES, video("101_1001").length());
		View row = list(downloaded, R.id.listview_downloaded).getChildAt(0);
		assertEquals("课程101", text(row, R.id.text_videoname));
		// The row counts the periods cached against the course's total.
		assertEquals("已缓存1集，共3集", text(row, R.id.text_periodnums));
		// Once the queue is empty, the binder reports the service as stopped.
		assertTrue(binder.isStop());
	}

	@Test
	public void tapsPauseAndResumeTheRunningDownload() throws Exception {
		openOffline();
		// The stall is set before queueing and starting, so the very first request hangs and the
		// row stays running.
		stallDownloads();
		queue(101, 1001);
		service.startCommand(0, 1);
		final ListView list = list(downloading, R.id.listview_downloading);
		// The row shows the service's progress once the list knows it is the running one.
		TestSupport.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.txt_video_size).equals("0.00M"));
		assertEquals("下载中", text(list.getChildAt(0), R.id.txt_status));

		tap(list, 0);
		// The test pairs status 300 with the paused row. The binder holds 300 right after the tap,
		// and the DAO row holds it once the row shows 已暂停.
		assertEquals(300, binder.getDownloadStatus());
		TestSupport.waitFor(() -> text(list.getChildAt(0), R.id.txt_status).equals("已暂停"));
		assertEquals(300, DownloadDao.getDownloadingData().get(0).getStatus());

		// Pointing the proxy back at the stub server lets the resumed request complete.
		System.setProperty("http.proxyPort", String.valueOf(TestSupport.server.getPort()));
		tap(list, 0);
		TestSupport.waitFor(() -> showsEmpty(downloading, R.string.downloading_empty));
		assertEquals(SAMPLE_BYTES, video("101_1001").length());
		assertEquals(1, DownloadDao.getDownloadedCourseData().size());
	}

	/** Waits until the row shows the service's progress, then taps it to pause it. */
	private static void pauseRunning(ListView list, int position) throws InterruptedException {
		// The list holds two rows here. The running row is tapped only after it shows progress,
		// because earlier the list does not yet treat it as running.
		TestSupport.waitFor(() -> list.getChildCount() == 2 && text(list.getChildAt(position), R.id.txt_video_size).equals("0.00M"));
		tap(list, position);
		TestSupport.waitFor(() -> text(list.getChildAt(position), R.id.txt_status).equals("已暂停"));
	}

	@Test
	public void aPausedRowStartsWithATapOnceTheQueueHasRunOut() throws Exception {
		openOffline();
		stallDownloads();
		queue(101, 1001);
		queue(102, 1002);
		service.startCommand(0, 1);
		final ListView list = list(downloading, R.id.listview_downloading);
		// Pauses the running download at row 1, then taps row 0 to start it and pauses that one
		// too, so both end up paused.
		pauseRunning(list, 1);
		tap(list, 0);
		pauseRunning(list, 0);
		System.setProperty("http.proxyPort", String.valueOf(TestSupport.server.getPort()));
		// With the real server back, this tap resumes row 0 and lets it finish.
		tap(list, 0);
		// 1001 finishes; the paused 1002 moves up to the row the list last saw running.
		TestSupport.waitFor(() -> list.getChildCount() == 1 && binder.isStop());
		assertEquals("已暂停", text(list.getChildAt(0), R.id.txt_status));

		// Nothing is running any more, so tapping the paused row starts it and it completes.
		tap(list, 0);
		TestSupport.waitFor(() -> showsEmpty(downloading, R.string.downloading_empty));
		assertEquals(SAMPLE_BYTES, video("102_1002").length());
	}

	@Test
	public void deletingTheRunningDownloadRemovesItsFileAndStartsTheNext() throws Exception {
		openOffline();
		stallDownloads();
		queue(101, 1001);
		queue(102, 1002);
		File running = video("102_1002");
		running.getParentFile().mkdirs();
		// Pre-writes 100 bytes so the running period already has a file that the delete must
		// remove.
		new FileOutputStream(running).write(new byte[100]);
		service.startCommand(0, 1);
		// The service starts with 1002 even though it was queued second.
		assertEquals(1002, binder.getPeriodId());
		final ListView list = list(downloading, R.id.listview_downloading);
		TestSupport.waitFor(() -> list.getChildCount() == 2);

		deleteMode(1);
		TestSupport.waitFor(() -> list.getChildAt(0).findViewById(R.id.checkbox_delete).getVisibility() == View.VISIBLE);
		// Row order follows DownloadDao.getDownloadingData, so the row for 1002 is chosen from
		// that order rather than fixed.
		tap(list, DownloadDao.getDownloadingData().get(0).getPeriodId() == 1002 ? 0 : 1);
		deleteSelected(downloading, list, running);
		TestSupport.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.txt_status).equals("下载中"));
		assertEquals(1001, binder.getPeriodId());
		// Status 200 goes with the row that shows 下载中: the next period started after the delete.
		assertEquals(200, binder.getDownloadStatus());
		assertFalse(running.exists());
		// The bottom delete bar is hidden again once the delete is done.
		assertEquals(View.GONE, downloading.getView().findViewById(R.id.layout_bottom).getVisibility());
	}

	@Test
	public void deletingADownloadedCourseRemovesItsFilesAndRows() throws Exception {
		File file = finished(101, 1001, true);
		finished(102, 1002, true);
		openOffline();
		final ListView list = list(downloaded, R.id.listview_downloaded);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		// Newest course first.
		assertEquals("课程102", text(list.getChildAt(0), R.id.text_videoname));
		// The size comes from the 12.5 set in finished().
		assertEquals("12.5M", text(list.getChildAt(1), R.id.text_videosize));

		deleteMode(0);
		TestSupport.waitFor(() -> list.getChildAt(1).findViewById(R.id.checkbox_delete).getVisibility() == View.VISIBLE);
		// Row 1 is the older course 101, whose file is the one this test expects to disappear.
		tap(list, 1);
		deleteSelected(downloaded, list, file);
		TestSupport.waitFor(() -> list.getCount() == 1);
		assertFalse(file.exists());
		assertTrue(video("102_1002").exists());
		assertEquals(102, DownloadDao.getDownloadedCourseData().get(0).getCourseId());
		// Leaving before the delete's SD refresh is due.
		main.pause().stop().destroy();
		main = null;
		// Runs the looper for 2 s after the screen is gone, so the delayed refresh posted by the
		// delete fires with no live activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void theTabAndItsPagesSurviveTheirViewsBeingRebuilt() throws Exception {
		openOffline();
		// The number of bound connections before the rebuild. An equal count afterwards shows that
		// rebuilding neither added nor dropped a binding.
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		// Detach and attach rebuild only the downloading page's view. Remove and add rebuild the
		// whole tab with its pager.
		main.get().getSupportFragmentManager().beginTransaction().detach(downloading).attach(downloading).commit();
		TestSupport.settle(100);
		main.get().getSupportFragmentManager().beginTransaction().remove(offline).add(R.id.framelayout_main, offline).commit();
		TestSupport.settle(100);
		// After the tab is re-added, its pager still offers both pages.
		assertEquals(2, ((ViewPager) offline.getView().findViewById(R.id.viewpager_lixianxue)).getAdapter().getCount());
		assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void downloadedPeriodPlaysOfflineAndAMissingFileIsTold() throws Exception {
		// Snapshot of the live threads, so a Timer thread started by the player can be told apart
		// from older ones.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		File file = finished(101, 1001, true);
		finished(101, 1002, false);
		// Robolectric's media player needs registered info for a data source. The 60000 ms
		// duration is what shows as "01:00".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent().putExtra("title", "课程101").putExtra("courseId", 101);
		ActivityController<LiXianPeriodListActivity> controller =
				Robolectric.buildActivity(LiXianPeriodListActivity.class, intent).setup();
		final LiXianPeriodListActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_directory);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		assertEquals("课程101", text(activity.getWindow().getDecorView(), R.id.text_menu_title));

		tap(list, 1);
		// Period 1002 was finished without a file, so tapping it shows a toast and no player.
		assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_video_play).getVisibility());

		// Back before the video is prepared: it never starts.
		tap(list, 0);
		activity.onBackPressed();
		TestSupport.settle(100);
		// The end time stays at 00:00 because that playback was left before it was prepared.
		assertEquals("00:00", text(activity.getWindow().getDecorView(), R.id.txt_time_end));

		tap(list, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_video_play).getVisibility());
		assertEquals("第1001讲", text(activity.getWindow().getDecorView(), R.id.txt_video_title));
		final View decor = activity.getWindow().getDecorView();
		TestSupport.waitFor(() -> text(decor, R.id.txt_time_end).equals("01:00"));
		assertEquals(View.GONE, activity.findViewById(R.id.img_serif).getVisibility());

		ImageView play = (ImageView) activity.findViewById(R.id.img_play);
		play.performClick();
		// The play image's drawable is checked by the resource it was created from.
		assertEquals(R.drawable.video_play_red, shadowOf(play.getDrawable()).getCreatedFromResId());
		SeekBar seekbar = (SeekBar) activity.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(seekbar).getOnSeekBarChangeListener();
		// On the 60-second clip, progress 50 shows 00:30, i.e. halfway along the bar. The jump
		// takes effect when tracking stops.
		seek.onProgressChanged(seekbar, 50, true);
		seek.onStopTrackingTouch(seekbar);
		TestSupport.waitFor(() -> text(decor, R.id.txt_time_begin).equals("00:30"));
		play.performClick();
		assertEquals(R.drawable.video_pause_red, shadowOf(play.getDrawable()).getCreatedFromResId());

		// The first back press leaves the player for the period list without finishing the
		// activity.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_video_list).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_video_play).getVisibility());
		assertFalse(activity.isFinishing());

		// Closed, it hears no more calls and its timer thread ends.
		TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
		controller.pause().stop().destroy();
		// getListenersForFlags is private in ShadowTelephonyManager, so it is reached by
		// reflection. After destroy it must return no call-state listeners.
		Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		assertFalse(((Iterable<?>) listeners.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
		// Every Timer- thread absent from the snapshot has to end after the activity is destroyed.
		TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Timer-") && !threads.contains(t)));
	}
}
