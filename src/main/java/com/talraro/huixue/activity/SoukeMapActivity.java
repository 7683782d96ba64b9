/*
 * Shows schools from a server query, filtered locally by a keyword and sorted nearest first.
 * loadSchools runs the request in an AbTask. get() works off the UI thread and fills a private
 * list, then update() copies it into the shared list, refreshes the adapter and sets the message
 * line. The search button opens SoukeSearchActivity. onActivityResult stores its key and area id,
 * resolves the class name to a type id through the database, and reloads. Tapping a row opens that
 * school's detail screen.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.db.MyDatabaseAdapter;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地图搜课: the schools near the user (nearest first) over a plain map
 * stand-in and as a list. The search button asks SoukeSearchActivity for a key and a course class
 * and filters by them.
 */
public class SoukeMapActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int REQUEST_SEARCH = 1;
	/**
	 * Package-visible because the search screen must return this exact code; any other result code
	 * leaves the filters unchanged.
	 */
	static final int RESULT_SEARCH = 200;
	/**
	 * Every request uses current "0" with this number, and this code never asks for a later page,
	 * so at most this many schools are shown.
	 */
	private static final String PAGE_SIZE = "50";

	private ListView listView;
	private TextView txt_msg;
	private List<SchoolEntity> list = new ArrayList<SchoolEntity>();
	private ResultAdapter adapter = new ResultAdapter();
	/**
	 * The filters persist between loads. An empty key matches every school, and an empty area or
	 * type is sent to the server as an empty parameter.
	 */
	private String searchkey = "";
	private String typeid = "";
	private String areaid = "";

	public static void startAction(Activity activity) {
		IntentUtil.start_activity_Left(activity, SoukeMapActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_souke);
		((TextView) findViewById(R.id.text_menu_title)).setText(R.string.search_souke);
		findViewById(R.id.image_menu_back).setOnClickListener(this);
		findViewById(R.id.image_menu_right).setOnClickListener(this);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadSchools();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_menu_right) {
			startActivityForResult(new Intent(this, SoukeSearchActivity.class), REQUEST_SEARCH);
		} else {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search or another request returns here and keeps the previous filters and
		// results.
		if (requestCode != REQUEST_SEARCH || resultCode != RESULT_SEARCH || data == null) {
			return;
		}
		searchkey = data.getStringExtra("searchkey") == null ? "" : data.getStringExtra("searchkey").trim();
		String classtype = data.getStringExtra("classtype");
		areaid = data.getStringExtra("areaid") == null ? "" : data.getStringExtra("areaid");
		// Reset first, so a class name not found in the database leaves no type filter. The loop
		// has no break, so if several rows share the name, the last one's id wins.
		typeid = "";
		if (HttpCommon.hasText(classtype)) {
			for (HashMap<String, Object> type : new MyDatabaseAdapter(this).getType()) {
				if (classtype.equals(type.get("name"))) {
					typeid = String.valueOf(type.get("id"));
				}
			}
		}
		loadSchools();
	}

	private void loadSchools() {
		txt_msg.setText(R.string.loading_2);
		txt_msg.setVisibility(View.VISIBLE);
		AbTask task = new AbTask();
		AbTaskItem item = new AbTaskItem();
		// Copied into finals so the worker uses the filters as they stood when the load began,
		// even if onActivityResult changes the fields meanwhile.
		final String key = searchkey, type = typeid, area = areaid;
		item.setListener(new AbTaskListener() {
			// Data_load_error: no response (or an error), Data_load_fail: refused with a message,
			// Data_load_ok: the schools found.
			private int resultCode = 0;
			private String msg;
			private List<SchoolEntity> found = new ArrayList<SchoolEntity>();

			@Override
			public void get() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("provinceid", "");
					map.put("cityid", "2");
					map.put("areaid", area);
					map.put("typeid", type);
					map.put("sortway", "0");
					map.put("current", "0");
					map.put("number", PAGE_SIZE);
					map.put("ntypeid", "");
					map.put("nntypeid", "");
					String result = HttpPostData.PostData(map, "http://app.courses.example/admin/schoolinformation/orginfo/");
					// A null or empty response is treated the same as a network error.
					if (!HttpCommon.hasText(result)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject obj = new JSONObject(result);
						// optInt returns 0 when "ret" is absent, so a reply without it counts as
						// success.
						if (obj.optInt("ret") != 0) {
							msg = obj.optString("msg");
							resultCode = HandlerMessage.Data_load_fail;
						} else {
							// The key is never sent to the server; the keyword filter happens only
							// here, on the schools returned.
							for (SchoolEntity school : JsonToEntity.jsonToSchoolList(obj,
									SharedPreferencesUtils.getIntance().getSharedPreferences(SoukeMapActivity.this))) {
								if (matches(school, key)) {
									found.add(school);
								}
							}
							// Ascending by distance, e.g. schools at 3.5 and 1.2 end up ordered
							// 1.2 then 3.5.
							Collections.sort(found, new Comparator<SchoolEntity>() {
								@Override
								public int compare(SchoolEntity lhs, SchoolEntity rhs) {
									return Double.compare(lhs.getDistance(), rhs.getDistance());
								}
							});
							resultCode = HandlerMessage.Data_load_ok;
						}
					}
				} catch (Exception e) {
					// A JSON parse failure or any other exception also lands here, so the user
					// sees the no-network message.
					resultCode = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				// The list is cleared on every outcome, so after an error or a refusal the list
				// shows empty and the message line stays visible.
				list.clear();
				if (resultCode == HandlerMessage.Data_load_error) {
					txt_msg.setText(R.string.loading_no_network);
				} else if (resultCode == HandlerMessage.Data_load_fail) {
					txt_msg.setText(msg);
				} else {
					list.addAll(found);
					// The empty-list text is always set here but shown only when nothing matched.
					txt_msg.setText(R.string.loading_school_empty);
					txt_msg.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		});
		task.execute(item);
	}

	/** The key is found in the school's name or in one of its course names ("" matches all). */
	private static boolean matches(SchoolEntity school, String key) {
		// contains is case-sensitive. A school matches if the key is in its name or in any one of
		// its course names.
		if (key.length() == 0 || school.getSchoolname().contains(key)) {
			return true;
		}
		for (CourseEntity course : school.getCourselist()) {
			if (course.getCoursename().contains(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchoolEntity school = list.get(position);
		Intent intent = new Intent();
		// Concatenating with "" turns the id into its decimal string.
		intent.putExtra("schoolid", school.getId() + "");
		intent.putExtra("schoolname", school.getSchoolname());
		IntentUtil.start_activity_Left(this, SchoolDetailActivity.class, intent);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled but hold no cached views, so every bind repeats the findViewById
			// lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.souke_result_item, null);
			}
			SchoolEntity school = list.get(position);
			StringBuilder courses = new StringBuilder();
			for (CourseEntity course : school.getCourselist()) {
				// The separator is added only before the second and later names, e.g. courses A
				// and B give "A，B".
				courses.append(courses.length() > 0 ? "，" : "").append(course.getCoursename());
			}
			((TextView) convertView.findViewById(R.id.txt_title)).setText(school.getSchoolname());
			((TextView) convertView.findViewById(R.id.text_distance)).setText(HttpCommon.distanceFormat(school.getDistance()));
			((TextView) convertView.findViewById(R.id.txt_content)).setText(courses);
			return convertView;
		}
	}
}
