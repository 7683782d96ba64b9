/*
 * Exercises the main screen's fourth tab, TuanKeFragment, which lists nearby schools and courses
 * from the test server. setUp starts MainActivity, switches to the tab and lets its delayed first
 * load run, and each test then waits on the list adapters as background loads finish. Filters are
 * applied through the popup menus that menu opens. serverNames fetches the expected rows straight
 * from the server with the same parameters, so the assertions compare what the screen shows with
 * what the server returns. footerLoad reaches the fragment's private paging listeners by
 * reflection to request the next page.
 */
package com.talraro.huixue.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.MainActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.activity.CourseDetailActivity;
import com.talraro.huixue.fragment.TuanKeFragment;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.service.LocationService;
import com.talraro.huixue.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen's "找课" tab: schools and courses near the user, their filters and sort, and locating the user. */
@RunWith(RobolectricTestRunner.class)
public class FindCourseListTest {

	private MainActivity main;
	private TuanKeFragment tuanke;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		main = TestSupport.startMain().get();
		tuanke = TestSupport.tab(main, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));// the tab's first load waits 500 ms
	}

	/** A view of the tab (the other tabs have views with the same ids). */
	private View find(int id) {
		return tuanke.getView().findViewById(id);
	}

	static void clickItem(ListView list, int position) {
		// The row view is built fresh from the adapter, and the position is passed as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens a filter menu and returns its popup's first list. */
	private ListView menu(int id) {
		find(id).performClick();
		// The popup read here is the latest one the application shadow recorded, so this must run
		// right after the click that opened it.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory);
	}

	/** Names the server lists for these filters: its schools or its courses. */
	static List<String> serverNames(boolean schools, String areaid, String typeid, String sortway) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// Province and the two sub-type keys are sent empty and the city is fixed at "2". current
		// 0 with number 10 asks for the first page of ten.
		for (String k : new String[] { "provinceid", "ntypeid", "nntypeid" })
			p.put(k, "");
		p.put("cityid", "2");
		p.put("areaid", areaid);
		p.put("typeid", typeid);
		p.put("sortway", sortway);
		p.put("current", "0");
		p.put("number", "10");
		JSONObject o = new JSONObject(HttpPostData.PostData(p, schools ? "http://app.courses.example/admin/schoolinformation/orginfo/"
				: "http://app.courses.example/admin/courseinformation/couinfo/"));
		JSONArray a = o.getJSONArray(schools ? "schoolInfo" : "courseInfo");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			names.add(a.getJSONObject(i).getString(schools ? "schoolname" : "coursename"));
		return names;
	}

	static List<String> shownNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Rows must be SchoolEntity or CourseEntity; any other item type fails the cast.
			names.add(o instanceof SchoolEntity ? ((SchoolEntity) o).getSchoolname() : ((CourseEntity) o).getCoursename());
		}
		return names;
	}

	private void footerLoad(String listener) throws Exception {
		// The listener fields are private, so the field named by listener is opened by reflection
		// and fired with a null view, as pulling up the list's footer would.
		Field f = TuanKeFragment.class.getDeclaredField(listener);
		f.setAccessible(true);
		((AbPullToRefreshView.OnFooterLoadListener) f.get(tuanke)).onFooterLoad(null);
	}

	@Test
	public void browsesSchoolsAndCoursesByAreaCategoryAndSort() throws Exception {
		final ListView schools = (ListView) find(R.id.listView_school);
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 10);
		// Each distance may exceed the next by less than 1. For example, 2.4 before 1.6 passes but
		// 3.0 before 1.5 fails, so the list must run from nearest to farthest within that margin.
		for (int i = 1; i < 10; i++)
			assertTrue(((SchoolEntity) schools.getAdapter().getItem(i - 1)).getDistance()
					- ((SchoolEntity) schools.getAdapter().getItem(i)).getDistance() < 1);
		// 华杰教育 has four courses: two shown, the others behind "other courses"
		int huajie = shownNames(schools).indexOf("华杰教育");
		// The row is built directly from the adapter to check its nested course list, which shows
		// two of the four courses until rl_other is tapped.
		View row = schools.getAdapter().getView(huajie, null, schools);
		assertEquals(2, ((ListView) row.findViewById(R.id.item_list)).getAdapter().getCount());
		assertEquals("查看其他2门课程", ((TextView) row.findViewById(R.id.text_other_courses)).getText().toString());
		row.findViewById(R.id.rl_other).performClick();
		assertEquals(4, ((ListView) row.findViewById(R.id.item_list)).getAdapter().getCount());

		footerLoad("schoollistLoad");
		// The footer load appends the second page, so 10 rows become 14.
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 14);

		clickItem(menu(R.id.tx_list_menu_local), 3);// 南山区
		// The area filter replaces the list with the three schools in that area.
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 3);
		assertEquals("南山区", ((TextView) find(R.id.tx_list_menu_local)).getText().toString());
		clickItem(menu(R.id.tx_list_menu_rank), 1);// 评分最高
		// Sort item 1 is queried as sortway "1" and area item 3 as areaid "3", and the shown order
		// must equal the server's.
		List<String> best = serverNames(true, "3", "", "1");
		TestSupport.waitFor(() -> shownNames(schools).equals(best));

		clickItem(menu(R.id.tx_list_menu_course), 1);// 课程
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.childcategory);
		// Choosing the course type opens a second list, childcategory, whose item 1 is queried
		// below as typeid "1".
		assertEquals(View.VISIBLE, categories.getVisibility());
		clickItem(categories, 1);// 摄影, from v_type
		final ListView courses = (ListView) find(R.id.listView_course);
		// The expected course list is queried with sortway "0", not the "1" chosen for schools.
		List<String> photo = serverNames(false, "3", "1", "0");
		TestSupport.waitFor(() -> courses.getAdapter().getCount() > 0);
		assertEquals(photo, shownNames(courses));
		assertEquals("摄影", ((TextView) find(R.id.tx_list_menu_course)).getText().toString());

		clickItem(courses, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("courseid"));
	}

	@Test
	public void relocatingStoresThePositionAndRanksSchoolsFromIt() throws Exception {
		final ListView schools = (ListView) find(R.id.listView_school);
		final TextView position = (TextView) find(R.id.text_position);
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 10);
		// With no location known yet, the position label reads "定位失败".
		assertEquals("定位失败", position.getText().toString());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.519);// 博雅外语
		here.setLongitude(113.936);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is set before the service starts, so LocationService has a
		// position to read.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(main).clearStartedServices();// the one MainActivity starts
		find(R.id.layout_position).performClick();
		assertEquals("正在定位...", position.getText().toString());
		// The click only records the service start. The test builds the service from that intent
		// and calls startCommand itself.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);

		// The label shows the fix to five decimals, while the stored latitude string is "22.519".
		// The list reloads with 博雅外语, at that exact spot, first and 0m away.
		TestSupport.waitFor(() -> "22.51900,113.93600".equals(position.getText().toString()) && schools.getAdapter().getCount() == 10
				&& "博雅外语".equals(shownNames(schools).get(0)));
		assertEquals("22.519", SharedPreferencesUtils.getIntance().getSharedPreferences(main).getString("latitude", ""));
		View row = schools.getAdapter().getView(0, null, schools);
		assertEquals("0m", ((TextView) row.findViewById(R.id.text_distance)).getText().toString());

		clickItem(menu(R.id.tx_list_menu_course), 1);// 课程
		clickItem((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.childcategory), 0);
		final ListView courses = (ListView) find(R.id.listView_course);
		TestSupport.waitFor(() -> courses.getAdapter().getCount() > 1);
		// Courses must meet the same nearest-first margin as schools, now measured from the new
		// position.
		for (int i = 1; i < courses.getAdapter().getCount(); i++)
			assertTrue(((CourseEntity) courses.getAdapter().getItem(i - 1)).getDistance()
					- ((CourseEntity) courses.getAdapter().getItem(i)).getDistance() < 1);
	}
}
