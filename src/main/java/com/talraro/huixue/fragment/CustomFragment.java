/*
 * Hosts two pull-to-refresh lists in a ViewPager linked to a radio group. Each CustomPage owns its
 * view, rows and paging state and is its own list's adapter. The fragment receives every pull
 * gesture and passes it to the page whose pullView sent it. A page fetches pageSize rows per
 * request on an AbTask, replacing rows on refresh and appending them on load-more. The host
 * activity must implement CustomSlidingMenu.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.activity.CustomCourseActivity;
import com.talraro.huixue.activity.VideoDetailActivity;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.listener.MyPageChangeListener;
import com.talraro.huixue.model.CustomEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 定制: page 0 lists every custom request (DataRequest.getCustomList), page 1 the logged-in user's
 * own (DataRequest.getMyCustomList). Both pages inflate fragment_custom1.
 */
public class CustomFragment extends FragmentSupport implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Implemented by the host activity; the left menu icon calls it.
	 */
	public interface CustomSlidingMenu {
		void show();
	}

	private static final String TAG = "CustomFragment";
	private static final int pageSize = 10;

	private Activity activity;
	private CustomSlidingMenu showSlidingMenu;

	private ImageView image_menu_left;
	private TextView text_menu_title;
	private ImageView image_menu_right;
	private RadioGroup radiogroup_tab;
	private ViewPager viewpager_custom;

	/** Index 0 all requests, index 1 mine. */
	private CustomPage[] pages = new CustomPage[2];

	/**
	 * Stays true until the first onResume, which comes after onCreateView has already loaded, so
	 * that resume does not load a second time.
	 */
	private boolean firstResume = true;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		// A host that does not implement CustomSlidingMenu fails here at attach, and the message
		// names the activity.
		try {
			showSlidingMenu = (CustomSlidingMenu) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement CustomSlidingMenu");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_custom, null);
		image_menu_left = (ImageView) view.findViewById(R.id.image_menu_left);
		text_menu_title = (TextView) view.findViewById(R.id.text_menu_title);
		image_menu_right = (ImageView) view.findViewById(R.id.image_menu_right);
		radiogroup_tab = (RadioGroup) view.findViewById(R.id.radiogroup_tab);
		viewpager_custom = (ViewPager) view.findViewById(R.id.viewpager_custom);

		text_menu_title.setText("定制");
		image_menu_left.setOnClickListener(this);
		image_menu_right.setOnClickListener(this);

		// Pages are built before the adapter is set; instantiateItem returns each page's own view
		// as the key that isViewFromObject compares by identity.
		pages[0] = new CustomPage(inflater, false);
		pages[1] = new CustomPage(inflater, true);
		viewpager_custom.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position].view);
				return pages[position].view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewpager_custom.setOnPageChangeListener(new MyPageChangeListener(radiogroup_tab));
		// Page 0 and the first radio button are selected before the check listener is added, so
		// this initial check does not call onCheckedChanged.
		viewpager_custom.setCurrentItem(0);
		((RadioButton) radiogroup_tab.getChildAt(0)).setChecked(true);
		radiogroup_tab.setOnCheckedChangeListener(this);

		loadTaskData();
		return view;
	}

	/** Reloads both lists from their first page. */
	@Override
	public void loadTaskData() {
		for (CustomPage page : pages) {
			page.refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Later resumes reload both lists: a request published or a login made meanwhile shows.
		if (!firstResume) {
			loadTaskData();
		}
		firstResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The position of the checked button among the group's children is the pager page to show.
		for (int i = 0; i < radiogroup_tab.getChildCount(); i++) {
			if (radiogroup_tab.getChildAt(i).getId() == checkedId) {
				viewpager_custom.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_left) {
			showSlidingMenu.show();
		} else if (v == image_menu_right) {
			IntentUtil.start_activity_Left(activity, CustomCourseActivity.class);
		}
	}

	/**
	 * Both pages register this fragment, so the sender is compared with page 0's pullView, and any
	 * other view is treated as page 1.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		(view == pages[0].pullView ? pages[0] : pages[1]).refresh();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		CustomPage page = view == pages[0].pullView ? pages[0] : pages[1];
		// Without a network no load runs to finish the footer, so its spinner is stopped here.
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			page.loadListData(false);
		} else {
			ToastUtil.showToast(activity, R.string.no_network);
			view.onFooterLoadFinish();
		}
	}

	/**
	 * One page and the adapter of its list: its rows and the total the server reports.
	 */
	private class CustomPage extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
		/**
		 * Selects the user's own list: its request, its JSON converter and its row layout.
		 */
		private final boolean mine;
		private final View view;
		private final AbPullToRefreshView pullView;
		private final ListView listView;
		private final LoadingView loadingView;
		private List<CustomEntity> mData = new ArrayList<CustomEntity>();
		/**
		 * The row total the server reports; update compares it with mData.size() to decide whether
		 * load-more stays on.
		 */
		private int totalCount = 0;
		/**
		 * True while this page's request runs; refresh then only stops the pull animation instead
		 * of starting another load.
		 */
		private boolean isLoad = false;

		CustomPage(LayoutInflater inflater, boolean mine) {
			this.mine = mine;
			view = inflater.inflate(R.layout.fragment_custom1, null);
			pullView = (AbPullToRefreshView) view.findViewById(R.id.pullRefreshView);
			listView = (ListView) view.findViewById(R.id.listview_customnew);
			loadingView = (LoadingView) view.findViewById(R.id.loadingView);
			pullView.setOnHeaderRefreshListener(CustomFragment.this);
			pullView.setOnFooterLoadListener(CustomFragment.this);
			// Load-more starts off; update turns it on only when fewer rows than totalCount are
			// shown.
			pullView.setLoadMoreEnable(false);
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			loadingView.setOnClickListener(this);
		}

		void refresh() {
			// Checked in order: a logged-out user on the mine page, then no network, then a load
			// already running, otherwise a fetch from offset 0. Every branch that does not load
			// stops the header spinner itself.
			if (mine && SharedPreferencesUtils.getUserInfo(activity) == null) {
				mData.clear();
				notifyDataSetChanged();
				loadingView.setVisibility(true);
				loadingView.setLoadingError(getString(R.string.please_login));
				pullView.onHeaderRefreshFinish();
			} else if (!NetWorkHelper.isNetworkAvailable(activity)) {
				loadingView.setVisibility(true);
				loadingView.setLoadingNoNetwork();
				pullView.onHeaderRefreshFinish();
			} else if (!isLoad) {
				loadListData(true);
			} else {
				pullView.onHeaderRefreshFinish();
			}
		}

		@Override
		public void onClick(View v) {
			// The loading view: logged out on the "mine" page it opens the login, otherwise a tap
			// after an error loads again.
			if (mine && SharedPreferencesUtils.getUserInfo(activity) == null) {
				IntentUtil.start_activity_Left(activity, LoginActivity.class);
			} else if (loadingView.getClickIsLoadData()) {
				loadingView.setLoading();
				refresh();
			}
		}

		void loadListData(final boolean isRefresh) {
			final UserInfoEntity user = SharedPreferencesUtils.getUserInfo(activity);
			// The offset of the page: 0 on a refresh, else the rows already shown.
			final int start = isRefresh ? 0 : mData.size();
			// Example: with 20 rows shown, a load-more sends start 20 and asks for up to 10 rows,
			// while a refresh sends start 0.
			AbTask mAbTask = new AbTask();
			AbTaskItem item = new AbTaskItem();
			item.setListener(new AbTaskListener() {
				private String resultMsg = null;
				private List<CustomEntity> list = null;

				@Override
				public void get() {
					try {
						String result = mine ? DataRequest.getMyCustomList(user == null ? null : user.getUid(), start, pageSize)
								: DataRequest.getCustomList(start, pageSize);
						// Any failure leaves list null and sets resultMsg: a blank reply or an
						// exception gives loading_error, and a nonzero ret gives the server's msg.
						if (StringUtil.isBlank(result)) {
							resultMsg = getString(R.string.loading_error);
						} else {
							JSONObject object = new JSONObject(result);
							if (object.optInt("ret") == 0) {
								// Replaced on every successful reply, so a changed server total
								// applies from the next load on.
								totalCount = object.optInt("count");
								list = mine ? JsonToEntity.jsonToCustomEntityList(object) : JsonToEntity.jsonToCustomList(object);
							} else {
								resultMsg = object.optString("msg");
							}
						}
					} catch (Exception e) {
						LogUtil.error(TAG, e.getMessage());
						resultMsg = getString(R.string.loading_error);
					}
				}

				@Override
				public void update() {
					// Switched off first so that an error or an empty list leaves load-more off.
					pullView.setLoadMoreEnable(false);
					if (list != null) {
						if (isRefresh) {
							mData.clear();
						}
						mData.addAll(list);
						notifyDataSetChanged();
						if (mData.isEmpty()) {
							loadingView.setVisibility(true);
							loadingView.setLoadingEmpty(R.string.custom_prompt);
						} else {
							loadingView.setVisibility(false);
							// Example: with 20 of 25 rows shown, load-more stays on; once the last
							// 5 arrive, 25 of 25 turns it off.
							pullView.setLoadMoreEnable(mData.size() < totalCount);
						}
					} else {
						loadingView.setVisibility(true);
						loadingView.setLoadingError(resultMsg);
					}
					// Both spinners are stopped, since either a pull or a load-more may have
					// started this load.
					pullView.onHeaderRefreshFinish();
					pullView.onFooterLoadFinish();
					isLoad = false;
				}
			});
			mAbTask.execute(item);
			isLoad = true;
		}

		/** A produced request (status 1) opens its video. */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			CustomEntity ce = mData.get(position);
			// A tap on a row with any other status, or with no course id, does nothing.
			if ("1".equals(ce.getStatus()) && !StringUtil.isBlank(ce.getCourseid())) {
				VideoEntity video = new VideoEntity();
				video.setId(ce.getCourseid());
				video.setTitle(ce.getTitle());
				Intent intent = new Intent();
				intent.putExtra("video", video);
				IntentUtil.start_activity_Left(activity, VideoDetailActivity.class, intent);
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so each field is set on every call, and on the mine page the upload
			// time is cleared for unproduced rows; a reused row keeps no old text.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(mine ? R.layout.listitem_customed : R.layout.listitem_custom, null);
			}
			CustomEntity ce = mData.get(position);
			// Status "1" means produced: the end text then invites watching; otherwise it shows
			// the days left, with a negative count shown as 0.
			boolean produced = "1".equals(ce.getStatus());
			ImageLoader.getInstance().displayImage(ce.getBig_avatar(), (ImageView) convertView.findViewById(R.id.img_personhead),
					DisplayImageOptionsUtil.getHeadOptions());
			((TextView) convertView.findViewById(R.id.text_nickname)).setText(ce.getNickname());
			((TextView) convertView.findViewById(R.id.text_coursename)).setText(ce.getTitle());
			((TextView) convertView.findViewById(R.id.text_custombg)).setText(ce.getRemark());
			((TextView) convertView.findViewById(R.id.text_customtime)).setText(StringUtil.TimeLongToString(parseLong(ce.getDateline())));
			((TextView) convertView.findViewById(R.id.text_popNums)).setText(ce.getJoincount() + "人参与");
			((TextView) convertView.findViewById(R.id.text_endtime)).setText(produced ? "已上线，点击观看"
					: "剩余" + Math.max(0, ce.getEndDays()) + "天");
			if (mine) {
				((TextView) convertView.findViewById(R.id.text_status)).setText(produced ? "已制作" : "征集中");
				((TextView) convertView.findViewById(R.id.text_uploadtime)).setText(produced
						? "上线时间：" + StringUtil.TimeLongToString(parseLong(ce.getUploadtime())) : "");
			}
			return convertView;
		}
	}

	/**
	 * Returns 0 for null or non-numeric text, because Long.parseLong throws NumberFormatException
	 * for both.
	 */
	private static long parseLong(String seconds) {
		try {
			return Long.parseLong(seconds);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
