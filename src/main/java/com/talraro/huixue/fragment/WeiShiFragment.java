/*
 * Shows a home screen whose list carries three header views (a banner slider, a four-column
 * category grid and a row of three group tabs) above a paged list of videos. Banner data and each
 * list page are fetched by AbTask items: get() does the request and parsing, and update() then
 * changes the views and the row list. The fields curLoadIndex, groupName, isLoad and totalCount
 * are shared between the tab clicks, pull gestures, retry taps and the list task, and together
 * they decide which group and offset the next request asks for. The host activity must implement
 * WeiShiSlidingMenu, and initView must run before initData, which selects the first tab by
 * simulating a click on it.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.R;
import com.talraro.huixue.activity.CustomCourseActivity;
import com.talraro.huixue.activity.LotteryActivity;
import com.talraro.huixue.activity.MakeIntegralActivity;
import com.talraro.huixue.activity.SearchActivity;
import com.talraro.huixue.activity.VideoDetailActivity;
import com.talraro.huixue.activity.WebActivity;
import com.talraro.huixue.activity.WeishiClassActivity;
import com.talraro.huixue.adapter.MyGridViewAdapter;
import com.talraro.huixue.adapter.WeishiAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.DensityUtil;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.LoadingView;
import com.talraro.huixue.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiShiFragment extends FragmentSupport implements View.OnClickListener {
	/**
	 * Implemented by the host activity; show() is called when the left menu image is tapped.
	 */
	public interface WeiShiSlidingMenu {
		public void show();
	}

	private static final String TAG = "WeiShiFragment";
	/**
	 * Used both as the page length sent to the server and as the step for curLoadIndex, so with a
	 * count of 25 the offsets requested are 0, 10 and 20.
	 */
	private static final int pageSize = 10;

	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private WeiShiSlidingMenu showSlidingMenu;

	private ImageView image_menu_left;
	private TextView text_menu_title;

	private MyGridViewAdapter myGridViewAdapter = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private AbSlidingPlayView mSlidingPlayView = null;
	private List<Map<String, String>> mDataBanner = null;
	private WeishiAdapter wsAdapter = null;
	private List<VideoEntity> mData = new ArrayList<VideoEntity>();

	private ImageView imgWeishi;

	private LoadingView loadingView;

	private RelativeLayout rlLeft;
	private RelativeLayout rlCenter;
	private RelativeLayout rlRight;

	private ImageView imgTop;

	/**
	 * Offset of the next page to request; it is reset to 0 for a refresh and raised by pageSize
	 * only after a page succeeds with rows still missing.
	 */
	private int curLoadIndex = 0;
	/**
	 * True while a list task is running; tab clicks and retry reloads are ignored until update()
	 * clears it.
	 */
	private boolean isLoad = false;
	private int totalCount = 0;
	/**
	 * No code in this class assigns classid, so every list request sends -1.
	 */
	private int classid = -1;
	/**
	 * Stays null until a tab is chosen, then holds "common", "gold" or "vip"; the retry path uses
	 * null to tell that no tab was ever selected.
	 */
	private String groupName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		try {
			showSlidingMenu = (WeiShiSlidingMenu) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement ShowSlidingMenu");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weishi, null);
		// initData needs the views and listeners set up here, since it calls performClick on
		// rlLeft and writes to loadingView.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		options = DisplayImageOptionsUtil.getCommonOptions();
		image_menu_left = (ImageView) view.findViewById(R.id.image_menu_left);
		text_menu_title = (TextView) view.findViewById(R.id.text_menu_title);

		// 刷新
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefreshView);
		// list
		mListView = (ListView) view.findViewById(R.id.listView);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(listRefresh);
		mAbPullToRefreshView.setOnFooterLoadListener(listLoad);
		// Footer loading stays off until a successful page shows that the server holds more rows
		// than are loaded.
		mAbPullToRefreshView.setLoadMoreEnable(false);

		/** ******************创建轮播图**************************** */
		mSlidingPlayView = new AbSlidingPlayView(activity);
		// 设置导航条居左
		mSlidingPlayView.setNavHorizontalGravity(Gravity.LEFT);
		// 设置导航条背景
		mSlidingPlayView.setNavLayoutBackground(R.color.transparent);

		// 获取屏幕宽度
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Banner height depends on the screen width in pixels: wider than 480 px gives 125 dp,
		// otherwise 112 dp, and either is converted to pixels for this display; a 720 px screen
		// gets the 125 dp height.
		if (screenWidth > 480) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 125));
			mSlidingPlayView.setLayoutParams(params);
		} else {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 112));
			mSlidingPlayView.setLayoutParams(params);
		}
		// The headers are added before setAdapter, which older platform versions require; their
		// order fixes the row positions that listWeishiItemClick subtracts.
		mListView.addHeaderView(mSlidingPlayView);
		mSlidingPlayView.setParentListView(mListView);
		mSlidingPlayView.setOnItemClickListener(bannerClick);

		/** *********************创建GridView页面********************** */
		MyGridView myGridView = new MyGridView(activity);
		myGridView.setNumColumns(4);
		myGridView.setGravity(Gravity.CENTER);
		myGridView.setBackgroundColor(getResources().getColor(R.color.gray_bg_cc));
		myGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.addHeaderView(myGridView);

		// The adapter is given the same column count of 4 as setNumColumns, together with the
		// screen width.
		myGridViewAdapter = new MyGridViewAdapter(activity, screenWidth, 4);
		myGridView.setAdapter(myGridViewAdapter);
		myGridView.setOnItemClickListener(gridViewItemClick);

		/** *********************按照情况分选页面********************** */
		View classView = LayoutInflater.from(activity).inflate(R.layout.layout_weishi_class, null);
		mListView.addHeaderView(classView);

		rlLeft = (RelativeLayout) classView.findViewById(R.id.rl_left);
		rlCenter = (RelativeLayout) classView.findViewById(R.id.rl_center);
		rlRight = (RelativeLayout) classView.findViewById(R.id.rl_right);
		rlLeft.setOnClickListener(this);
		rlCenter.setOnClickListener(this);
		rlRight.setOnClickListener(this);

		/** ***********************加载视频列表*********************** */
		wsAdapter = new WeishiAdapter(activity, mListView, mData);
		mListView.setAdapter(wsAdapter);

		imgWeishi = (ImageView) view.findViewById(R.id.img_weishi);
		imgTop = (ImageView) view.findViewById(R.id.img_top);
		loadingView = (LoadingView) view.findViewById(R.id.loadingView);

		image_menu_left.setOnClickListener(this);
		text_menu_title.setOnClickListener(this);
		imgWeishi.setOnClickListener(this);
		imgTop.setOnClickListener(this);
		loadingView.setOnClickListener(this);
		mListView.setOnItemClickListener(listWeishiItemClick);
	}

	private void initData() {
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			loadBannerData();
			// The simulated click runs the rl_left branch of onClick, which picks the "common"
			// group and starts loading the first page.
			rlLeft.performClick();
		} else {
			// With no network nothing is requested; tapping the loading view later retries both
			// loads.
			loadingView.setLoadingError(getString(R.string.loading_error));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The menu, title, image and loading views are matched by reference, while the three tabs
		// are matched by their ids.
		if (v == image_menu_left) {
			showSlidingMenu.show();
		} else if (v == text_menu_title) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			IntentUtil.start_activity_Left(activity, SearchActivity.class, intent);
		} else if (v == imgWeishi) {
			IntentUtil.start_activity_Left(activity, MakeIntegralActivity.class);
		} else if (v == imgTop) {
			mListView.setSelection(0);
		} else if (v == loadingView) {
			if (NetWorkHelper.isNetworkAvailable(activity)) {
				loadingView.setLoading();
				// Banners are reloaded only while the slider is empty, because loadBannerData
				// appends views and a second call would duplicate them.
				if (mSlidingPlayView.getCount() == 0) {
					loadBannerData();
				}
				if (!isLoad) {
					// A retry reloads the selected group from its first page; before any group was
					// chosen it selects the first tab.
					curLoadIndex = 0;
					if (groupName == null) {
						rlLeft.performClick();
					} else {
						loadListData(true);
					}
				}
			}
		} else if (v.getId() == R.id.rl_left) {
			// A tap is ignored while a page is loading or when its tab is already selected, so
			// repeated taps do not restart the first page.
			if (!isLoad && !v.isSelected()) {
				rlLeft.setSelected(true);
				rlCenter.setSelected(false);
				rlRight.setSelected(false);
				curLoadIndex = 0;
				groupName = "common";
				loadListData(true);
			}
		} else if (v.getId() == R.id.rl_center) {
			if (!isLoad && !v.isSelected()) {
				rlLeft.setSelected(false);
				rlCenter.setSelected(true);
				rlRight.setSelected(false);
				curLoadIndex = 0;
				groupName = "gold";
				loadListData(true);
			}
		} else if (v.getId() == R.id.rl_right) {
			if (!isLoad && !v.isSelected()) {
				rlLeft.setSelected(false);
				rlCenter.setSelected(false);
				rlRight.setSelected(true);
				curLoadIndex = 0;
				groupName = "vip";
				loadListData(true);
			}
		}
	}

	private AdapterView.OnItemClickListener listWeishiItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions count the three headers first, so position 3 maps to mData index 0;
			// header and footer positions fall outside the range and are ignored.
			int index = position - mListView.getHeaderViewsCount();
			if (index >= 0 && index < mData.size()) {
				VideoEntity video = mData.get(index);
				// A row is rejected only when both its id and its title are blank.
				if (StringUtil.isBlank(video.getId()) && StringUtil.isBlank(video.getTitle())) {
					ToastUtil.showToast(activity, "无效数据");
				} else {
					LogUtil.error("课程名称", video.getTitle());
					Intent intent = new Intent();
					intent.putExtra("video", video);
					IntentUtil.start_activity_Left(activity, VideoDetailActivity.class, intent);
				}
			}
		}
	};

	/**
	 * 点击分类事件
	 */
	private AdapterView.OnItemClickListener gridViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid adapter's item id is used as the class id, and its item's toString() as the
			// title.
			int classId = (int) id;
			String title = myGridViewAdapter.getItem(position).toString();
			WeishiClassActivity.startAction(activity, title, classId, null);
		}
	};

	/**
	 * 下拉刷新监听
	 */
	private AbPullToRefreshView.OnHeaderRefreshListener listRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity)) {
				if (mSlidingPlayView.getCount() == 0) {
					loadBannerData();
				}
				// A pull always restarts at offset 0 for the current group; when there is no
				// network the header is finished at once so the spinner does not stay visible.
				curLoadIndex = 0;
				loadListData(true);
			} else {
				ToastUtil.showToast(activity, R.string.no_network);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}
	};

	/**
	 * 上拉加载监听
	 */
	private AbPullToRefreshView.OnFooterLoadListener listLoad = new AbPullToRefreshView.OnFooterLoadListener() {
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(activity)) {
				// Continues from curLoadIndex, which the previous successful update() already
				// advanced.
				loadListData(false);
			} else {
				ToastUtil.showToast(activity, R.string.no_network);
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	};

	/**
	 * 异步获取幻灯片数据*
	 */
	public void loadBannerData() {
		// get() stores the fetched list in mDataBanner; update() inflates one image view per
		// entry, loads its "img" URL into it, and starts playback only when the slider holds at
		// least one view.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				mDataBanner = DataRequest.getBannerData();
			}

			@Override
			public void update() {
				if (mDataBanner != null) {
					for (int i = 0; i < mDataBanner.size(); i++) {
						View mPlayView = LayoutInflater.from(activity).inflate(R.layout.image_item, null);
						ImageView mImageView = (ImageView) mPlayView.findViewById(R.id.imgView);
						imageLoader.displayImage(mDataBanner.get(i).get("img"), mImageView, options);
						mSlidingPlayView.addView(mPlayView);
					}
				}
				// With no banners the slider stays empty until a refresh or the retry button asks
				// again.
				if (mSlidingPlayView.getCount() > 0) {
					mSlidingPlayView.startPlay();
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * 轮播图点击事件
	 */
	private AbSlidingPlayView.AbOnItemClickListener bannerClick = new AbSlidingPlayView.AbOnItemClickListener() {
		@Override
		public void onClick(int position) {
			// Slider positions match mDataBanner indexes because the views were added in list
			// order. An "activity" entry whose name is neither "custome" nor "lottery" opens
			// nothing.
			Map<String, String> map = mDataBanner.get(position);
			String type = map.get("type");
			if (type.equals("video")) {
				VideoEntity video = new VideoEntity();
				video.setId(map.get("courseId"));
				video.setSmallpic(map.get("img"));
				Intent intent = new Intent();
				intent.putExtra("video", video);
				IntentUtil.start_activity_Left(activity, VideoDetailActivity.class, intent);
			} else if (type.equals("activity")) {
				String activityname = map.get("name");
				if (activityname.equals("custome")) {
					IntentUtil.start_activity_Left(activity, CustomCourseActivity.class);
				}
				if (activityname.equals("lottery")) {
					IntentUtil.start_activity_Left(activity, LotteryActivity.class);
				}
			} else if (type.equals("investigate")) {
				WebActivity.startAction(activity, map.get("name"), map.get("url"));
			} else {
				ToastUtil.showToast(activity, "您的版本不支持该功能，请尽快升级");
			}
		}
	};

	/**
	 * 加载视频列表
	 */
	public void loadListData(final boolean isRefresh) {
		// Starts the task first and then sets isLoad; update() clears it again when it finishes,
		// whatever the result.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// These fields carry the outcome of get() to update(); the page list is set only on
			// success.
			private String resultMsg = null;
			private int resultCode = 0;
			private List<VideoEntity> page;

			@Override
			public void get() {
				try {
					String result = DataRequest.getVideoList(classid, groupName, curLoadIndex, pageSize);
					// An empty response and a parse exception both end as Data_load_error with the generic
					// loading error; a non-zero "ret" uses the server's "msg" as the error text.
					if (StringUtil.isBlank(result)) {
						this.resultMsg = getString(R.string.loading_error);
						this.resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject object = new JSONObject(result);
						if (object.optInt("ret") == 0) { // 状态
							totalCount = object.optInt("count");// 课程总数
							JSONArray array = object.optJSONArray("videoInfo");
							// Parsed apart: mData changes only on the UI thread, in update(), so the
							// old rows stay until a refreshed page has actually been parsed.
							page = JsonToEntity.jsonToVideo(array, new ArrayList<VideoEntity>());
							this.resultCode = HandlerMessage.Data_load_ok;
						} else {
							LogUtil.error(TAG, "getVideoList fail=" + object.optString("msg"));
							this.resultMsg = object.optString("msg");
							this.resultCode = HandlerMessage.Data_load_error;
						}
					}
				} catch (Exception e) {
					LogUtil.error("load weishi list", e.getMessage());
					this.resultMsg = getString(R.string.loading_error);
					this.resultCode = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				// Load-more is switched off first and turned back on only in the success case when
				// rows are still missing.
				mAbPullToRefreshView.setLoadMoreEnable(false);
				switch (resultCode) {
				case HandlerMessage.Data_load_ok: // 成功
					mListView.setVisibility(View.VISIBLE);
					if (isRefresh) {
						// Old rows are cleared only after a refreshed page has arrived, so a
						// failed refresh leaves the previous list on screen beneath the error.
						mData.clear();
					}
					mData.addAll(page);
					wsAdapter.RefreshData(mData);
					// With a count of 25, the first page leaves 10 rows, moves the offset to 10
					// and enables load-more; the third page reaches 25 and hides the loading view
					// with paging off. If more rows than the count arrive, neither branch runs.
					if (mData.size() == totalCount) {
						loadingView.setVisibility(false);
					} else if (mData.size() < totalCount) {
						curLoadIndex += pageSize;
						mAbPullToRefreshView.setLoadMoreEnable(true);
						loadingView.setVisibility(View.GONE);
					}
					break;
				case HandlerMessage.Data_empty: // 无数据
					loadingView.setLoadingEmpty(R.string.loading_video_empty);
					break;
				case HandlerMessage.Data_load_error: // 出错
					loadingView.setLoadingError(resultMsg);
					break;
				}
				// Tab selections and retries also pass true, so they end the header state just
				// like a pull-to-refresh does.
				if (isRefresh) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
				} else {
					mAbPullToRefreshView.onFooterLoadFinish();
				}
				isLoad = false;
			}
		});
		mAbTask.execute(item);
		isLoad = true;
	}
}
