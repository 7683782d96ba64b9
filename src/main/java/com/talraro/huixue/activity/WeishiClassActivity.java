/*
 * Shows a paged list of videos for the class id passed in the launching Intent. Pages are fetched
 * by background tasks and shown by each task's update(), with pull-down refresh and pull-up
 * load-more. A popup menu built from the bundled class.json asset lets the user pick a second- or
 * third-level class; the pick goes through the Handler, which clears the list and reloads from
 * offset 0. Paging state (curLoadIndex, totalCount, mData) is shared by the pull listeners, the
 * Handler and update(). loadSeq lets update() drop results of a load that a newer one has
 * replaced.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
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
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.ClassifyListAdapter;
import com.talraro.huixue.adapter.WeishiAdapter;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.AssetsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频课程类
 */
public class WeishiClassActivity extends Activity implements View.OnClickListener {

	private Activity mContext = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private WeishiAdapter wsAdapter = null;
	/**
	 * The same list instance is handed to WeishiAdapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<VideoEntity> mData = new ArrayList<VideoEntity>();
	/**
	 * Offset sent to the server. It grows by pageSize only after a successful page that leaves
	 * items still to fetch, and is reset to 0 by a refresh or a class change.
	 */
	private int curLoadIndex = 0; // 当前加载起始位置
	private boolean isLoad = false;
	private static final int pageSize = 10; // 每次加载条目数
	/**
	 * The server's "count" from the last successful page, compared with mData.size() to decide
	 * whether load-more stays enabled.
	 */
	private int totalCount = 0;
	/**
	 * Incremented as each load's listener is built, so only the newest load's update() may change
	 * the list.
	 */
	private int loadSeq = 0; // 最近一次加载的序号
	/**
	 * Top-level id from the Intent, -1 if absent; it picks the "info_<id>" array in class.json and
	 * is what the menu's "全部" entry reloads.
	 */
	private int classId = -1;
	private String groupName=null;

	private LoadingView loadingView;
	private String classname;
	private PopupWindow mPop;
	private ImageView image_arrow;
	private RotateAnimation mRotateUpAnim;
	private RotateAnimation mRotateDownAnim;

	private RelativeLayout layout_top_menu;// 对应Title布局
	private ImageView image_menu_back;// 返回按钮
	private TextView text_menu_title;// 标题名称

	private ArrayList<HashMap<String, Object>> classTwo_list;// 二级分类数据
	/**
	 * Entry i here belongs to entry i+1 of classTwo_list, because classTwo_list starts with an
	 * added "全部" entry.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> classThree_lists;// 三级分类数据，按二级分类分组
	
	/**
	 * Root-menu row highlighted last, reset to white when another row is picked.
	 */
	private View tempView;
	private int selectClassid;//　保存当前选择分类的id
	private String selectClassname;
	/**
	 * Index into classTwo_list, so the matching third-level list is classThree_lists at this value
	 * minus 1.
	 */
	private int selectTwoPotision;//保存当前选择的二级分类位置
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weishi_class);
		mContext = this;
		initView();
		initData();
		loadClassData();
		// Must run before the title can be clicked, since onClick starts mRotateUpAnim.
		initAnimation();
		RelicApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Packs the three extras that initData reads back.
	 */
	public static void startAction(Activity activity, String title,
			int classId,String groupName) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("classId", classId);
		intent.putExtra("groupName", groupName);
		IntentUtil.start_activity_Left(activity, WeishiClassActivity.class,
				intent);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void initView() {
		layout_top_menu = (RelativeLayout) findViewById(R.id.layout_top_menu);
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		image_arrow = (ImageView) findViewById(R.id.image_arrow);
		// The arrow marks the title as the opener of the class menu.
		image_arrow.setVisibility(View.VISIBLE);

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefreshView);
		mListView = (ListView) findViewById(R.id.listView);

		mListView.setOnItemClickListener(listWeishiItemClick);
		mAbPullToRefreshView.setOnHeaderRefreshListener(listRefresh);
		mAbPullToRefreshView.setOnFooterLoadListener(listLoad);

		wsAdapter = new WeishiAdapter(mContext, mData);
		mListView.setAdapter(wsAdapter);

		image_menu_back.setOnClickListener(this);
		text_menu_title.setOnClickListener(this);
	}

	private void initData() {
		classname = getIntent().getStringExtra("title");
		classId = getIntent().getIntExtra("classId", -1);
		groupName=getIntent().getStringExtra("groupName");
		selectClassname=classname;
		selectClassid=classId;
		text_menu_title.setText(classname);
		// The first load takes the refresh path, so its update() clears mData at offset 0 and ends
		// a header refresh.
		loadListData(true);
		// The list stays hidden until the first update() makes it visible; loadingView covers the
		// gap.
		mAbPullToRefreshView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_menu_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.text_menu_title:
			// Clearing first restarts the rotation from 0 even if an earlier fill-after rotation
			// is still held.
			image_arrow.clearAnimation();
			image_arrow.startAnimation(mRotateUpAnim);
			showClassListMenu(layout_top_menu);
			break;

		default:
			break;
		}
	}

	// ListView Item点击监听事件
	private AdapterView.OnItemClickListener listWeishiItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			{
				VideoEntity video = mData.get(position);
				// An item is refused only when both id and title are blank.
				if (StringUtil.isBlank(video.getId()) && StringUtil.isBlank(video.getTitle())) {
					ToastUtil.showToast(mContext, "无效数据");
				} else {
					LogUtil.error("课程名称", video.getTitle());
					Intent intent = new Intent();
					intent.putExtra("video", video);
					IntentUtil.start_activity_Left(mContext,
							VideoDetailActivity.class, intent);
				}
			}
		}
	};

	// 刷新监听器
	private AbPullToRefreshView.OnHeaderRefreshListener listRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(mContext)) {
				// A refresh restarts from offset 0; update() empties the list before the first page,
				// so pages are not appended twice.
				curLoadIndex = 0;
				loadListData(true);
			} else {
				ToastUtil.showToast(mContext, R.string.loading_no_network);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}
	};
	// 加载更多监听器
	private AbPullToRefreshView.OnFooterLoadListener listLoad = new AbPullToRefreshView.OnFooterLoadListener() {
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(mContext)) {
				// Uses the curLoadIndex that the previous successful update() already advanced.
				loadListData(false);
			} else {
				ToastUtil.showToast(mContext, R.string.loading_no_network);
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	};

	/**
	 * 加载课程列表
	 * 
	 * @param isRefresh 是否为下拉刷新
	 */
	public void loadListData(final boolean isRefresh) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			// A newer load (a class chosen from the menu) makes this one stale: update() drops it.
			private final int seq = ++loadSeq;
			private String resultMsg = null;
			private List<VideoEntity> page;
			// Server total for the class, copied into totalCount only if this load is still
			// current.
			private int count;
			// Data_empty: 无视频, Data_load_error: 失败, Data_load_ok: 成功
			private int resultCode = 0;

			@Override
			public void get() {
				try {
					// Runs off the UI thread and reads selectClassid and curLoadIndex as they are
					// when the task starts.
					String result = DataRequest.getVideoList(selectClassid,groupName,
							curLoadIndex, pageSize);
					if (StringUtil.isBlank(result)) {
						resultMsg = getString(R.string.loading_nonet_refresh);
						resultCode = HandlerMessage.Data_load_error;
						return;
					}
					// A literal "null" body means the class has no videos, unlike a blank body,
					// which is treated as a network failure.
					if (result.equals("null")) {
						resultMsg = getString(R.string.loading_video_empty);
						resultCode = HandlerMessage.Data_empty;
						return;
					}
					JSONObject json = new JSONObject(result);
					// A ret of 0 means success; any other value takes "msg" as the error text
					// shown by loadingView.
					int ret = json.optInt("ret");
					if (ret == 0) {
						count = json.optInt("count");
						JSONArray array = json.optJSONArray("videoInfo");
						// Parsed apart: mData changes only on the UI thread, in update().
						page = JsonToEntity.jsonToVideo(array, new ArrayList<VideoEntity>());
						resultCode = HandlerMessage.Data_load_ok;
						LogUtil.info("weishiClassActivity.loadListData()",
								"page.size()=" + page.size() + "  start="
										+ curLoadIndex);
					} else {
						resultMsg = json.optString("msg");
						resultCode = HandlerMessage.Data_load_error;
						LogUtil.error("weishiClassActivity.loadListData()",
								"getVideoList fail=" + json.optString("msg"));
					}
				} catch (Exception e) {
					LogUtil.error("load weishi list", e.getMessage());
					resultMsg = getString(R.string.loading_error);
					resultCode = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				if (seq != loadSeq) {
					// Its page is of the class shown before: only the pull that started it ends.
					if (isRefresh) {
						mAbPullToRefreshView.onHeaderRefreshFinish();
					} else {
						mAbPullToRefreshView.onFooterLoadFinish();
					}
					return;
				}
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
				// Load-more is switched off first and switched back on only when a successful page
				// leaves items unfetched.
				mAbPullToRefreshView.setLoadMoreEnable(false);
				switch (resultCode) {
				case HandlerMessage.Data_load_ok:
					mListView.setVisibility(View.VISIBLE);
					totalCount = count;
					// Example with count 25 and pageSize 10: offset 0 adds 10 items, 10 < 25, so
					// the offset becomes 10; next 20 < 25, offset 20; then 25 is not < 25, so
					// load-more stays off.
					if (curLoadIndex == 0) {
						mData.clear();
					}
					mData.addAll(page);
					wsAdapter.RefreshData(mData);
					loadingView.setVisibility(View.GONE);
					// Both tests together reduce to mData.size() < totalCount.
					if (mData.size() != totalCount
							&& mData.size() < totalCount) {
						curLoadIndex = curLoadIndex + pageSize;
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
					break;
				case HandlerMessage.Data_empty:
					// Empty and error results leave mData and the list as they were; only
					// loadingView changes.
					loadingView.setLoadingEmpty(R.string.loading_video_empty);
					break;
				case HandlerMessage.Data_load_error:
					loadingView.setLoadingError(resultMsg);
					break;
				default:
					break;
				}

				// Ends whichever pull started this load, so the widget's progress indicator stops.
				if (isRefresh) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				} else {
					mAbPullToRefreshView.onFooterLoadFinish();
				}
				isLoad = false;
			}
		});
		mAbTask.execute( item);
		isLoad = true;
	}

	// 加载二级、三级分类数据
	private void loadClassData() {
		classTwo_list = new ArrayList<HashMap<String, Object>>();
		classThree_lists = new ArrayList<ArrayList<HashMap<String, Object>>>();

		// Any parse failure is caught, keeping the entries added so far; if the "info_<id>" key is
		// missing, the menu holds only the first "全部" entry.
		String result = AssetsUtil.getString4File(mContext, "class.json");
		JSONObject json;
		try {
			json = new JSONObject(result);
			// For example, classId 5 reads the array under "info_5".
			JSONArray jsonArray = json.optJSONArray(String.format("info_%d",
					classId));
			HashMap<String, Object> firstMap = new HashMap<String, Object>();
			firstMap.put("name", "全部");
			// This id is an Integer while the others are Strings; readers convert with toString()
			// before parseInt.
			firstMap.put("id", classId);
			classTwo_list.add(firstMap);
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject mJSONObject = jsonArray.optJSONObject(i);
				map.put("name", mJSONObject.optString("name"));
				map.put("id", mJSONObject.optString("id"));
				classTwo_list.add(map);                           
			
				ArrayList<HashMap<String, Object>> classThree_list = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map_3 = new HashMap<String, Object>();
				map_3.put("name", "全部");
				// The third-level "全部" entry carries its parent's second-level id.
				map_3.put("id", mJSONObject.optString("id"));
				classThree_list.add(map_3);
				
				JSONArray array_3 = mJSONObject.optJSONArray("info");
				// Each second-level object must carry an "info" array; without it the loop throws
				// and the catch stops all later entries.
				for (int j = 0; j < array_3.length(); j++) {
					HashMap<String, Object> hashmap3 = new HashMap<String, Object>();
					JSONObject object3 = array_3.optJSONObject(j);
					hashmap3.put("name", object3.optString("name"));
					hashmap3.put("id", object3.optString("id"));					
					classThree_list.add(hashmap3);
				}					
				classThree_lists.add(classThree_list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示分类菜单
	private void showClassListMenu(View parent) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.popup_category, null);
		final ListView rootList = (ListView) layout
				.findViewById(R.id.rootcategory);
		final ListView childList = (ListView) layout
				.findViewById(R.id.childcategory);
		ClassifyListAdapter rootAdapter = new ClassifyListAdapter(mContext,
				classTwo_list);
		rootList.setAdapter(rootAdapter);
		rootAdapter.notifyDataSetChanged();

		// Focusable, with a background drawable, so a touch outside or Back can close it and fire
		// the dismiss listener that rotates the arrow back.
		mPop = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.showAsDropDown(parent,5, 1);
		mPop.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 ("全部") resets the selection to the top-level class and reloads. Other rows
				// highlight themselves and fill the child list from classThree_lists at position
				// minus 1.
				if (position != 0) {
					selectTwoPotision=position;
					if(tempView!=null){
					    tempView.setBackgroundResource(android.R.color.white);	
					}	
					view.setBackgroundResource(R.color.gray_bg);
					tempView=view;
					childList.setVisibility(View.VISIBLE);
					ClassifyListAdapter childAdapter = new ClassifyListAdapter(
							mContext, classThree_lists.get(position - 1));
					childList.setAdapter(childAdapter);
					childAdapter.notifyDataSetChanged();
				} else {
					selectClassid=classId;
					selectClassname=classname;				
					handler.sendEmptyMessage(1);
				}
			}
		});

		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Child row 0 selects the second-level id itself; other rows select a third-level
				// id. Ids in class.json must parse as int, or parseInt throws here.
				if (position != 0) {	
                    ArrayList<HashMap<String, Object>> classThree_list =classThree_lists.get(selectTwoPotision-1);
					HashMap<String, Object> map = classThree_list.get(position);
					selectClassid=Integer.parseInt(map.get("id").toString());
					selectClassname=map.get("name").toString();
				} else {					
					HashMap<String, Object> map = classTwo_list
							.get(selectTwoPotision);
					selectClassid=Integer.parseInt(map.get("id").toString());
					selectClassname=map.get("name").toString();					
				}
				handler.sendEmptyMessage(1);
			}
		});

		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				image_arrow.clearAnimation();
				image_arrow.startAnimation(mRotateDownAnim);
			}
		});
	}

	/**
	 * Runs for any message, but only once the menu has been opened, since mPop is set there.
	 * Calling loadListData raises loadSeq, so any load still running for the old class is dropped
	 * in its update().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPop != null) {
				mAbPullToRefreshView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setLoading();
				mPop.dismiss();
				// Restarting at offset 0 with an emptied list keeps pages of the new class from
				// being appended after those of the old one.
				curLoadIndex = 0;
				mData.clear();	
				wsAdapter.RefreshData(mData);
				text_menu_title.setText(selectClassname);
				loadListData(true);
			}
		}
	};

	private void initAnimation() {
		// Turns the arrow to -180 degrees about its centre in 180 ms; fill-after holds it there
		// until mRotateDownAnim turns it back on dismiss.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
	}
}
