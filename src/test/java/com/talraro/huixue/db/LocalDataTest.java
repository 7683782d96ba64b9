/*
 * Checks the DAOs behind local storage against the store that TestSupport.setUp prepares before
 * each test: DownloadDao's queue of periods to fetch and its record of finished ones, SearchDao's
 * search terms and WatchDao's per-user history. Each test drives a DAO through its static calls in
 * the order a screen would, then asserts the rows that come back. The queue test therefore depends
 * on every updateDownloadFinish and deletePeriod showing up in the next getNextDownloadItem.
 */
package com.talraro.huixue.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talraro.huixue.TestSupport;
import com.talraro.huixue.model.DownloadInfo;
import com.talraro.huixue.model.DownloadedEntity;
import com.talraro.huixue.model.PeriodEntity;
import com.talraro.huixue.model.WatchNoteEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The app's local database as its screens use it: the download queue, finished periods, search and watch history. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void queuedPeriodsDownloadOneByOneAndShowAsFinishedCourses() {
		TestSupport.queue(101, 1001, "第1讲 会计要素");
		TestSupport.queue(101, 1002, "第2讲 老师's 例题");
		// Queuing period 1001 a second time must not add a row, so the wait count stays at 2.
		TestSupport.queue(101, 1001, "again");
		assertEquals(2, DownloadDao.getWaitDownloadCount());
		assertEquals(2, DownloadDao.getDownloadingData().size());

		// 1002 comes out first even though 1001 was queued again after it, so the repeat neither
		// adds a row nor moves 1001 ahead.
		DownloadInfo next = DownloadDao.getNextDownloadItem();
		assertEquals(1002, next.getPeriodId());
		assertEquals("http://v.media.example/video/1002.mp4?userId=cc01&apiKey=k'01", next.getVideoUrl());
		next.setSize(12.5f);
		DownloadDao.updateDownloadFinish(next);

		assertEquals(1001, DownloadDao.getNextDownloadItem().getPeriodId());
		assertEquals(1, DownloadDao.getDownloadingData().size());
		// After updateDownloadFinish, the status map for course "101" holds 400 for period 1002.
		// The same 400 is the status passed to getDownloadedPeriodData below to list finished
		// periods.
		assertEquals(Integer.valueOf(400), DownloadDao.getPeriodStatus("101").get(1002));
		List<DownloadedEntity> done = DownloadDao.getDownloadedCourseData();
		assertEquals(1, done.size());
		assertEquals(1, done.get(0).getCacheNum());
		assertEquals(12.5f, done.get(0).getSize(), 0.01f);
		// The title containing an apostrophe must read back unchanged, so the quote survives being
		// stored and read.
		assertEquals("第2讲 老师's 例题",
				DownloadDao.getInstance(TestSupport.context()).getDownloadedPeriodData(101, 400).get(0).get("title"));

		// Once 1001 is deleted from the queue nothing is left to fetch, but the finished period
		// 1002 stays until its whole course is deleted.
		DownloadDao.deletePeriod(1001);
		assertNull(DownloadDao.getNextDownloadItem());
		assertTrue(DownloadDao.deletePeriodByCourseId(101));
		assertTrue(DownloadDao.getDownloadedCourseData().isEmpty());
	}

	@Test
	public void periodsAreStoredUnderACommaLocaleAndListedByCourse() {
		// Locale.GERMANY uses a comma as its decimal separator, so queuing under it checks that
		// the stored row can still be listed. The finally block restores the default locale so
		// later steps and tests run under the usual one.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			TestSupport.queue(101, 1001, "第1讲");
		} finally {
			Locale.setDefault(locale);
		}
		TestSupport.queue(102, 1010, "第1讲");
		List<PeriodEntity> periods = DownloadDao.getInstance(TestSupport.context()).getDownloadedPeriodData("101");
		assertEquals(1, periods.size());
		assertEquals(1001, periods.get(0).getId());
	}

	@Test
	public void searchHistoryIsNewestFirstWithoutRepeatsAndClears() {
		SearchDao.saveData("会计");
		SearchDao.saveData("托福");
		// The repeated term is not added again and does not move to the front: "托福", saved second,
		// stays first.
		SearchDao.saveData("会计");
		List<Map<String, String>> history = SearchDao.getSearchInfo();
		assertEquals(2, history.size());
		assertEquals("托福", history.get(0).get("searchbody"));
		assertTrue(SearchDao.clearAll());
		assertTrue(SearchDao.getSearchInfo().isEmpty());
	}

	@Test
	public void watchHistoryKeepsOneRowPerVideoAndUser() {
		WatchDao.saveData("1001", "101", "会计基础入门", "pic", "第1讲", "1001");
		WatchDao.saveData("1001", "102", "托福听力", "pic", "第1讲", "1010");
		// This has the same user and video as the first save, so it replaces that row and moves to
		// the top with period 1003.
		WatchDao.saveData("1001", "101", "会计基础入门", "pic", "第3讲", "1003");
		WatchDao.saveData("1002", "103", "网络营销", "pic", "第1讲", "1020");
		List<WatchNoteEntity> notes = WatchDao.getWatchInfo("1001");
		assertEquals(2, notes.size());
		assertEquals("1003", notes.get(0).getPeriodid());
		assertTrue(WatchDao.deleteWatch("1001", "101"));
		assertEquals("102", WatchDao.getWatchInfo("1001").get(0).getVideoid());
		assertEquals(1, WatchDao.getWatchInfo("1002").size());
		SearchDao.saveData("会计");
		// clearAll empties every user's watch history but leaves the search history untouched.
		assertTrue(WatchDao.clearAll());
		assertTrue(WatchDao.getWatchInfo("1002").isEmpty());
		assertEquals(1, SearchDao.getSearchInfo().size());
	}
}
