/*
 * Pages search results from the server into one of three lists, chosen by type, and shows them
 * through the matching adapter. loadData asks for PAGE_SIZE items starting at the number already
 * held; the footer pull calls it again, and the loading flag keeps a page from being requested
 * twice. After each answer the footer is enabled only while fewer items are held than the server's
 * count, and the empty notice shows while nothing is held.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.CourseAdapter;
import com.talraro.huixue.adapter.SchoolAdapter;
import com.talraro.huixue.adapter.WeishiAdapter;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果: the videos, schools or courses (extra "type" video/school/course) that match the extra
 * "search", 10 a page while fewer than "count" are held. A video or course row opens
 * its detail; school rows open the school or its courses themselves.
 */
public class SearchResultActivity extends Activity implements AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Page length sent with every request; the start offset is the number of items already held.
	 */
	private static final int PAGE_SIZE = 10;

	private String type, search;
	/**
	 * The server's total for this search, replaced by each successful page; it starts at 0.
	 */
	private int count;
	/**
	 * True for the whole time a page is in flight, so onFooterLoad does not start another.
	 */
	private boolean loading;
	private AbPullToRefreshView pullRefreshView;
	private ListView listView;
	private TextView text_load_error;
	private BaseAdapter adapter;
	private List<VideoEntity> videos = new ArrayList<VideoEntity>();
	private List<SchoolEntity> schools = new ArrayList<SchoolEntity>();
	private List<CourseEntity> courses = new ArrayList<CourseEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		type = getIntent().getStringExtra("type");
		search = getIntent().getStringExtra("search");
		((TextView) findViewById(R.id.text_menu_title)).setText(search);
		findViewById(R.id.image_menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		text_load_error = (TextView) findViewById(R.id.text_load_error);
		pullRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefreshView);
		pullRefreshView.setOnFooterLoadListener(this);
		// Disabled until the first answer says more results exist.
		pullRefreshView.setLoadMoreEnable(false);
		listView = (ListView) findViewById(R.id.listview_search);
		// Any type other than video or school falls to the course adapter.
		if ("video".equals(type)) {
			adapter = new WeishiAdapter(this, listView, videos);
		} else if ("school".equals(type)) {
			adapter = new SchoolAdapter(this, schools, listView);
		} else {
			adapter = new CourseAdapter(this, courses, listView);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		RelicApplication.getInstance().addActivity(this);
		loadData();
	}

	/**
	 * Size of the list that belongs to type, which is also the offset of the next page.
	 */
	private int held() {
		return "video".equals(type) ? videos.size() : "school".equals(type) ? schools.size() : courses.size();
	}

	private void loadData() {
		loading = true;
		// Taken once when the page is requested; with 20 courses held, the next request asks for
		// items 20 to 29.
		final int start = held();
		AbTask task = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Data_load_error: no response, Data_load_fail: refused with a message, Data_load_ok: a page
			// parsed into the list of the type.
			private int resultCode = 0;
			private String msg;
			private int total;
			// Filled by jsonToVideo, so it starts as an empty list; the school and course pages
			// are returned by their parsers instead.
			private List<VideoEntity> pageVideos = new ArrayList<VideoEntity>();
			private List<SchoolEntity> pageSchools;
			private List<CourseEntity> pageCourses;

			@Override
			public void get() {
				try {
					String result = DataRequest.search(type, search, start, PAGE_SIZE);
					if (!HttpCommon.hasText(result)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject obj = new JSONObject(result);
						if (obj.optInt("ret") != 0) {
							msg = obj.optString("msg");
							resultCode = HandlerMessage.Data_load_fail;
						} else {
							// Kept in the listener and copied to count only in update, and only on
							// success.
							total = obj.optInt("count");
							if ("video".equals(type)) {
								JsonToEntity.jsonToVideo(obj.optJSONArray("videoInfo"), pageVideos);
							} else if ("school".equals(type)) {
								pageSchools = JsonToEntity.jsonToSchoolList(obj, SharedPreferencesUtils.getIntance().getSharedPreferences(SearchResultActivity.this));
							} else {
								pageCourses = JsonToEntity.jsonToCourseList(obj, SharedPreferencesUtils.getIntance().getSharedPreferences(SearchResultActivity.this));
							}
							resultCode = HandlerMessage.Data_load_ok;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				loading = false;
				// The footer is released on every outcome, including failure.
				pullRefreshView.onFooterLoadFinish();
				if (resultCode == HandlerMessage.Data_load_error) {
					HttpCommon.showMessage(SearchResultActivity.this, R.string.loading_no_network);
				} else if (resultCode == HandlerMessage.Data_load_fail) {
					HttpCommon.showMessage(SearchResultActivity.this, msg);
				} else if (resultCode == HandlerMessage.Data_load_ok) {
					count = total;
					if ("video".equals(type)) {
						videos.addAll(pageVideos);
						((WeishiAdapter) adapter).RefreshData(videos);
					} else if ("school".equals(type)) {
						schools.addAll(pageSchools);
						((SchoolAdapter) adapter).refreshData(schools);
					} else {
						courses.addAll(pageCourses);
						((CourseAdapter) adapter).refreshData(courses);
					}
				}
				// With a count of 23 the pages hold 10, 20 and then 23 items, and after the third
				// 23 < 23 is false so the footer stops. After a failure neither held nor count
				// changes, so a retry asks for the same offset.
				pullRefreshView.setLoadMoreEnable(held() < count);
				// Shown only while the list is empty, as after a failed first page or a search
				// with no results.
				text_load_error.setVisibility(held() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		task.execute(item);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A pull while a page is in flight is ignored.
		if (!loading) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Positions index straight into the list of the type, since the adapter is refreshed with
		// that same list.
		if ("video".equals(type)) {
			intent.putExtra("video", videos.get(position));
			IntentUtil.start_activity_Left(this, VideoDetailActivity.class, intent);
		} else if ("course".equals(type)) {
			intent.putExtra("courseid", courses.get(position).getId());
			intent.putExtra("coursename", courses.get(position).getCoursename());
			IntentUtil.start_activity_Left(this, CourseDetailActivity.class, intent);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
