/*
 * Shows a points-earning screen with a swipeable pager of gifts fetched through DataRequest and a
 * list of tasks parsed from the bundled task.json asset. onCreate binds the views and starts a
 * background task. Its get() fetches the gifts and, only when there is at least one gift, parses
 * the tasks; its update() then builds both adapters and shows the scroll view. onResume reloads
 * userInfo from shared preferences, and every click handler checks it to choose between the login
 * screen and the exchange, history or bind screens. mGiftData is indexed by pager position and is
 * shared by the pager adapter, the page listener and the click handlers.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.PhoneBindActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RegisterActivity;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.GiftPagerAdapter;
import com.talraro.huixue.adapter.TaskAdapter;
import com.talraro.huixue.base.BaseDetailActivity;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.TaskEntity;
import com.talraro.huixue.util.AssetsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.GoldView;
import com.talraro.huixue.view.MyListView;
import com.talraro.huixue.view.ScrollViewExtend2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeIntegralActivity extends BaseDetailActivity implements
		View.OnClickListener {

	private GiftPagerAdapter giftAdapter = null;
	private TaskAdapter taskAdapter = null;

	private List<Map<String, String>> mGiftData = null;
	/**
	 * Tasks keyed by taskId. It stays null until a gift load succeeds, and a repeated taskId in
	 * the file keeps only its last entry, because put replaces the earlier one.
	 */
	private Map<Integer, TaskEntity> mData = null;

	private Activity mContext;
	private TextView text_menu_title;
	private ImageView image_menu_right;

	private ScrollViewExtend2 scroll;
	private RelativeLayout rl_container;
	private ViewPager viewpager;
	private TextView txt_area_name;
	private TextView txt_change;

	private MyListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_makeintegral);

		mContext = this;

		initView();
		initData();
		// Registers this screen with the application instance after setup.
		RelicApplication.getInstance().addActivity(MakeIntegralActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read again on every resume, so a login or logout made on another screen changes the
		// title and the click behaviour here. The task list is refreshed only once update() has
		// created its adapter.
		userInfo = SharedPreferencesUtils.getUserInfo(mContext);
		if (userInfo != null) {
			if (taskAdapter != null) {
				taskAdapter.refreshData();
			}
			text_menu_title.setText(String.format(
					getString(R.string.my_integral), userInfo.getGold()));
		} else {
			text_menu_title.setText(R.string.my_integral_empty);
		}

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// finish() and the slide-out animation come before super.onBackPressed(), so the
		// right-push transition is set for this close.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	public static void startAction(Activity activity) {
		IntentUtil.start_activity_Left(activity, MakeIntegralActivity.class);
	}

	private void initView() {
		goldView = (GoldView) findViewById(R.id.goldview);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		image_menu_right = (ImageView) findViewById(R.id.image_menu_right);

		scroll = (ScrollViewExtend2) findViewById(R.id.scroll);
		rl_container = (RelativeLayout) findViewById(R.id.rl_container);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		txt_area_name = (TextView) findViewById(R.id.txt_area_name);
		txt_change = (TextView) findViewById(R.id.txt_change);
		listview = (MyListView) findViewById(R.id.listview);

		findViewById(R.id.image_menu_back).setOnClickListener(this);
		image_menu_right.setOnClickListener(this);
		txt_change.setOnClickListener(this);
		listview.setOnItemClickListener(listItemClick);

		// Keeps three pages on each side of the current one attached. The page margin from
		// R.dimen.pager_gift spaces them apart.
		viewpager.setOffscreenPageLimit(3);
		viewpager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.pager_gift));
		viewpager.setOnPageChangeListener(viewpagerChangeListener);
		// Forward touches on the container to the pager so the side pages can be swiped too
		rl_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewpager.dispatchTouchEvent(event);
			}
		});
	}

	private void initData() {
		loadGiftDataTask();
		// Starts the scroll view at the top when the screen opens. update() repeats this after it
		// fills the page.
		scroll.smoothScrollTo(0, 0);
	}

	private void loadTaskData() {
		mData = new HashMap<Integer, TaskEntity>();
		// Any parse failure is caught and only logged, leaving mData with the tasks read so far. A
		// missing "taskInfo" array makes array null, and the length() call then throws into the
		// same catch.
		String result = AssetsUtil.getString4File(mContext, "task.json");
		try {
			JSONObject object = new JSONObject(result);
			JSONArray array = object.optJSONArray("taskInfo");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				TaskEntity task = new TaskEntity();
				task.setTaskId(obj.optInt("taskId"));
				task.setTaskContent(obj.optString("taskContent"));
				task.setTaskAward(obj.optInt("taskAward"));
				task.setTaskAwardShow(obj.optString("taskAwardShow"));
				task.setTaskNum(obj.optInt("taskNum"));
				// Resolves the drawable by the name given in the JSON. An unknown name gives 0.
				int resId = getResources().getIdentifier(
						obj.optString("imgLeft"), "drawable",
						getPackageName());
				task.setImgLeft(resId);
				// A comma-separated list, so "a,b" becomes two entries. An empty string still
				// gives one empty entry.
				String[] imgs = obj.optString("imgPrompt")
						.split(",");
				task.setImgPrompt(imgs);
				task.setTaskPrompt(obj.optString("taskPrompt"));
				task.setBtnText(obj.optString("btnText"));
				task.setOnly(obj.optBoolean("isOnly"));
				task.setEnable(obj.optBoolean("isEnable"));
				mData.put(task.getTaskId(), task);
			}

		} catch (Exception e) {
			LogUtil.error("loadTaskData", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_menu_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.image_menu_right:
			if (userInfo != null) {
				// Logged-in users get their exchange history, which is handed the whole gift list.
				// Everyone else is sent to login.
				MyExchangeHistoryActivity.startAction(mContext, mGiftData);
			} else {
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
			}
			break;
		case R.id.txt_change:
			if (userInfo != null) {
				// Exchanges the gift on the page currently showing in the pager.
				ExchangeActivity.startAction(this,
						mGiftData.get(viewpager.getCurrentItem()));
			} else {
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
			}
			break;
		}
	}

	private ViewPager.OnPageChangeListener viewpagerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Redraws the container on every scroll step while the pager moves.
			if (rl_container != null) {
				rl_container.invalidate();
			}
		}

		@Override
		public void onPageSelected(int index) {
			// Builds the page counter from the zero-based index. For example, index 2 of 5 gifts
			// gives the prize_area text followed by " 3/5".
			txt_area_name.setText(new StringBuilder(getString(R.string.prize_area))
					.append(" ").append(index + 1).append("/")
					.append(mGiftData.size()).toString());
			// Logged-out users keep the login prompt that update() set. The button shows a price
			// only when someone is logged in.
			if (userInfo != null) {
				txt_change.setText(getString(R.string.integral_exchange, mGiftData.get(index)
						.get("price")));
			}
		}
	};

	private void loadGiftDataTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			// Each listener instance keeps its own result. get() overwrites it before update()
			// reads it, and the starting 0 matches none of the handled cases unless a
			// HandlerMessage constant equals 0.
			private int resultCode = 0;

			@Override
			public void update() {
				switch (resultCode) {
				// update() acts only on the resultCode left by get(). A null gift list shows the
				// no-network toast, an empty one (Data_empty) falls to default and changes nothing, and
				// any other list fills the page.
				case HandlerMessage.Data_load_error:
					ToastUtil.showToast(mContext, R.string.loading_no_network);
					break;
				case HandlerMessage.Data_load_ok:
					// Sets the counter for the first page directly, in the same format
					// onPageSelected uses.
					txt_area_name.setText(new StringBuilder(
							getString(R.string.prize_area)).append(" 1/")
							.append(mGiftData.size()).toString());
					if (userInfo == null) {
						txt_change.setText(R.string.now_login_exchange);
					} else {
						txt_change.setText(getString(R.string.integral_exchange, mGiftData.get(
								0).get("price")));
					}
					// A click on a gift page follows the same login-or-exchange rule as
					// txt_change.
					giftAdapter = new GiftPagerAdapter(mContext, mGiftData);
					viewpager.setAdapter(giftAdapter);
					giftAdapter
							.setPagerClickListener(new GiftPagerAdapter.PagerClickListener() {
								@Override
								public void onPageClick() {
									if (userInfo != null) {
										ExchangeActivity.startAction(
												MakeIntegralActivity.this,
												mGiftData.get(viewpager
														.getCurrentItem()));
									} else {
										IntentUtil
												.start_activity_Left(mContext,
														LoginActivity.class);
									}
								}
							});

					// mData was filled by loadTaskData() inside get() before Data_load_ok was set,
					// so the task adapter gets the parsed tasks.
					taskAdapter = new TaskAdapter(mContext, mData);
					listview.setAdapter(taskAdapter);

					// Reveals the content and returns to the top once both adapters are in place.
					scroll.setVisibility(View.VISIBLE);
					scroll.smoothScrollTo(0, 0);
					break;
				default:
					break;
				}
			}

			@Override
			public void get() {
				// A null result counts as a network error and an empty list as no data. Only a
				// non-empty list goes on to load the tasks.
				mGiftData = DataRequest.getGiftData();
				if (mGiftData == null) {
					resultCode = HandlerMessage.Data_load_error;
				} else if (mGiftData.size() == 0) {
					resultCode = HandlerMessage.Data_empty;
				} else {
					// Tasks are parsed only on this path, so the task list appears only when there
					// are gifts.
					loadTaskData();
					resultCode = HandlerMessage.Data_load_ok;
				}
			}
		});
		mAbTask.execute(item);
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Dispatches on the task's id, not on its row position, so rows can be reordered
			// without changing their actions. Ids outside 0 to 7 do nothing.
			switch (taskAdapter.getTaskId(position)) {
			case 0:
				Intent intent = new Intent(mContext, RegisterActivity.class);
				// Opens registration with request code 1 and a left-push transition.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 1:
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
				break;
			case 2:
				// The bind screen opens only for a logged-in user whose phone is not yet bound. An
				// already-bound user is sent to the login screen, just like a logged-out one.
				if (userInfo != null && !userInfo.isMobileBinding()) {
					PhoneBindActivity.startAction(mContext);
				} else {
					IntentUtil.start_activity_Left(mContext, LoginActivity.class);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Ids 3 to 7 all open the prompt screen with the TaskEntity at the clicked row.
				TaskPromptActivity.startAction(mContext,
						(TaskEntity) taskAdapter.getItem(position));
				break;
			}
		}
	};
}
