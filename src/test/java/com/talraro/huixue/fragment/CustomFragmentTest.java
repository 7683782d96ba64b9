/*
 * Robolectric tests for the main screen's custom-request tab (tab 1) and for publishing a request
 * from CustomCourseActivity. open() starts the main screen through TestSupport and keeps its
 * controller, so a test can later pause and resume it to make the tab load again. The helpers
 * reach into the tab's pager: page 0 holds everyone's requests and page 1 holds the user's own.
 * Rows arrive asynchronously from the stub server, so every check first waits for an exact row
 * count: 10 rows for the first page, and more after a footer load. Some tests log in before open()
 * so that page 1 can load straight away.
 */
package com.talraro.huixue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.MainActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.activity.CustomCourseActivity;
import com.talraro.huixue.activity.VideoDetailActivity;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 定制 tab of the main screen (all requests, my requests) and publishing a request. */
@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {

	/**
	 * Kept so that tests can call pause().resume() on the main screen; the lists are re-read only
	 * after that resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private CustomFragment custom;

	@Before
	public void setUp() throws Exception {
		// Runs before every test. open() is kept separate because the publishing test has to log
		// in before the main screen starts.
		TestSupport.setUp();
	}

	private void open() throws Exception {
		controller = TestSupport.startMain();
		main = controller.get();
		// Index 1 picks the custom tab, and the generic return of TestSupport.tab lets it be
		// assigned to CustomFragment without a cast.
		custom = TestSupport.tab(main, 1);
	}

	/** Page i of the pager: 0 all requests, 1 mine. */
	private View page(int i) {
		// Pages are taken by child index of the pager view. This returns null while the pager has
		// not yet built that page.
		return ((ViewGroup) custom.getView().findViewById(R.id.viewpager_custom)).getChildAt(i);
	}

	private ListView list(int i) {
		return (ListView) page(i).findViewById(R.id.listview_customnew);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String firstTitle(int i) {
		ListView l = list(i);
		// Builds a fresh row from the adapter with no convertView, so the title can be read even
		// if the ListView has not laid out its children.
		return text(l.getAdapter().getView(0, null, l), R.id.text_coursename);
	}

	private void waitRows(final int i, final int n) throws InterruptedException {
		// Checks page(i) for null first, so list(i) cannot throw while the pager is still empty.
		TestSupport.waitFor(() -> page(i) != null && list(i).getCount() == n);
	}

	@Test
	public void allRequestsLoadPageAndOpenProducedVideo() throws Exception {
		open();
		waitRows(0, 10);
		ListView l = list(0);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("PPT动画", text(row, R.id.text_coursename));
		assertEquals("高级技巧", text(row, R.id.text_custombg));
		assertEquals("3人参与", text(row, R.id.text_popNums));
		assertEquals("剩余23天", text(row, R.id.text_endtime));

		// Calls the fragment's own footer listener directly. The stub serves 2 more requests, so
		// the row count goes 10 → 12. The header refresh that follows drops back to the first page
		// of 10.
		custom.onFooterLoad((AbPullToRefreshView) page(0).findViewById(R.id.pullRefreshView));
		waitRows(0, 12);
		((AbPullToRefreshView) page(0).findViewById(R.id.pullRefreshView)).headerRefreshing();
		waitRows(0, 10);

		// Request 5 (手机修图, 8th newest) was produced as video 135; request 12 is still collecting.
		l.performItemClick(null, 0, 0);
		// Row 0 is still collecting, so tapping it starts no activity. The intent queue stays
		// empty, and the next read returns only the row 7 intent.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		l.performItemClick(null, 7, 7);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("135", ((VideoEntity) intent.getSerializableExtra("video")).getId());
	}

	@Test
	public void myRequestsAskForLoginThenLoadAndPage() throws Exception {
		open();
		waitRows(0, 10);
		// Before login, page 1 stays empty and shows the login prompt. Its loading view then works
		// as the way into LoginActivity.
		assertEquals(0, list(1).getCount());
		assertEquals("请先登录", text(page(1), R.id.txt_load));
		page(1).findViewById(R.id.loadingView).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back from the login with 1002 (8 requests joined, 3 more published): 11 of his.
		String uid = TestSupport.login("13800000002").getUid();
		for (int i = 1; i <= 3; i++) {
			DataRequest.addCustom(uid, "101", "我的定制" + i, "");
		}
		// The user has 11 requests, published newest first, so the first page of 10 starts with
		// 我的定制3. The footer load brings in the 11th.
		controller.pause().resume();
		waitRows(1, 10);
		assertEquals("我的定制3", firstTitle(1));
		ListView l = list(1);
		assertEquals("征集中", text(l.getAdapter().getView(0, null, l), R.id.text_status));
		custom.onFooterLoad((AbPullToRefreshView) page(1).findViewById(R.id.pullRefreshView));
		waitRows(1, 11);
	}

	@Test
	public void publishingPutsTheRequestAtTheHeadOfBothLists() throws Exception {
		TestSupport.login("13800000001");
		open();
		// This user starts with 5 requests of their own, so a successful publish must make it 6.
		waitRows(1, 5);
		CustomCourseActivity publish = Robolectric.buildActivity(CustomCourseActivity.class).setup().get();
		((TextView) publish.findViewById(R.id.edit_coursename)).setText("Java并发编程");
		((TextView) publish.findViewById(R.id.edit_custombg)).setText("线程池");
		publish.findViewById(R.id.text_classid).performClick();
		// Picks the first entry of the class dialog. The chosen name is written back into the
		// form's class field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("会计从业", text(publish.findViewById(R.id.mian_customcourse), R.id.text_classid));
		publish.findViewById(R.id.text_menu_right).performClick();
		// Submitting finishes the activity once the request has gone through. The success toast is
		// therefore checked only after isFinishing turns true.
		TestSupport.waitFor(publish::isFinishing);
		assertEquals("提交完成", ShadowToast.getTextOfLatestToast());

		controller.pause().resume();
		TestSupport.waitFor(() -> firstTitle(0).equals("Java并发编程"));
		waitRows(1, 6);
		assertEquals("Java并发编程", firstTitle(1));
	}

	@Test
	public void publishingNeedsLoginAndTitleOnTheDevice() throws Exception {
		// No one is logged in here, so the submit button opens LoginActivity instead of
		// publishing.
		CustomCourseActivity publish = Robolectric.buildActivity(CustomCourseActivity.class).setup().get();
		publish.findViewById(R.id.text_menu_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("13800000001");
		((TextView) publish.findViewById(R.id.edit_coursename)).setText("  ");
		publish.findViewById(R.id.text_menu_right).performClick();
		assertEquals("请填写定制课程的标题", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
	}
}
