/*
 * Lets the user choose one of three search categories, enter or tap a keyword, save it to local
 * search history, and open SearchResultActivity with a "type" string and the "search" text. Hot
 * keywords come from three comma-separated strings kept in shared preferences. initData fetches
 * fresh ones over HTTP when the stored fetch time is more than a week old; otherwise it reuses the
 * stored or built-in lists, and every path ends in initSearch, which fills the grid for the
 * current searchType. A background task reloads the history list from SearchDao on each resume.
 * Changing category goes through a dropdown popup whose row clicks post a message, so the handler
 * dismisses the popup and rebuilds the grid.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.SearchHistoryAdapter;
import com.talraro.huixue.comm.Constant;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.db.SearchDao;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Hot keywords split on commas, one array per category; initSearch reads the one matching
	 * searchType, so it must be filled before initSearch runs.
	 */
	private String[] str_search_course;
	private String[] str_search_school;
	private String[] str_search_video;
	private ArrayList<HashMap<String, Object>> searchHotList;
	private EditText edtSearch;
	private Button btn_search;
	private GridView gridview;
	private PopupWindow mPop;
	private LinearLayout layoutSearchClass;
	private TextView textSearchClass;
	/**
	 * Comes from the "type" intent extra and is changed by the popup rows; it picks both the grid
	 * contents and the "type" extra passed to the results screen.
	 */
	private int searchType; //search type 1 video 2 school 3 course
	private LinearLayout llClassCourse, llClassOrganization, llClassVideo;
	private RelativeLayout tuanke_main;
	private String str_search;
	/**
	 * Message 1 is posted by the popup row clicks after searchType has been updated; handling it
	 * closes mPop and rebuilds the grid for the new category.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mPop.dismiss();
				initSearch();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private LinearLayout llFoot;
	private ListView listSearchHistory;
	/**
	 * last_millis is the time of the last successful hot-key fetch, read from "getSearch_millis"
	 * with 0 if none is stored; now_millis is the current clock, and it is saved after a
	 * successful fetch.
	 */
	private long last_millis, now_millis;
	private SharedPreferences preferences;
	/**
	 * Rows keyed by "searchbody"; this stays null until the cache task first loads a non-empty
	 * history.
	 */
	private List<Map<String, String>> dataHistory;
	private SearchHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuanke_search);
		initView();
		initData();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		RelicApplication.getInstance().addActivity(this);
		// The returned instance is discarded; the rest of the activity calls SearchDao's static
		// methods.
		SearchDao.getInstance(getApplicationContext());
	}

	private void initView() {
		tuanke_main = (RelativeLayout) findViewById(R.id.rl_main);
		textSearchClass = (TextView) findViewById(R.id.text_search_class);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		gridview = (GridView) findViewById(R.id.gridview);
		listSearchHistory = (ListView) findViewById(R.id.list_search_history);
		//list foot
		llFoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_foot, null);
		// The footer's click listener is this activity, and onClick routes clicks by view id.
		listSearchHistory.addFooterView(llFoot);
		textSearchClass.setOnClickListener(this);
		llFoot.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		listSearchHistory.setOnItemClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The position indexes searchHotList, the list behind the grid's adapter. The
				// keyword is saved before navigating, so onResume shows it in the history on
				// return.
				str_search = searchHotList.get(position).get("search").toString();
				//存储本机
				SearchDao.saveData(str_search);
				Intent intent = new Intent();
				// The cases differ only in the "type" string (video, school or course); a
				// searchType outside the three constants starts nothing.
				switch (searchType) {
				case Constant.Type_Video:

					intent.putExtra("type", "video");
					intent.putExtra("search", str_search);
					IntentUtil.start_activity_Left(SearchActivity.this, SearchResultActivity.class, intent);
					break;
				case Constant.Type_School:
					intent.putExtra("type", "school");
					intent.putExtra("search", str_search);
					IntentUtil.start_activity_Left(SearchActivity.this, SearchResultActivity.class, intent);
					break;
				case Constant.Type_Course:
					intent.putExtra("type", "course");
					intent.putExtra("search", str_search);
					IntentUtil.start_activity_Left(SearchActivity.this, SearchResultActivity.class, intent);
					break;
				}

			}
		});
	}

	private void initData() {

		preferences = SharedPreferencesUtils.getIntance().getSharedPreferences(
				getApplicationContext());
		// A missing extra falls back to the video category.
		searchType = getIntent().getIntExtra("type", Constant.Type_Video);
		switch (searchType) {
		case Constant.Type_Video:
			textSearchClass.setText(R.string.video);
			break;
		case Constant.Type_School:
			textSearchClass.setText(R.string.organization2);
			break;
		case Constant.Type_Course:
			textSearchClass.setText(R.string.course);
			break;
		}
		last_millis = preferences.getLong("getSearch_millis", 0);
		now_millis = System.currentTimeMillis();
		// refresh the hot search keys from the server once a week
		if (now_millis - last_millis > 604800000) {
			new getSearchTask().execute();
		} else {
			// Uses the strings saved by the last successful fetch, or the built-in lists when none
			// are stored; each default splits into six tags.
			str_search_course = preferences.getString("course_search", "摄影,设计,验光,成考,营养师,电子商务").split(",");
			str_search_school = preferences.getString("school_search", "华杰,誉杰,华辰,捷顺,中鹏,尚德").split(",");
			str_search_video = preferences.getString("video_search", "会计,托福,网络营销,人力资源,心理咨询,营养师").split(",");
			initSearch();
		}
	}

	/**
	 * load search and binder to UI
	 */
	private void initSearch() {
		String[] strSearchHot = null;
		switch (searchType) {
		case Constant.Type_Video:
			strSearchHot = str_search_video;
			break;
		case Constant.Type_School:
			strSearchHot = str_search_school;
			break;
		case Constant.Type_Course:
			strSearchHot = str_search_course;
			break;
		}
		// A fresh list and SimpleAdapter are built on every call, binding each map's "search" key
		// to itemtext_search; six tags give six grid cells.
		searchHotList = new ArrayList<HashMap<String, Object>>();
		for (String tag : strSearchHot) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("search", tag);
			searchHotList.add(map);
		}
		SimpleAdapter saItem = new SimpleAdapter(this, searchHotList, R.layout.item_search,
				new String[] { "search" }, new int[] { R.id.itemtext_search });
		gridview.setAdapter(saItem);
	}

	public void onResume() {
		super.onResume();
		// Reloading on every resume makes keywords saved just before opening results appear when
		// the user comes back.
		new getCacheDataTask().execute();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		// Both keys finish with a right-slide transition and consume the event; other keys get
		// default handling.
		case KeyEvent.KEYCODE_HOME:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			str_search = edtSearch.getText().toString();
			// Input that HttpCommon.hasText rejects shows a prompt instead of searching.
			if (HttpCommon.hasText(str_search)) {
				SearchDao.saveData(str_search);
				Intent intent = new Intent();
				switch (searchType) {
				case Constant.Type_Video:
					intent.putExtra("type", "video");
					intent.putExtra("search", str_search);
					IntentUtil.start_activity_Left(this, SearchResultActivity.class, intent);
					break;
				case Constant.Type_School:
					intent.putExtra("type", "school");
					intent.putExtra("search", str_search);
					IntentUtil.start_activity_Left(this, SearchResultActivity.class, intent);
					break;
				case Constant.Type_Course:
					intent.putExtra("type", "course");
					intent.putExtra("search", str_search);
					IntentUtil.start_activity_Left(this, SearchResultActivity.class, intent);
					break;
				}
			} else {
				HttpCommon.showMessage(this, "请填写搜索内容");
			}
			break;
		case R.id.text_search_class:
			showLeftListMenu(tuanke_main.getWidth(), tuanke_main.getHeight());
			break;
		case R.id.ll_class_course:
			// Each row sets searchType and the label first, then posts message 1, so the grid is
			// rebuilt from arrays that are already loaded and no new fetch happens.
			searchType = Constant.Type_Course;
			textSearchClass.setText(R.string.course);
			handler.sendEmptyMessage(1);
			break;
		case R.id.ll_class_organization:
			searchType = Constant.Type_School;
			textSearchClass.setText(R.string.organization2);
			handler.sendEmptyMessage(1);
			break;
		case R.id.ll_class_video:
			searchType = Constant.Type_Video;
			textSearchClass.setText(R.string.video);
			handler.sendEmptyMessage(1);
			break;
		case R.id.ll_bottom:
			// Local state is cleared only when SearchDao reports success, and the list is hidden
			// afterwards; this needs dataHistory and adapter, which are set only by a successful
			// history load.
			if (SearchDao.clearAll()) {
				dataHistory.clear();
				adapter.refreshData(dataHistory);
				listSearchHistory.setVisibility(View.GONE);
			}
			break;
		}
	}

	private void showLeftListMenu(int width, int height) {
		// The popup layout and its listeners are inflated anew on each open. The last constructor
		// argument makes the popup focusable, and the background drawable lets a touch outside
		// close it; it drops 3 px left and 4 px below the label.
		layoutSearchClass = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_search_class, null);
		llClassCourse = (LinearLayout) layoutSearchClass.findViewById(R.id.ll_class_course);
		llClassOrganization = (LinearLayout) layoutSearchClass.findViewById(R.id.ll_class_organization);
		llClassVideo = (LinearLayout) layoutSearchClass.findViewById(R.id.ll_class_video);
		llClassCourse.setOnClickListener(this);
		llClassOrganization.setOnClickListener(this);
		llClassVideo.setOnClickListener(this);
		mPop = new PopupWindow(layoutSearchClass, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(textSearchClass, -3, 4);
		mPop.update();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This only fills the edit box; the user still taps the search button to run the search.
		edtSearch.setText(dataHistory.get(position).get("searchbody"));
	}

	/**
	 * get search info
	 */
	private class getSearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// No parameters are posted; any exception leaves response null, which
				// onPostExecute treats like an empty reply.
				response = HttpPostData.PostData(null, "http://im.example:88/huixue/SearchKeyInfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// An empty reply and a nonzero "ret" both fall back to the stored or default keys
				// and leave the timestamp untouched, so the next launch retries.
				if (!HttpCommon.hasText(response)) {
					{
						str_search_course = preferences.getString("course_search", "摄影,设计,验光,成考,营养师,电子商务").split(",");
						str_search_school = preferences.getString("school_search", "华杰,誉杰,华辰,捷顺,中鹏,尚德").split(",");
						str_search_video = preferences.getString("video_search", "会计,托福,网络营销,人力资源,心理咨询,营养师").split(",");
						initSearch();
					}
				} else {
					JSONObject obj = new JSONObject(response);
					if (obj.getInt("ret") != 0) {
						str_search_course = preferences.getString("course_search", "摄影,设计,验光,成考,营养师,电子商务").split(",");
						str_search_school = preferences.getString("school_search", "华杰,誉杰,华辰,捷顺,中鹏,尚德").split(",");
						str_search_video = preferences.getString("video_search", "会计,托福,网络营销,人力资源,心理咨询,营养师").split(",");
						initSearch();
					} else {
						// On ret 0, the three strings are split for the grid and saved unchanged
						// with the fetch time, so the one-week window restarts now. optString
						// gives "" for a missing key, which splits into one empty tag.
						now_millis = System.currentTimeMillis();
						String strCourse = obj.optString("course");
						String strOrganization = obj.optString("organization");
						String strVideo = obj.optString("video");
						str_search_course = strCourse.split(",");
						str_search_school = strOrganization.split(",");
						str_search_video = strVideo.split(",");
						//存储到本地
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("course_search", strCourse);
						editor.putString("school_search", strOrganization);
						editor.putString("video_search", strVideo);
						editor.putLong("getSearch_millis", now_millis);
						editor.commit();
						initSearch();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onPostExecute(null);// a malformed reply shows the stored or default keys, as no reply does
			}
		};

	}

	/**
	 * task for load cache data
	 *
	 */
	private class getCacheDataTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Filled on the worker thread and handed to the UI thread only in onPostExecute.
		 */
		private List<Map<String, String>> data;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Read here; dataHistory, which onItemClick and the clear action read, is replaced
			// only on the UI thread, together with the adapter's list.
			data = SearchDao.getSearchInfo();
			// Data_load_error load error, Data_empty empty, Data_load_ok success
			if (data == null) {
				return HandlerMessage.Data_load_error;
			} else if (data.size() == 0) {
				return HandlerMessage.Data_empty;
			}
			return HandlerMessage.Data_load_ok;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Data_empty does nothing, so the list keeps its current visibility.
			switch (result) {
			// A load error only shows a toast, keeping the current list and adapter.
			case HandlerMessage.Data_load_error:
				ToastUtil.showToast(SearchActivity.this, "加载错误");
				break;
			case HandlerMessage.Data_load_ok:
				dataHistory = data;
				listSearchHistory.setVisibility(View.VISIBLE);
				// The first successful load creates and attaches the adapter; later loads refresh
				// the same one.
				if (adapter == null) {
					adapter = new SearchHistoryAdapter(getApplicationContext(), dataHistory);
					listSearchHistory.setAdapter(adapter);
				} else {
					adapter.refreshData(dataHistory);
				}
				break;
			}
		}

	}
}
