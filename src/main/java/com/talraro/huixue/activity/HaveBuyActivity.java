/*
 * Shows the signed-in user's purchased orders in a pull-to-refresh list that is filled page by
 * page from the server. getHaveBuyTask runs a task whose get() fetches page curIndexPage, reads
 * the total count and saves it into the stored user info. Its update() then merges that page into
 * the list shared with the adapter, switches the loading view, and either turns load-more off or
 * advances curIndexPage. A pull-down restarts at page 1, a footer load asks for whatever page the
 * last update left, and tapping a course order opens its video detail screen.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.OrderInfoAdapter;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.OrderInfoEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已购买
 * 
 */
public class HaveBuyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView image_menu_back;
	private TextView text_menu_title;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	private LoadingView loadingView;

	private OrderInfoAdapter adapter;
	/**
	 * The same instance is handed to the adapter in initView, so update() changes it in place with
	 * clear and addAll and then calls refreshData.
	 */
	private List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();
	private UserInfoEntity userInfo;

	/**
	 * Next page to request: it starts at 1, moves up by one after each loaded page that still
	 * leaves orders unfetched, and goes back to 1 on a header refresh.
	 */
	private int curIndexPage = 1;
	/**
	 * Server total from the "counts" field; update() compares the list size with it to decide
	 * whether more pages remain.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havebuy);
		// initView must run first, because initData sets the title on a view it finds and the
		// first load fills the adapter it creates.
		initView();
		initData();
		RelicApplication.getInstance().addActivity(HaveBuyActivity.this);
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(listRefresh);
		mAbPullToRefreshView.setOnFooterLoadListener(listLoad);

		mListView = (ListView) findViewById(R.id.listview_havebuy);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		adapter = new OrderInfoAdapter(HaveBuyActivity.this, list, null, OrderInfoAdapter.HaveBuy_Model);
		mListView.setAdapter(adapter);

		image_menu_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		// The first load needs this user; if it is null, getUid() throws inside get(), which is
		// caught as Data_load_error, so the error view shows.
		userInfo = SharedPreferencesUtils.getUserInfo(getApplicationContext());
		text_menu_title.setText("已购买");
		getHaveBuyTask();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as an index into list, the same list the adapter displays.
		OrderInfoEntity entity = list.get(position);
		// Only orders of type "course" respond to a tap; any other type does nothing.
		if (entity.getOrderType().equals("course")) {
			// The detail screen gets a VideoEntity with just the course id, as a string, and its
			// small picture set.
			VideoEntity video = new VideoEntity();
			video.setId(String.valueOf(entity.getCourseId()));
			video.setSmallpic(entity.getCoursePic());
			Intent intent = new Intent();
			intent.putExtra("video", video);
			IntentUtil.start_activity_Left(HaveBuyActivity.this, VideoDetailActivity.class, intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
		}
	}

	private AbPullToRefreshView.OnHeaderRefreshListener listRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				// A pull-down refresh restarts at page 1; update() empties the list when page 1
				// arrives, so the first page is not added on top of old rows.
				curIndexPage = 1;
				getHaveBuyTask();
			} else {
				ToastUtil.showToast(getApplicationContext(), R.string.loading_no_network);
				// No task starts on this path, so the header spinner has to be stopped here.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}
	};

	private AbPullToRefreshView.OnFooterLoadListener listLoad = new AbPullToRefreshView.OnFooterLoadListener() {
		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				// curIndexPage is left unchanged because update() already moved it to the next
				// unfetched page.
				getHaveBuyTask();
			} else {
				ToastUtil.showToast(getApplicationContext(), R.string.loading_no_network);
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	};

	/***************** 网络 **********************/

	private void getHaveBuyTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Set in get() and read in update(). Data_load_error means a blank response and shows
			// the error view, as does an exception. Data_empty means zero orders and shows the
			// empty view. Data_load_ok means rows were parsed.
			private int resultCode = 0;
			private List<OrderInfoEntity> page;

			@Override
			public void get() {
				try {
					String data = DataRequest.getOrderInfo(userInfo.getUid(), 1, curIndexPage);
					if (StringUtil.isBlank(data)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject jsonObject = new JSONObject(data);
						// optInt yields 0 when "counts" is missing, so such a response takes the
						// Data_empty branch.
						totalCount = jsonObject.optInt("counts");
						// The count is saved on every parsed response, zero included, so the
						// stored user info tracks the latest total.
						userInfo.setHavebuyNum(totalCount);
						SharedPreferencesUtils.saveUserInfo(getApplicationContext(), userInfo);
						if (totalCount == 0) {
							resultCode = HandlerMessage.Data_empty;
						} else {
							// Parsed apart: the shown list changes only on the UI thread, in update().
							page = JsonToEntity.jsonToObligationEntityList(jsonObject, new ArrayList<OrderInfoEntity>());
							resultCode = HandlerMessage.Data_load_ok;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultCode = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				try {
					// Both indicators are stopped whatever gesture started the load and whatever
					// the result, so no spinner stays on after a failure.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					if (resultCode == HandlerMessage.Data_load_ok) {
						loadingView.setVisibility(View.GONE);
						if (curIndexPage == 1) {
							list.clear();
						}
						list.addAll(page);
						adapter.refreshData(list);
						// With 20 of 20 orders loaded (or more, if the total shrank), load-more is
						// turned off. With 10 of 25 loaded, the page advances and load-more stays on.
						if (list.size() >= totalCount) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							curIndexPage++;
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
					} else if (resultCode == HandlerMessage.Data_empty) {
						// This branch and the error branch leave list and the adapter untouched;
						// only the loading view changes.
						loadingView.setLoadingEmptyWithErrorImage(R.string.loading_order_empty);
					} else if (resultCode == HandlerMessage.Data_load_error) {
						loadingView.setLoadingError();
					}
				} catch (Exception e) {
					// Exceptions while updating views are only printed; the spinners were already
					// stopped above.
					e.printStackTrace();
				}
			}
		});
		// Each call builds a new task and listener, so resultCode and page belong to this request
		// alone.
		mAbTask.execute(item);
	}

}
