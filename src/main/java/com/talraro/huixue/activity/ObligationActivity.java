/*
 * Shows the signed-in user's unpaid orders in a pull-to-refresh list and loads them a page at a
 * time through getObligationTask. Its background get() fetches and parses one page, and its
 * update() merges that page into list on the UI thread. The shared fields curIndexPage and
 * totalCount drive paging, and the server's count is also written back into the stored user info
 * as the unpaid-order number. The right menu button toggles an edit mode in which one order can be
 * ticked and then deleted after a confirm dialog. The dialog and the adapter report back through
 * handler, which also handles a payment result and moves the user on to the purchased list when it
 * succeeds.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.OrderInfoAdapter;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.PromptDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.OrderInfoEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.Result;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 待付款订单
 */
public class ObligationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView image_menu_left;
	private ImageView image_menu_right;

	private TextView text_menu_title;
	private RelativeLayout layout_bottom;
	private Button btn_delete;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	private LoadingView loadingView;
	private OrderInfoAdapter adapter;
	/**
	 * The same list object is handed to the adapter; it is cleared, extended or trimmed in place
	 * and then pushed again with refreshData.
	 */
	private List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();

	private UserInfoEntity userInfo = null;
	/**
	 * Next page to request, counting from 1. A header refresh resets it to 1, and update()
	 * advances it only while fewer than totalCount orders are loaded.
	 */
	private int curIndexPage = 1;
	/**
	 * Server-reported number of unpaid orders from the "counts" field; compared with list.size()
	 * to decide whether more pages remain.
	 */
	private int totalCount = 0;

	/**
	 * True while edit mode is on: rows show delete checkboxes, layout_bottom is visible, and item
	 * taps tick a row instead of opening it.
	 */
	private boolean showAllFlag;
	/**
	 * Order chosen for deletion; set just before the confirm dialog opens and read later by both
	 * steps of deleteObligationTask.
	 */
	private OrderInfoEntity deleteOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obligation);

		// initView must run first, because initData starts the first load and that load's update()
		// uses the adapter and views created there.
		initView();
		initData();

		RelicApplication.getInstance().addActivity(this);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		image_menu_left = (ImageView) findViewById(R.id.image_menu_left);
		image_menu_left.setBackgroundResource(R.drawable.btn_menuback_selector);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		image_menu_right = (ImageView) findViewById(R.id.image_menu_right);
		image_menu_right.setBackgroundResource(R.drawable.btn_delete_selector);
		image_menu_right.setVisibility(View.VISIBLE);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		layout_bottom.setVisibility(View.GONE);
		btn_delete = (Button) findViewById(R.id.btn_delete);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(listRefresh);
		mAbPullToRefreshView.setOnFooterLoadListener(listLoad);
		mListView = (ListView) findViewById(R.id.listview_obligation);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		adapter = new OrderInfoAdapter(this, list, handler, OrderInfoAdapter.Obligation_Model);
		mListView.setAdapter(adapter);

		image_menu_left.setOnClickListener(this);
		image_menu_right.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		// The cached user info supplies the uid for requests and receives the updated unpaid-order
		// count.
		userInfo = SharedPreferencesUtils.getUserInfo(this);

		text_menu_title.setText("待付款");
		this.getObligationTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (showAllFlag) {
			OrderInfoAdapter.ViewHolder holder = (OrderInfoAdapter.ViewHolder) view.getTag();
			holder.checkbox_delete.toggle();

			// Only one row may be ticked at a time: every flag is cleared before the tapped row's
			// new state is applied, so the delete label never shows more than one.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setCheckedflag(false);
			}

			if (holder.checkbox_delete.isChecked()) {
				btn_delete.setText(Html
						.fromHtml("<font color=#cd1834>删除(1)</font>"));
				list.get(position).setCheckedflag(true);
			} else {
				btn_delete.setText(Html.fromHtml("<font color=#8d8d8d>删除</font>"));
				list.get(position).setCheckedflag(false);
			}

			adapter.refreshData(list);
		} else {
			// Outside edit mode only course orders open a screen, and other order types are
			// ignored. The VideoEntity carries just the course id and picture for
			// VideoDetailActivity.
			OrderInfoEntity orderInfo = list.get(position);
			if (orderInfo.getOrderType().equals("course")) {
				VideoEntity video = new VideoEntity();
				video.setId(String.valueOf(orderInfo.getCourseId()));
				video.setSmallpic(orderInfo.getCoursePic());

				Intent intent = new Intent();
				intent.putExtra("video", video);
				IntentUtil.start_activity_Left(this, VideoDetailActivity.class,
						intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == image_menu_left) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		if (v == image_menu_right) {
			// The delete label resets to its grey, zero-count form in both directions, and
			// setModel switches the adapter between plain rows and checkbox rows over the same
			// list.
			btn_delete.setText(Html.fromHtml("<font color=#8d8d8d>删除</font>"));
			if (!showAllFlag) {
				adapter.setModel(OrderInfoAdapter.Obligation_Edit_Model, list);
				layout_bottom.setVisibility(View.VISIBLE);
				showAllFlag = true;
			} else {
				adapter.setModel(OrderInfoAdapter.Obligation_Model, list);
				layout_bottom.setVisibility(View.GONE);
				showAllFlag = false;
			}
		}

		if (v == btn_delete) {
			// Because of the one-tick rule in onItemClick, at most one entity is flagged, so at
			// most one dialog opens. The dialog is given handler, and a Dialog_Sure message there
			// starts the delete.
			for (OrderInfoEntity entity : list) {
				if (entity.isCheckedflag()) {
					deleteOrderInfo = entity;
					new PromptDialog(this, handler, "提示", "您确定是否删除该订单", "删除")
							.show();
				}
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// -2: 删除确认
			if (msg.what == HandlerMessage.Dialog_Sure) {
				deleteObligationTask();
			} else if (msg.what == 1) {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// "9000" 代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					LogUtil.error("PaymentActivity", "支付成功");

					// One order has just been paid, so the stored unpaid count drops by one before
					// the screen switches to the purchased-orders list.
					userInfo.setObligationNum(userInfo.getObligationNum() - 1);
					SharedPreferencesUtils.saveUserInfo(
							getApplicationContext(), userInfo);

					// 支付成功
					IntentUtil.start_activity_Left(ObligationActivity.this,
							HaveBuyActivity.class);
					ObligationActivity.this.finish();
				} else {
					// "8000" 代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.showToast(ObligationActivity.this, "支付结果确认中");
					} else {
						// 其他值视为支付失败
						LogUtil.error("PaymentActivity", "支付失败");
						ToastUtil.showToast(ObligationActivity.this, "支付失败");

					}
				}
			}
		}
	};

	private AbPullToRefreshView.OnHeaderRefreshListener listRefresh = new AbPullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			// A pull from the top restarts at page 1, so update() replaces the list instead of
			// appending. Without a network the header spinner must be stopped here, since no task
			// runs to finish it.
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				curIndexPage = 1;
				getObligationTask();
			} else {
				ToastUtil.showToast(getApplicationContext(),
						R.string.loading_no_network);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}

	};

	private AbPullToRefreshView.OnFooterLoadListener listLoad = new AbPullToRefreshView.OnFooterLoadListener() {

		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			// Requests curIndexPage, which update() already advanced past the last loaded page.
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				getObligationTask();
			} else {
				ToastUtil.showToast(getApplicationContext(),
						R.string.loading_no_network);
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	};

	private void getObligationTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int resultCode = 0;
			private List<OrderInfoEntity> page;

			@Override
			public void get() {
				try {
					// Runs on the background thread; any exception, including unparsable JSON,
					// ends in Data_load_error.
					String result = DataRequest.getOrderInfo(
							userInfo.getUid(), 0, curIndexPage);
					if (StringUtil.isBlank(result)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject object = new JSONObject(result);
						// optInt yields 0 when "counts" is missing, and that is then handled as an
						// empty result.
						totalCount = object.optInt("counts");
						userInfo.setObligationNum(totalCount);
						SharedPreferencesUtils.saveUserInfo(
								getApplicationContext(), userInfo);

						if (totalCount == 0) {
							resultCode = HandlerMessage.Data_empty;
						} else {
							// Parsed apart: the shown list changes only on the UI thread, in update().
							page = JsonToEntity.jsonToObligationEntityList(
									object, new ArrayList<OrderInfoEntity>());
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
					// Both pull indicators are stopped on every outcome, since this one task
					// serves the first load, header refresh and footer load alike.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();

					if (resultCode == HandlerMessage.Data_load_ok) {
						loadingView.setVisibility(View.GONE);
						// Page 1 means a fresh load or a refresh, so the old rows are dropped
						// before the new ones are added.
						if (curIndexPage == 1) {
							list.clear();
						}
						list.addAll(page);
						adapter.refreshData(list);
						// Example: if counts is 25 and each page yields 10, after page 1 the size
						// is 10 < 25, so curIndexPage becomes 2. After page 3 the size is 25,
						// load-more is turned off and curIndexPage stays 3.
						if (list.size() >= totalCount) {
							mAbPullToRefreshView.setLoadMoreEnable(false);// 取消加载更多
						} else {
							curIndexPage++;
							mAbPullToRefreshView.setLoadMoreEnable(true);// 允许加载更多
						}
					} else if (resultCode == HandlerMessage.Data_empty) {
						loadingView.setLoadingEmptyWithErrorImage(R.string.loading_order_empty);
					} else if (resultCode == HandlerMessage.Data_load_error) {
						loadingView.setLoadingError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		mAbTask.execute(item);
	}

	private void deleteObligationTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Stays null if the request throws, and update() reports that the same way as a blank
			// reply.
			private String result = null;

			@Override
			public void get() {
				try {
					result = DataRequest
							.deleteOrderInfo(deleteOrderInfo.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				try {
					if (StringUtil.isBlank(result)) {
						HttpCommon.showMessage(getApplicationContext(),
								R.string.loading_no_network);
					} else {
						JSONObject obj = new JSONObject(result);
						int ret = obj.optInt("ret");
						// ret 0 means the server deleted the order; otherwise the server's msg
						// text is shown and the list is left as it is.
						if (ret == 0) {
							HttpCommon.showMessage(getApplicationContext(),
									"删除成功");

							// Removes the object that was flagged, then lowers the stored unpaid
							// count to match.
							list.remove(deleteOrderInfo);
							adapter.refreshData(list);
							userInfo.setObligationNum(userInfo
									.getObligationNum() - 1);
							SharedPreferencesUtils.saveUserInfo(
									getApplicationContext(), userInfo);

						} else {
							HttpCommon.showMessage(getApplicationContext(),
									obj.optString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		mAbTask.execute(item);
	}

}
