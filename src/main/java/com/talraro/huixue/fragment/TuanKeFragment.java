/*
 * Shows a paged list of either schools or courses, filtered by three drop-down popups for area,
 * school-or-course type with a course category sublist, and sort order. Every load goes through
 * loadListData. Popup picks post handler message 1, which clears both lists and resets the offset
 * first; pull-to-refresh headers do the same reset directly, and footers append the next page. The
 * filter fields, select_type and current are shared state read when a request is built. A location
 * receiver, registered in onCreateView and unregistered in onDestroyView, reloads the list after a
 * user-started location refresh.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.R;
import com.talraro.huixue.activity.CourseDetailActivity;
import com.talraro.huixue.activity.SearchActivity;
import com.talraro.huixue.activity.SoukeMapActivity;
import com.talraro.huixue.adapter.ClassifyListAdapter;
import com.talraro.huixue.adapter.CourseAdapter;
import com.talraro.huixue.adapter.SchoolAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.Constant;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.db.MyDatabaseAdapter;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.service.LocationService;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TuanKeFragment extends FragmentSupport implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Activity activity;
	private AbPullToRefreshView pullRefreshView_school = null;
	private ListView schoolListView = null;
	private AbPullToRefreshView pullRefreshView_course = null;
	private ListView courseListView = null;
	private RelativeLayout tuanke_main;
	private LinearLayout Linear_list_menu;
	private ListView rootList;
	private ListView childList;
	private ImageView image_menu_left,image_menu_right,img_position_refresh,image_load_error;
	
	private TextView text_menu_title,txtPosition,text_load_error,text_menu_local,text_menu_course,text_menu_rank;
	
	/**
	 * Values of select_type: Select_School shows the school list and posts to the school endpoint,
	 * Select_Course shows the course list and posts to the course endpoint.
	 */
	public static final int Select_School = 10;
	private List<SchoolEntity> listschool = new ArrayList<SchoolEntity>();
	/**
	 * Holds only the most recent page of schools, while listschool accumulates every page shown;
	 * its size against PAGE_SIZE decides whether another page is offered.
	 */
	private List<SchoolEntity> newlistschools = new ArrayList<SchoolEntity>();
	private SchoolAdapter schoolAdapter;
	private List<CourseEntity> listcourse = new ArrayList<CourseEntity>();
	/**
	 * Latest page of courses, kept apart from the accumulated listcourse for the same full-page
	 * check.
	 */
	private List<CourseEntity> newCourselist = new ArrayList<CourseEntity>();
	public static final int Select_Course = 11;
	private int select_type = Select_School;
	private CourseAdapter courseAdapter;
	
	/**
	 * Number of items asked for per request; a reply of exactly this many is taken to mean more
	 * pages may follow.
	 */
	public static final int PAGE_SIZE = 10;
	
	private ComparatorSchoolDistance comparatorSchoolDistance = new ComparatorSchoolDistance();
	private ComparatorCourseDistance comparatorCourseDistance = new ComparatorCourseDistance();
	private SharedPreferences sharedPreferences;
	private LocationBroadcastReceiver locationBroadcastReceiver;
	/**
	 * Set when the user taps the position bar, so the next location broadcast also reloads the
	 * list; other broadcasts only update the address text.
	 */
	private boolean refreshPosition =false;
	
	private FrameLayout fm_load, fm_load_error;
	private LinearLayout layout_show,layout_position;
	
	/**
	 * The host activity, cast in onAttach; the left menu button calls its show().
	 */
	private TuanKeSlidingMenu showSlidingMenu;
	
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 comes from a popup item click after a filter field changed. The popup is
			// closed and paging starts again from offset 0 with both lists emptied, so the reply
			// is not appended to results of the old filter.
			if (msg.what == 1) {
				if(mPop != null){
					current = 0;
					mPop.dismiss();
					listschool.clear();
					listcourse.clear();
					schoolAdapter.refreshData(listschool);
					courseAdapter.refreshData(listcourse);
					loadListData();
					fm_load.setVisibility(View.VISIBLE);
					fm_load_error.setVisibility(View.GONE);
					layout_show.setVisibility(View.GONE);
				}
			}
			// Message 2 is the first load, posted 500 ms after the view is created; it keeps the
			// current offset and lists.
			if(msg.what == 2){
				loadListData();
			}
		}
	};
	
	
	private AbPullToRefreshView.OnHeaderRefreshListener schoollistRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			// Header refresh restarts paging from offset 0. Without network no request is made, so
			// the spinner has to be stopped here, because update() will not run to stop it.
			if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
				current = 0;
				listschool.clear();
				listcourse.clear();
				schoolAdapter.refreshData(listschool);
				courseAdapter.refreshData(listcourse);
				loadListData();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(), R.string.loading_no_network);
				pullRefreshView_school.onHeaderRefreshFinish();
			}			
		
		}
	};
	
	private AbPullToRefreshView.OnFooterLoadListener schoollistLoad = new AbPullToRefreshView.OnFooterLoadListener() {
		
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			// Footer load keeps current and the lists as they are, so the reply is appended as the
			// next page.
			if (NetWorkHelper.isNetworkAvailable(activity)) {
				loadListData();
			} else {
				ToastUtil.showToast(activity, R.string.no_network);
				pullRefreshView_school.onFooterLoadFinish();
			}
		}
	};
	
	/**
	 * Same reset as the school header refresh; both lists are cleared whichever one is showing.
	 */
	private AbPullToRefreshView.OnHeaderRefreshListener courselistRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
				current = 0;
				listschool.clear();
				listcourse.clear();
				schoolAdapter.refreshData(listschool);
				courseAdapter.refreshData(listcourse);
				loadListData();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(), R.string.loading_no_network);
				pullRefreshView_course.onHeaderRefreshFinish();
			}			
		
		}
	};
	
	private AbPullToRefreshView.OnFooterLoadListener courselistLoad = new AbPullToRefreshView.OnFooterLoadListener() {
		
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity)) {
				loadListData();
			} else {
				ToastUtil.showToast(activity, R.string.no_network);
				pullRefreshView_course.onFooterLoadFinish();
			}
		}
	};
	
	/**
	 * Empty ids are sent as they are. str_areaid is set from the area popup, and str_typeid from
	 * the course category sublist; str_typeid is cleared again when schools are picked.
	 */
	private String str_areaid = "";
	private String str_typeid = "";
	/**
	 * Sort id sent to the server. "0" also makes update() sort each new page by distance on the
	 * device, and it is restored whenever the school-or-course choice changes.
	 */
	private String str_sortway = "0";
	/**
	 * Offset of the next page to request: 0 for the first page, raised by PAGE_SIZE after each full
	 * page.
	 */
	private int current = 0;
	/** Raised by each loadListData, so only the latest request's reply is shown. */
	private int loadSeq = 0;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The application context kept here is used for popup inflation, the popup adapters and
		// the database.
		this.activity = activity;
		mContext = activity.getApplicationContext();
		super.onAttach(activity);
		// The host activity must implement TuanKeSlidingMenu; otherwise attaching fails at once
		// with a ClassCastException naming the activity.
		try {
			showSlidingMenu = (TuanKeSlidingMenu) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement ShowSlidingMenu");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tuanke, null);	
		// initView must run first, since the visibility calls and listeners below use the views
		// and adapters it creates.
		initView(view);
		initAreaData();
		initTypeData();
		initClassData();
		
		// Starts in school mode with the loading frame shown; the list layout stays hidden until
		// the first update() runs.
		fm_load.setVisibility(View.VISIBLE);
		fm_load_error.setVisibility(View.GONE);
		layout_show.setVisibility(View.GONE);
		pullRefreshView_course.setVisibility(View.GONE);
		pullRefreshView_school.setVisibility(View.VISIBLE);
		
		// Registration also sets sharedPreferences, which onResume and the reply parsing read, so
		// it has to happen before either of them.
		registerLocationReceiver();
		// The first request goes through the handler 500 ms later; its reply then replaces the
		// loading frame.
		handler.sendMessageDelayed(handler.obtainMessage(2), 500);
		return view;
	}
	
	
	private void registerLocationReceiver() {
		sharedPreferences = SharedPreferencesUtils.getIntance().getSharedPreferences(activity);
		locationBroadcastReceiver = new LocationBroadcastReceiver();
		// Paired with unregisterReceiver in onDestroyView, so each created view registers one
		// receiver and drops it with the view.
		activity.registerReceiver(locationBroadcastReceiver, new IntentFilter(LocationService.ACTION_LOCATION));
	}
	

	private void initView(View view){
		image_menu_left = (ImageView) view.findViewById(R.id.image_menu_left);
		text_menu_title = (TextView) view.findViewById(R.id.text_menu_title);
		text_menu_title.setText("找课");
		
		image_menu_right = (ImageView) view.findViewById(R.id.image_menu_right);
		image_menu_right.setBackgroundResource(R.drawable.btn_map_selector);

		image_menu_left.setOnClickListener(this);
		image_menu_right.setOnClickListener(this);
		text_menu_title.setOnClickListener(this);
		image_menu_right.setVisibility(View.VISIBLE);
		
		tuanke_main = (RelativeLayout) view.findViewById(R.id.tuanke_main);
		Linear_list_menu = (LinearLayout) view.findViewById(R.id.Linear_list_menu);
		text_menu_local = (TextView) view.findViewById(R.id.tx_list_menu_local);
		text_menu_course = (TextView) view.findViewById(R.id.tx_list_menu_course);
		text_menu_rank = (TextView) view.findViewById(R.id.tx_list_menu_rank);
		
		layout_show = (LinearLayout)view.findViewById(R.id.layout_show);
		fm_load = (FrameLayout) view.findViewById(R.id.fm_load);
		fm_load_error = (FrameLayout) view.findViewById(R.id.fm_loaderror);
		image_load_error = (ImageView) view.findViewById(R.id.image_load_error);
		text_load_error = (TextView) view.findViewById(R.id.text_load_error);
		
		text_menu_local.setOnClickListener(this);
		text_menu_course.setOnClickListener(this);
		text_menu_rank.setOnClickListener(this);
		
		txtPosition = (TextView)view.findViewById(R.id.text_position);
		img_position_refresh = (ImageView)view.findViewById(R.id.img_position_refresh);
		layout_position = (LinearLayout)view.findViewById(R.id.layout_position);
		layout_position.setOnClickListener(this);
		
		//机构
		pullRefreshView_school = (AbPullToRefreshView)view.findViewById(R.id.pullRefreshView_school);
		schoolListView = (ListView)view.findViewById(R.id.listView_school);
		pullRefreshView_school.setOnHeaderRefreshListener(schoollistRefresh);
		pullRefreshView_school.setOnFooterLoadListener(schoollistLoad);
		
		
		// Adapters are built on listschool and listcourse themselves, and refreshData is called
		// with those same lists after each change.
		schoolAdapter = new SchoolAdapter(activity, listschool,schoolListView);
		schoolListView.setAdapter(schoolAdapter);
		
		//课程
		pullRefreshView_course = (AbPullToRefreshView)view.findViewById(R.id.pullRefreshView_course);
		courseListView = (ListView)view.findViewById(R.id.listView_course);
		pullRefreshView_course.setOnHeaderRefreshListener(courselistRefresh);
		pullRefreshView_course.setOnFooterLoadListener(courselistLoad);
		
		
		courseAdapter = new CourseAdapter(activity, listcourse, courseListView);
		courseListView.setAdapter(courseAdapter);
		// Only the course list reacts to item clicks; school rows get no click listener here.
		courseListView.setOnItemClickListener(this);
	}
	
	 @SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		// The click position indexes listcourse directly, which matches because the course adapter
		// is built on this list.
		CourseEntity course = listcourse.get(position);
		Intent intent =new Intent();
		// The course id is passed as a string extra together with the course name.
		intent.putExtra("courseid", String.valueOf(course.getId()));
		intent.putExtra("coursename", course.getCoursename());
		IntentUtil.start_activity_Left(activity, CourseDetailActivity.class, intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the saved address on each resume, or a fixed failure text when no address has been
		// saved.
		txtPosition.setText(sharedPreferences.getString("addrstr", "定位失败"));
		MobclickAgent.onPageStart("TuanKeFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TuanKeFragment");
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver from onCreateView, so broadcasts no longer reach views of a
		// destroyed layout.
		activity.unregisterReceiver(locationBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	
	 /**
	  * Implemented by the host activity; show() is called when the left menu button is tapped.
	  */
	 public interface TuanKeSlidingMenu{
		 void show();
	 }

	@Override
	public void onClick(View v) {
		// The three filter tabs open popups below Linear_list_menu. Each popup item click changes
		// a filter field and posts message 1 to reload.
		switch(v.getId()){
		//行政区域
		case R.id.tx_list_menu_local:
			showLeftListMenu(Linear_list_menu, tuanke_main.getWidth(), tuanke_main.getHeight());
			break;
		//课程类型
		case R.id.tx_list_menu_course:
			showCenterListMenu(Linear_list_menu, tuanke_main.getWidth(), tuanke_main.getHeight());
			break;
		//排序方式
		case R.id.tx_list_menu_rank:
			showRightListMenu(Linear_list_menu, tuanke_main.getWidth(), tuanke_main.getHeight());
			break;
		case R.id.layout_position:
			// Without network the location service is not started, and the bar stays enabled.
			if (!NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
				HttpCommon.showMessage(activity, "网络不好，请稍后再试");
				return;
			}
			// The bar is disabled and its refresh icon hidden until LocationBroadcastReceiver gets
			// the result, so repeated taps cannot start the service again in the meantime.
			refreshPosition = true;
			txtPosition.setText("正在定位...");
			img_position_refresh.setVisibility(View.GONE);
			layout_position.setEnabled(false);
			Intent intent_location = new Intent(activity, LocationService.class);
			activity.startService(intent_location);
			break;
		case R.id.image_menu_left:
			showSlidingMenu.show();
			break;
		case R.id.text_menu_title:
			Intent intent =new Intent();
			// Search opens with the school type preset, whether schools or courses are currently
			// shown.
			intent.putExtra("type", Constant.Type_School);
			IntentUtil.start_activity_Left(activity, SearchActivity.class, intent);
			break;
		case R.id.image_menu_right:
			SoukeMapActivity.startAction(activity);
			break;
		}
	}
	
	private ArrayList<HashMap<String, Object>> area_list;
	/**
	 * Builds id/name rows from two parallel resource arrays paired by index. area_ids must be at
	 * least as long as area_names, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private void initAreaData(){
		String[] areaids = activity.getResources().getStringArray(R.array.area_ids);
		String[] areanames = activity.getResources().getStringArray(R.array.area_names);
		area_list = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<areanames.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", areaids[i]);
			map.put("name", areanames[i]);
			area_list.add(map);
		}
	}
	
	/**
	 * Sent as cityid in every list request, whatever area is picked.
	 */
	private static final String Str_Cityid = "2";
	/**
	 * Index 0 is schools and index 1 is courses; showCenterListMenu treats row position 1 as the
	 * course entry that opens the category sublist.
	 */
	public final static String[] typenames = {"机构","课程"};
	public final static String[] typeids ={"0","1"};
	private ArrayList<HashMap<String, Object>> sort_List;
	/**
	 * Rebuilt from select_type each time the sort popup opens, so school and course modes each
	 * offer their own sort ids. Names and ids are paired by index, as in the area arrays.
	 */
	private void initSortData(int type){
		String[] sch_Sort_names = activity.getResources().getStringArray(R.array.sch_Sort_names);
		String[] sch_Sort_ids = activity.getResources().getStringArray(R.array.sch_Sort_ids);
		
		String[] cour_Sort_names = activity.getResources().getStringArray(R.array.cour_Sort_names);
		String[] cour_Sort_ids = activity.getResources().getStringArray(R.array.cour_Sort_ids);
		sort_List = new ArrayList<HashMap<String, Object>>();
		String[] sortnames;
		String[] sortids;
		if(type == Select_School){
			sortnames = sch_Sort_names;
			sortids = sch_Sort_ids;
		}else{
			sortnames = cour_Sort_names;
			sortids = cour_Sort_ids;
		}
		for(int i=0;i<sortnames.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", sortids[i]);
			map.put("name", sortnames[i]);
			sort_List.add(map);
		}
	}
	
	private ArrayList<HashMap<String , Object>> type_list;
	private void initTypeData(){
		type_list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < typenames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", typeids[i]);
			map.put("name", typenames[i]);
			type_list.add(map);
		}
	}
	
	/**
	 * Row highlighted in the type popup; the next highlight first turns it back to white, even if
	 * it belongs to an earlier popup.
	 */
	private View tempView;
	public final static String[] classnames = {};
	public final static String[] classids = {};
	private String str_typename,str_areaname;
	private ArrayList<HashMap<String , Object>> class_list;
	private void initClassData(){
		class_list = new ArrayList<HashMap<String, Object>>();
		MyDatabaseAdapter mDatabaseAdapter = new MyDatabaseAdapter(mContext);
		// The database rows replace the empty list created above; the course category sublist is
		// filled from them.
		class_list = (ArrayList<HashMap<String, Object>>) mDatabaseAdapter.getType();
		
	}
	
	private void showLeftListMenu(final View view,final int width,final int height){
		text_menu_local.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_tuanke, 0);
		// A new popup and list are inflated on each tap. mPop then refers to the newest popup,
		// which the handler dismisses on message 1.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		final ClassifyListAdapter cla = new ClassifyListAdapter(mContext, area_list);
		rootList.setAdapter(cla);
		cla.notifyDataSetChanged();
		mPop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		// A background drawable is set so that touching outside the popup or pressing back
		// dismisses it; the dismiss listener turns the arrow back down.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(view, 5, 1);
		mPop.update();
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				text_menu_local.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_tuanke, 0);
			}
		});
		
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking an area keeps the current school-or-course mode and sort; only the area
				// id and label change before the reload.
				HashMap<String, Object> map = area_list.get(position);
				str_areaname = map.get("name").toString();
				str_areaid = map.get("id").toString();
				text_menu_local.setText(str_areaname);
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	private void showCenterListMenu(View view,int width, int height){
		text_menu_course.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_tuanke, 0);
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		ClassifyListAdapter cla = new ClassifyListAdapter(mContext, type_list);
		rootList.setAdapter(cla);
		cla.notifyDataSetChanged();
		mPop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(view, 5, 1);
		mPop.update();
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
			@Override
			public void onDismiss() {
				text_menu_course.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_tuanke, 0);
			}
		});
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 1 is the course entry. It highlights the row and fills the sublist with
				// database categories instead of loading, since a category must be chosen first.
				if(position ==1){
					if(tempView != null){
						tempView.setBackgroundResource(android.R.color.white);
					}
					view.setBackgroundResource(R.color.gray_bg);
					tempView = view;
					childList.setVisibility(View.VISIBLE);
					ClassifyListAdapter childcla = new ClassifyListAdapter(mContext, class_list);
					childList.setAdapter(childcla);
					childcla.notifyDataSetChanged();
				}else{
					// Row 0 switches back to schools and clears the category and sort, resetting
					// both labels to match, before reloading.
					select_type = Select_School;
					str_sortway = "0";
					str_typeid = "";
					text_menu_course.setText("机构");
					text_menu_rank.setText("离我最近");
					pullRefreshView_course.setVisibility(View.GONE);
					pullRefreshView_school.setVisibility(View.VISIBLE);
					
					handler.sendEmptyMessage(1);
				}
			}
		});
		
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A category choice enters course mode with that category's id and the default
				// sort "0", shows the course list and reloads from offset 0.
				select_type = Select_Course;
				HashMap<String, Object> hashmap = class_list.get(position);
				str_typeid = hashmap.get("id").toString();
				str_typename = hashmap.get("name").toString();
				text_menu_course.setText(str_typename);
				str_sortway = "0";
				text_menu_rank.setText("离我最近");
				pullRefreshView_course.setVisibility(View.VISIBLE);
				pullRefreshView_school.setVisibility(View.GONE);
				handler.sendEmptyMessage(1);
				
			}
		});
	}
	
	private void showRightListMenu(View view,int width, int height){
		text_menu_rank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_tuanke, 0);
		// Sort rows depend on the mode, so they are rebuilt before the popup is inflated.
		initSortData(select_type);
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		ClassifyListAdapter cla = new ClassifyListAdapter(mContext, sort_List);
		rootList.setAdapter(cla);
		cla.notifyDataSetChanged();
		mPop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(view, 5, 1);
		mPop.update();
		
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
			@Override
			public void onDismiss() {
				text_menu_rank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_tuanke, 0);
			}
		});
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				text_menu_rank.setText((sort_List.get(position).get("name").toString()));
				// The chosen id is sent as sortway; the row with id "0" also turns on the
				// on-device distance sort in update().
				str_sortway = sort_List.get(position).get("id").toString();
				handler.sendEmptyMessage(1);
			}
		});
		
	}
	
	public  void loadListData(){
		// Builds and runs one request task. The listener's seq field is set when the listener is
		// created here, not when the task runs, so call order decides which reply counts as
		// newest.
		AbTask mAbTask =new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private HashMap<String, String> hashMap = null;
			private String result = null;
			private final int seq = ++loadSeq;
			@Override
			public void get() {
				try {
					// The request carries the filter fields and offset as they are when get()
					// runs, with PAGE_SIZE as number; the province and the two other type ids are
					// sent empty.
					hashMap = new HashMap<String, String>();
					hashMap.put("provinceid","");
					hashMap.put("cityid", Str_Cityid);
					hashMap.put("areaid", str_areaid);
					hashMap.put("typeid", str_typeid);
					hashMap.put("sortway",str_sortway);
					hashMap.put("current", String.valueOf(current));
					hashMap.put("number", String.valueOf(PAGE_SIZE));
					hashMap.put("ntypeid","");
					hashMap.put("nntypeid","");
					// The endpoint is chosen by select_type. If posting throws, result stays null
					// and update() handles it like a lost connection.
					switch(select_type){
						case Select_School:
							result = HttpPostData.PostData(hashMap,"http://app.courses.example/admin/schoolinformation/orginfo/");
							break;
						case Select_Course:
							result = HttpPostData.PostData(hashMap,"http://app.courses.example/admin/courseinformation/couinfo/");
							break;
					}
				} catch (Exception e) {
					LogUtil.error("load tuanke list", e.getMessage());
				}
			}

			@Override
			public void update() {
				// A reply from an older request is dropped without touching the views, and the
				// newer request's update() finishes the spinners. Example: the first load gets seq
				// 1 and a later area pick gets seq 2, so reply 1 is ignored.
				if (seq != loadSeq) {
					return;
				}
				try{
					// Both pull views are finished and load-more is turned off first. It is turned
					// on again below only when a full page arrived, or when a failed request
					// leaves earlier results on screen.
					pullRefreshView_course.onHeaderRefreshFinish();
					pullRefreshView_course.onFooterLoadFinish();
					pullRefreshView_course.setLoadMoreEnable(false);
					
					pullRefreshView_school.onHeaderRefreshFinish();
					pullRefreshView_school.onFooterLoadFinish();
					pullRefreshView_school.setLoadMoreEnable(false);
					
					fm_load.setVisibility(View.GONE);
					fm_load_error.setVisibility(View.GONE);
					layout_show.setVisibility(View.VISIBLE);
					// No reply text: with nothing listed, the error frame replaces the list.
					// Otherwise the list stays and load-more is enabled again so the user can
					// retry the same offset.
					if (!HttpCommon.hasText(result)) {
						if(listschool.size() ==0 && listcourse.size() == 0){
							fm_load.setVisibility(View.GONE);
							fm_load_error.setVisibility(View.VISIBLE);
							image_load_error.setBackgroundResource(R.drawable.image_loaderror);
							text_load_error.setText(R.string.loading_nonet_refresh);
						}else{
							pullRefreshView_school.setLoadMoreEnable(true);
							pullRefreshView_course.setLoadMoreEnable(true);
							HttpCommon.showMessage(activity, R.string.loading_no_network);
						}
					} else {
						JSONObject obj = new JSONObject(result);
						// A nonzero ret shows the server's msg and leaves the lists, offset and
						// load-more setting unchanged.
						if (obj.optInt("ret") != 0) {
							HttpCommon.showMessage(activity, obj.optString("msg"));
						} else {
							switch(select_type){
								case Select_School:
									newlistschools =JsonToEntity.jsonToSchoolList(obj, sharedPreferences);
									// Only the new page is sorted by distance before it is
									// appended, so earlier pages keep their order.
									if(str_sortway.equals("0")){
										Collections.sort(newlistschools, comparatorSchoolDistance);
									}
									listschool.addAll(newlistschools);
									// Empty after appending means no school was listed before and
									// none arrived, which shows the empty-school message.
									if(listschool.size() == 0){
										fm_load.setVisibility(View.GONE);
										fm_load_error.setVisibility(View.VISIBLE);
										layout_show.setVisibility(View.GONE);
										image_load_error.setBackgroundResource(R.drawable.image_loaderror);
										text_load_error.setText(R.string.loading_school_empty);
									}else{
										schoolAdapter.refreshData(listschool);
										// Paging example: a first page of 10 raises current to 10
										// and allows load-more; a later page of 4 leaves current
										// at 10 and load-more off, which ends the list.
										if(newlistschools.size() == PAGE_SIZE){
											current += PAGE_SIZE;
											pullRefreshView_school.setLoadMoreEnable(true);
										}
									}
									break;
								case Select_Course:
									newCourselist = JsonToEntity.jsonToCourseList(obj, sharedPreferences);
									if(str_sortway.equals("0")){
										Collections.sort(newCourselist, comparatorCourseDistance);
									}
									listcourse.addAll(newCourselist);
									// Same empty-list and full-page rules as the school case, with
									// the course empty message.
									if(listcourse.size() == 0){
										fm_load.setVisibility(View.GONE);
										fm_load_error.setVisibility(View.VISIBLE);
										layout_show.setVisibility(View.GONE);
										image_load_error.setBackgroundResource(R.drawable.image_loaderror);
										text_load_error.setText(R.string.loading_course_empty);
									}else{
										courseAdapter.refreshData(listcourse);
										
										if(newCourselist.size() == PAGE_SIZE){
											current += PAGE_SIZE;
											pullRefreshView_course.setLoadMoreEnable(true);
										}
									}
								break;
							}
						}
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		
		mAbTask.execute(item);
	}
	
	/**
	 * Nearest first, by the sign of the distance difference. Collections.sort is stable, so equal
	 * distances keep the server order.
	 */
	class ComparatorSchoolDistance implements Comparator<SchoolEntity> {

		@Override
		public int compare(SchoolEntity lhs, SchoolEntity rhs) {
			// Math.signum turns any negative difference into -1 and any positive one into 1, so a
			// gap below 1, such as 0.3 - 1.2 = -0.9, still orders the pair instead of being cut to
			// 0.
			return (int) Math.signum(lhs.getDistance() - rhs.getDistance());
		}
	}

	/**
	 * Same nearest-first ordering for course pages, used when the course sort id is "0".
	 */
	class ComparatorCourseDistance implements Comparator<CourseEntity> {

		@Override
		public int compare(CourseEntity lhs, CourseEntity rhs) {
			return (int) Math.signum(lhs.getDistance() - rhs.getDistance());
		}
	}
	
	public class LocationBroadcastReceiver extends BroadcastReceiver {  
		  @Override
		  public void onReceive(Context context, Intent intent) {  
		    String action = intent.getAction();  
			// Only the action string is checked. The address text and the position bar are
			// restored on every such broadcast, whether or not it came from a tap here.
			if(action.equals("com.talraro.huixue.location")){
				img_position_refresh.setVisibility(View.VISIBLE);
				layout_position.setEnabled(true);
				txtPosition.setText(sharedPreferences.getString("addrstr", ""));
				// A tap-started refresh also restarts paging from offset 0 with both lists cleared
				// and the loading frame shown. It then clears the flag, so later broadcasts only
				// update the text.
				if(refreshPosition){
					current = 0;
					listschool.clear();
					listcourse.clear();
					schoolAdapter.refreshData(listschool);
					courseAdapter.refreshData(listcourse);
					loadListData();
					fm_load.setVisibility(View.VISIBLE);
					fm_load_error.setVisibility(View.GONE);
					layout_show.setVisibility(View.GONE);
					refreshPosition = false;
				}
			}
		 }
	}
		   
	
}
