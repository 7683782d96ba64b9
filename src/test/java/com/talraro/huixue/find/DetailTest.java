/*
 * Drives CourseDetailActivity, SchoolDetailActivity and CourseCommentDetailsActivity under
 * Robolectric against the server held by TestSupport, and asserts what each screen shows and which
 * activity it starts. The static helpers build an activity and wait for its loading overlay to go,
 * switch tabs by checking a radio button and running the main looper, and read the popups, toasts
 * and started intents the screens leave behind. Comment counts are read from the server itself
 * before and after posting, so the assertions hold whatever count the server starts with. tapTwice
 * holds back AsyncTask work so that a quick double tap can be checked to post only once.
 */
package com.talraro.huixue.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.activity.CourseCommentDetailsActivity;
import com.talraro.huixue.activity.CourseDetailActivity;
import com.talraro.huixue.activity.SchoolDetailActivity;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.ReplyEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A course's and a school's detail: loading, tabs, like, comments and replies, applying. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Extras come in key/value pairs, so the array must have even length; an odd one throws on
	 * extras[i + 1]. The controller is returned only once fralayout_load is GONE, that is, once
	 * the first load has finished.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, String... extras) throws Exception {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		TestSupport.waitFor(() -> c.get().findViewById(R.id.fralayout_load).getVisibility() == View.GONE);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checking the button fires the group's change listener, and idling the main looper then runs
	 * whatever that listener posted, so the new tab is in place when the call returns.
	 */
	static void tab(Activity a, int group, int index) {
		((RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(index)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(Activity a) {
		// getNextStartedActivity consumes the intent, so each call sees the next activity started
		// after the one the previous call returned.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps twice before the first tap's background work starts, as a quick double tap does. */
	static void tapTwice(View button) {
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask started on the paused-looper shadow is handed to held instead of a
		// thread, so neither tap's work begins before the second click.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		button.performClick();
		button.performClick();
		// The override is cleared before the held tasks are released to the thread pool, so both
		// taps' tasks run side by side, as they would after a fast double tap.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
	}

	/** The comment count the server gives with a course's or a school's detail. */
	static int commentCount(String url, String array, String id) throws Exception {
		// The server takes the id as the "action" parameter. The count is read from the commentid
		// field of the first object in the named array.
		Map<String, String> p = new HashMap<String, String>();
		p.put("action", id);
		return new JSONObject(HttpPostData.PostData(p, url)).getJSONArray(array).getJSONObject(0).getInt("commentid");
	}

	@Test
	public void courseDetailLoadsAfterRetryAndLikes() throws Exception {
		// With the server stopped, the first load fails and must show the linlayout_loaderror
		// view.
		TestSupport.server.stop();
		Intent intent = new Intent().putExtra("courseid", "1").putExtra("coursename", "课程");
		ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
		CourseDetailActivity a = c.get();
		TestSupport.waitFor(() -> a.findViewById(R.id.linlayout_loaderror).getVisibility() == View.VISIBLE);
		// TestSupport.setUp runs again before the retry tap, so the second load is answered and
		// the detail fills in.
		TestSupport.setUp();
		a.findViewById(R.id.linlayout_loaderror).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.fralayout_load).getVisibility() == View.GONE);
		assertEquals("摄影入门", text(a, R.id.text_menu_title));
		assertEquals("华杰教育", text(a, R.id.text_schoolname));
		assertEquals("课程价格：￥980", text(a, R.id.text_price));
		// Tab 1 holds the course introduction.
		tab(a, R.id.radgroup_coursedetail, 1);
		assertTrue(text(a, R.id.text_introduce).startsWith("摄影入门：理论与实操结合"));
		a.findViewById(R.id.text_schoolname).performClick();
		Intent school = shadowOf(a).getNextStartedActivity();
		assertEquals(SchoolDetailActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("1", school.getStringExtra("schoolid"));

		// image_menu_right_1 is the like button; before login it opens LoginActivity instead of
		// liking.
		a.findViewById(R.id.image_menu_right_1).performClick();
		assertEquals(LoginActivity.class.getName(), started(a));
		TestSupport.login("13800000001");
		// After logging in, the activity is paused and resumed before the next tap, as it is when
		// returning from the login screen.
		c.pause().resume();
		a.findViewById(R.id.image_menu_right_1).performClick();
		TestSupport.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second like on the same course is refused with "您已经赞过了".
		a.findViewById(R.id.image_menu_right_1).performClick();
		TestSupport.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void courseDetailOffersRetryWhenTheReplyIsNotJson() throws Exception {
		// Port 0 lets the system pick a free port. The handler answers every path with the two
		// bytes "<>", a body that is not JSON.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> { ex.sendResponseHeaders(200, 2); ex.getResponseBody().write("<>".getBytes()); ex.close(); });
		s.start();
		// Pointing the http.proxyPort system property at this server routes the activity's request
		// to it. The test then waits for the retry view to appear.
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
		CourseDetailActivity a = Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("courseid", "1")).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.linlayout_loaderror).getVisibility() == View.VISIBLE);
		s.stop(0);
	}

	@Test
	public void schoolDetailShowsIntroAndCoursesAndCountsAPostedComment() throws Exception {
		TestSupport.login("13800000001");
		SchoolDetailActivity a = open(SchoolDetailActivity.class, "schoolid", "1", "schoolname", "机构").get();
		assertEquals("华杰教育", text(a, R.id.text_menu_title));
		assertEquals("机构地址：南山区科技园南区8栋", text(a, R.id.text_school_address));
		// Tab 1 of the school detail lists all four of the school's courses.
		tab(a, R.id.radgroup_schooldetail, 1);
		ListView courses = (ListView) a.findViewById(R.id.listview_schcourse);
		assertEquals(4, courses.getAdapter().getCount());
		// Tapping the first course starts the course detail with its id and name as extras.
		FindCourseListTest.clickItem(courses, 0);
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals("1", course.getStringExtra("courseid"));
		assertEquals("摄影入门", course.getStringExtra("coursename"));

		tab(a, R.id.radgroup_schooldetail, 2);
		ListView comments = (ListView) a.findViewById(R.id.listview_comments);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() > 0);
		// The count is taken after the comment list has loaded and before posting, so a later
		// count + 1 proves exactly one new comment.
		int count = commentCount("http://im.example:88/huixue/SchoolInfo", "School", "1");
		a.findViewById(R.id.text_startcomment).performClick();
		View popup = latestPopup().getContentView();
		((EditText) popup.findViewById(R.id.edit_commentbody)).setText("环境不错");
		// The double tap must post only one comment; a second post would leave the server's count
		// two higher.
		tapTwice(popup.findViewById(R.id.image_comment_sure));
		TestSupport.waitFor(() -> comments.getAdapter().getCount() > 0 && "环境不错".equals(((CommentEntity) comments.getAdapter().getItem(0)).getCommentbody()));
		assertEquals(count + 1, commentCount("http://im.example:88/huixue/SchoolInfo", "School", "1"));
		// The comment tab's label follows the new count; for example, 5 comments before posting
		// gives "评论(6)".
		assertEquals("评论(" + (count + 1) + ")", text(a, R.id.radiobtn_comment));
	}

	@Test
	public void courseCommentsKeepDraftsPostAndTakeReplies() throws Exception {
		ActivityController<CourseDetailActivity> c = open(CourseDetailActivity.class, "courseid", "1", "coursename", "课程");
		CourseDetailActivity a = c.get();
		tab(a, R.id.radgroup_coursedetail, 2);
		ListView comments = (ListView) a.findViewById(R.id.listview_comments);
		// The first page of course comments holds 10 rows, and tapping to comment before login
		// opens LoginActivity.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 10);
		a.findViewById(R.id.text_startcomment).performClick();
		assertEquals(LoginActivity.class.getName(), started(a));

		TestSupport.login("13800000001");
		c.pause().resume();
		a.findViewById(R.id.text_startcomment).performClick();
		PopupWindow popup = latestPopup();
		View v = popup.getContentView();
		((EditText) v.findViewById(R.id.edit_commentbody)).setText("");
		// An empty body is refused with a toast and nothing is posted.
		v.findViewById(R.id.image_comment_sure).performClick();
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.edit_commentbody)).setText("老师讲得好");
		((RatingBar) v.findViewById(R.id.ratingBar1)).setRating(4);
		// Dismissing keeps the draft: clearing the field afterwards and reopening the popup must
		// bring back both the text and the 4-star rating. The test keeps reading v after
		// reopening, so the reopened popup must show the same content view.
		popup.dismiss();
		((EditText) v.findViewById(R.id.edit_commentbody)).setText("");
		a.findViewById(R.id.text_startcomment).performClick();
		assertEquals("老师讲得好", ((EditText) v.findViewById(R.id.edit_commentbody)).getText().toString());
		assertEquals(4f, ((RatingBar) v.findViewById(R.id.ratingBar1)).getRating(), 0);

		int count = commentCount("http://im.courses.example:88/huixue/CourseInfo", "courses", "1");
		tapTwice(v.findViewById(R.id.image_comment_sure));
		// The new comment must appear first in the list, and the toast must confirm the post.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() > 0 && "老师讲得好".equals(((CommentEntity) comments.getAdapter().getItem(0)).getCommentbody()));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(count + 1, commentCount("http://im.courses.example:88/huixue/CourseInfo", "courses", "1"));
		assertEquals("评论(" + (count + 1) + ")", text(a, R.id.radiobtn_comment));

		// Tapping a comment passes it to CourseCommentDetailsActivity as the serializable extra
		// "comment", with the course name as its title.
		FindCourseListTest.clickItem(comments, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		CommentEntity comment = (CommentEntity) open.getSerializableExtra("comment");
		assertEquals("摄影入门", comment.getTitle());
		CourseCommentDetailsActivity d = Robolectric.buildActivity(CourseCommentDetailsActivity.class, open).setup().get();
		assertEquals("老师讲得好", text(d, R.id.text_commentbody));
		// text_menu_right opens the reply popup, and posting a reply makes it the only row of
		// listview_reply.
		d.findViewById(R.id.text_menu_right).performClick();
		View r = latestPopup().getContentView();
		((EditText) r.findViewById(R.id.edit_commentbody)).setText("谢谢支持");
		r.findViewById(R.id.image_comment_sure).performClick();
		ListView replies = (ListView) d.findViewById(R.id.listview_reply);
		TestSupport.waitFor(() -> replies.getAdapter().getCount() == 1);
		assertEquals("谢谢支持", ((ReplyEntity) replies.getAdapter().getItem(0)).getReplybody());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyingChecksTheFormThenPostsOncePerCourse() throws Exception {
		TestSupport.login("13800000001");
		SchoolDetailActivity a = open(SchoolDetailActivity.class, "schoolid", "1", "schoolname", "机构").get();
		tab(a, R.id.radgroup_schooldetail, 3);
		// Tab 3 is the apply form, and submitting without a chosen course is refused before any
		// field is checked.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择试听课程", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.text_applycourse).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Item 1 of the picker dialog's rootcategory list is 平面设计, which becomes the chosen
		// course.
		FindCourseListTest.clickItem((ListView) picker.getWindow().findViewById(R.id.rootcategory), 1);
		assertEquals("平面设计", text(a, R.id.text_applycourse));
		// Each row of steps fills name, phone and address and pairs with the prompt at the same
		// index. Fields are checked in the order name, phone, address. Only when all three are
		// filled is "1380000", seven digits, rejected as an invalid phone number.
		String[][] steps = { { "", "", "" }, { "小惠", "", "" }, { "小惠", "13800000009", "" }, { "小惠", "1380000", "南山区" } };
		String[] prompts = { "请填写姓名", "请填写手机号", "请填写地址", "请输入正确有效的手机号码" };
		for (int i = 0; i < steps.length; i++) {
			((EditText) a.findViewById(R.id.edit_personname)).setText(steps[i][0]);
			((EditText) a.findViewById(R.id.edit_phone)).setText(steps[i][1]);
			((EditText) a.findViewById(R.id.edit_address)).setText(steps[i][2]);
			a.findViewById(R.id.btn_submit).performClick();
			assertEquals(prompts[i], ShadowToast.getTextOfLatestToast());
		}
		((EditText) a.findViewById(R.id.edit_phone)).setText("13800000009");
		a.findViewById(R.id.btn_submit).performClick();
		// The success prompt is a new dialog, told apart from the course picker by identity. After
		// it, the form's name field is cleared.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("报名成功，我们会尽快与您联系", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_prompt_message)).getText().toString());
		assertEquals("", text(a, R.id.edit_personname));

		((EditText) a.findViewById(R.id.edit_personname)).setText("小惠");
		((EditText) a.findViewById(R.id.edit_phone)).setText("13800000009");
		((EditText) a.findViewById(R.id.edit_address)).setText("南山区");
		// Applying again for the same course with the same details is refused with "您已报名该课程".
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> "您已报名该课程".equals(ShadowToast.getTextOfLatestToast()));
	}
}
