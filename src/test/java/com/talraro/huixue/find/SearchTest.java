/*
 * Follows the search screens under Robolectric. SearchActivity offers hot keys and history and
 * opens SearchResultActivity. On the map search, SoukeMapActivity asks SoukeSearchActivity for a
 * key, which in turn asks SimpleListActivity for a course class or area. Each hand-off is replayed
 * by taking the started intent from the shadow, building the next activity from it and feeding its
 * result back with receiveResult, so nothing depends on a real activity stack.
 */
package com.talraro.huixue.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talraro.huixue.MainActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.activity.CourseDetailActivity;
import com.talraro.huixue.activity.SearchActivity;
import com.talraro.huixue.activity.SearchResultActivity;
import com.talraro.huixue.activity.SimpleListActivity;
import com.talraro.huixue.activity.SoukeMapActivity;
import com.talraro.huixue.activity.SoukeSearchActivity;
import com.talraro.huixue.model.SchoolEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Searching: hot keys, history and results; the map search with its key and course class. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private static Intent next(Activity a, Class<?> cls) {
		// Consumes the next started intent and fails unless it targets cls.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void searchFromTheTabKeepsHistoryAndOpensResults() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		// The title of the fourth tab opens SearchActivity with type 2, which the search screen
		// labels "机构" and passes on as "school".
		TestSupport.tab(main, 3).getView().findViewById(R.id.text_menu_title).performClick();
		Intent open = next(main, SearchActivity.class);
		assertEquals(2, open.getIntExtra("type", 0));

		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, open).setup();
		SearchActivity s = c.get();
		assertEquals("机构", ((TextView) s.findViewById(R.id.text_search_class)).getText().toString());
		GridView hot = (GridView) s.findViewById(R.id.gridview);
		// The hot keys arrive after setup, so the adapter may still be null when waiting starts.
		TestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 6);
		assertEquals("华杰", ((Map<?, ?>) hot.getAdapter().getItem(0)).get("search"));

		s.findViewById(R.id.btn_search).performClick();
		// An empty key is refused with a toast and opens nothing.
		assertEquals("请填写搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.edt_search)).setText("教育");
		s.findViewById(R.id.btn_search).performClick();
		Intent result = next(s, SearchResultActivity.class);
		assertEquals("school", result.getStringExtra("type"));
		assertEquals("教育", result.getStringExtra("search"));
		// Tapping a hot key searches it directly, and it is recorded like a typed search.
		hot.performItemClick(null, 0, 0);
		assertEquals("华杰", next(s, SearchResultActivity.class).getStringExtra("search"));

		// Pausing and resuming reloads the history. It now holds 华杰 then 教育, newest first, plus a
		// footer row that counts as an adapter item.
		c.pause().resume();
		ListView history = (ListView) s.findViewById(R.id.list_search_history);
		TestSupport.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3);// 2 searches and the footer
		assertEquals("华杰", ((Map<?, ?>) history.getAdapter().getItem(0)).get("searchbody"));
		FindCourseListTest.clickItem(history, 1);
		assertEquals("教育", ((EditText) s.findViewById(R.id.edt_search)).getText().toString());
		// ll_bottom clears the history. Only the footer row remains, so the count less one is 0.
		s.findViewById(R.id.ll_bottom).performClick();
		assertEquals(0, history.getAdapter().getCount() - 1);

		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("type", "course").putExtra("search", "摄影")).setup().get();
		ListView rows = (ListView) r.findViewById(R.id.listview_search);
		// Searching courses for 摄影 gives three rows, the first being course 1.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
		FindCourseListTest.clickItem(rows, 0);
		assertEquals("1", next(r, CourseDetailActivity.class).getStringExtra("courseid"));
	}

	@Test
	public void mapSearchFiltersNearbySchoolsByKeyAndCourseClass() throws Exception {
		SoukeMapActivity m = Robolectric.buildActivity(SoukeMapActivity.class).setup().get();
		ListView schools = (ListView) m.findViewById(R.id.listView);
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 14);
		// Unlike the tab's list, the map list must be in non-decreasing distance order with no
		// margin.
		for (int i = 1; i < 14; i++)
			assertTrue(((SchoolEntity) schools.getAdapter().getItem(i - 1)).getDistance() <= ((SchoolEntity) schools.getAdapter().getItem(i)).getDistance());

		m.findViewById(R.id.image_menu_right).performClick();
		// The key is asked for with startActivityForResult, so the reply is fed back through
		// receiveResult with this intent.
		ShadowActivity.IntentForResult ask = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(SoukeSearchActivity.class.getName(), ask.intent.getComponent().getClassName());
		SoukeSearchActivity s = Robolectric.buildActivity(SoukeSearchActivity.class, ask.intent).setup().get();
		s.findViewById(R.id.rl_course).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		// SimpleListActivity is started with its REQUEST_CODE and answers with RESULT_CODE and the
		// chosen id in "id". Item 1 gives id "1", shown as 摄影.
		assertEquals(SimpleListActivity.REQUEST_CODE, pick.requestCode);
		SimpleListActivity list = Robolectric.buildActivity(SimpleListActivity.class, pick.intent).setup().get();
		FindCourseListTest.clickItem((ListView) list.findViewById(R.id.simple_list), 1);
		assertEquals(SimpleListActivity.RESULT_CODE, shadowOf(list).getResultCode());
		assertEquals("1", shadowOf(list).getResultIntent().getStringExtra("id"));
		shadowOf(s).receiveResult(pick.intent, SimpleListActivity.RESULT_CODE, shadowOf(list).getResultIntent());
		assertEquals("摄影", ((TextView) s.findViewById(R.id.txt_course)).getText().toString());

		((EditText) s.findViewById(R.id.edt_search)).setText("光影");
		s.findViewById(R.id.btn_search).performClick();
		// The search returns result code 200 with the chosen class as "classtype". Fed back to the
		// map, the key 光影 with class 摄影 leaves one school.
		assertEquals(200, shadowOf(s).getResultCode());
		Intent back = shadowOf(s).getResultIntent();
		assertEquals("摄影", back.getStringExtra("classtype"));
		shadowOf(m).receiveResult(ask.intent, 200, back);
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 1);
		assertEquals("光影摄影学校", ((SchoolEntity) schools.getAdapter().getItem(0)).getSchoolname());

		// The same key in 南山区, where that school is not
		m.findViewById(R.id.image_menu_right).performClick();
		// A fresh SoukeSearchActivity is built for the second search, and area item 3 is chosen in
		// it.
		s = Robolectric.buildActivity(SoukeSearchActivity.class, shadowOf(m).getNextStartedActivityForResult().intent).setup().get();
		s.findViewById(R.id.rl_area).performClick();
		pick = shadowOf(s).getNextStartedActivityForResult();
		list = Robolectric.buildActivity(SimpleListActivity.class, pick.intent).setup().get();
		FindCourseListTest.clickItem((ListView) list.findViewById(R.id.simple_list), 3);
		shadowOf(s).receiveResult(pick.intent, SimpleListActivity.RESULT_CODE, shadowOf(list).getResultIntent());
		((EditText) s.findViewById(R.id.edt_search)).setText("光影");
		s.findViewById(R.id.btn_search).performClick();
		shadowOf(m).receiveResult(ask.intent, 200, shadowOf(s).getResultIntent());
		// The key that matched one school matches none in 南山区, so the map shows its empty-list
		// message.
		TestSupport.waitFor(() -> schools.getAdapter().getCount() == 0
				&& m.getString(R.string.loading_school_empty).equals(((TextView) m.findViewById(R.id.txt_msg)).getText().toString()));
	}
}
