/*
 * Shows a video course's list of periods, plays the tapped period, and lets the user choose
 * periods to cache for download. onCreateView and setData each post message 0 to handler, and the
 * list is built only once both the inflated view and the course exist. The period list is then
 * fetched in the background, bound to a DirectoryAdapter, and its first entry is reported to the
 * host activity. Caching runs as a chain: showCacheLayout switches to selection mode, the confirm
 * button checks login, phone binding, storage and network, a permission-check task and a
 * coin-deduction task follow, and myHandler finally queues the selected periods through
 * DownloadDao and starts DownloadService. LIST_MODEL is shared state that item clicks, the close
 * button and onBackPressed all read.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.PhoneBindActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.adapter.DirectoryAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.dialog.PromptDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.PeriodEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.play.MediaUtil;
import com.talraro.huixue.service.DownloadService;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.GoldView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情-课程目录
 * 
 */
public class VideoDirectoryFragment extends FragmentSupport {

	private static final String TAG = "VideoDirectoryFragment";

	private Activity mActivity = null;

	/**
	 * 适配器
	 */
	private DirectoryAdapter directoryAdapter = null;

	/**
	 * 数据更改监听器，当数据加载完成时通知更新Activity的数据
	 */
	private onDataChangeListener mDataChangeListener = null;

	/**
	 * 视频课程信息
	 */
	private VideoEntity videoEntity;

	/**
	 * 课程名
	 */
	private String course_name = null;
	/**
	 * 课程id
	 */
	private String course_id = null;

	/**
	 * 小图
	 */
	private String course_pic = null;

	/**
	 * 视频课程期集
	 */
	private List<PeriodEntity> mPeriodData = null;

	/**
	 * 布局视图
	 */
	private View view;
	/**
	 * view初始化标志
	 */
	private boolean initViewFlag;

	/**
	 * 数据加载中标志
	 */
	private boolean isloading;

	/**
	 * 查看往期测验标志
	 */
	private boolean isShowTestFlag = false;


	/**
	 * 缓存提示，遮罩层
	 */
	private RelativeLayout rl_cache_prompt;

	/**
	 * 列表模式(播放和缓存)
	 */
	private int LIST_MODEL = DirectoryAdapter.list_play;
	/**
	 * 操作布局
	 */
	private LinearLayout ll_oper;
	/**
	 * 关闭按钮
	 */
	private ImageView img_close;
	/**
	 * 全选按钮
	 */
	private boolean isAllSelection = false;
	private Button btn_all_selection;

	/**
	 * 确定缓存按钮
	 */
	private Button btn_definite_cache;

	/**
	 * 列表
	 */
	private ListView listview_directory;


	/**
	 * 学币dialog
	 */
	private GoldView goldview;


	/**
	 * The host activity must implement this, since onAttach casts the activity to it. It receives
	 * the first period once loading succeeds, and each period tapped in play mode together with
	 * its list position.
	 */
	public interface onDataChangeListener {
		/**
		 * 数据加载完成
		 */
		public void onLoadDataComplete(PeriodEntity periodEntity);

		/**
		 * 点击播放视频列表项
		 */
		public void onPlayVideo(PeriodEntity periodEntity, int position);
	}


	/**
	 * 初始化Handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both onCreateView and setData post this message, so whichever runs second passes the
			// check. While a fetch is in flight, isloading stops another message from starting a
			// second fetch. A later onCreateView, once loading has finished, passes again and
			// rebinds the widgets and fetches again.
			if (msg.what == 0 && videoEntity != null && initViewFlag && !isloading) {
				// The widgets must be bound before getVideoPeriodTask runs, because its update
				// step sets the adapter on listview_directory.
				initView(view);

				// 设置课程ID
				course_id = videoEntity.getId();
				/**
				 * 保存必要的参数
				 */
				course_name = videoEntity.getTitle();
				course_pic = videoEntity.getSmallpic();
				// course_id, course_name and course_pic are kept here so the success branch of
				// myHandler can build the saved course record without going back to videoEntity.
				getVideoPeriodTask(course_id);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		try {
			// If the cast fails, a new ClassCastException naming the activity replaces the
			// original, so attaching to an activity without the interface fails right away.
			mDataChangeListener = (onDataChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onDataChangeListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root is not attached here and the host
		// container adds it.
		view = inflater.inflate(R.layout.fragment_video_directory, null);
		initViewFlag = true;
		// The message is posted rather than handled directly, so the check in handler runs after
		// onCreateView has returned.
		handler.sendEmptyMessage(0);
		return view;
	}

	public void setData(VideoEntity video) {
		// Only the first non-null course is kept, and later calls are ignored, so the fragment
		// never switches to another course. A null argument does nothing.
		if (videoEntity == null && video != null) {
			this.videoEntity = video;
			handler.sendEmptyMessage(0);
		}
	}

	private void initView(View view) {

		goldview = (GoldView) view
				.findViewById(R.id.goldview);
		rl_cache_prompt=(RelativeLayout) view.findViewById(R.id.rl_cache_prompt);
		ll_oper=(LinearLayout) view.findViewById(R.id.ll_oper);
		img_close=(ImageView) view.findViewById(R.id.img_close);
		btn_all_selection=(Button) view.findViewById(R.id.btn_all_selection);
		btn_definite_cache=(Button) view.findViewById(R.id.btn_definite_cache);
		listview_directory = (ListView) view
				.findViewById(R.id.listview_directory);


		img_close.setOnClickListener(viewOnClickListener);
		btn_all_selection.setOnClickListener(viewOnClickListener);
		btn_definite_cache.setOnClickListener(viewOnClickListener);
		listview_directory.setOnItemClickListener(listViewItemClick);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// userInfo is read again on every resume, so after returning from the login or
		// phone-binding screens, btnDefiniteCacheClick sees the updated user.
		super.onResume();

		/**
		 * 更新用户信息
		 */
		userInfo = SharedPreferencesUtils.getUserInfo(mActivity);
		MobclickAgent.onPageStart("VideoDirectoryFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoDirectoryFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 调用接口获取视频课程期集列表
	 * 
	 * @param course_id
	 */
	private void getVideoPeriodTask(final String course_id) {
		// get() fetches the list and classifies it into result_code, and update() acts on that
		// code. isloading is raised once the task is handed to execute and cleared at the start of
		// update(), which is what the guard in handler checks.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int result_code;

			@Override
			public void get() {
				try {
					// The fetched list replaces the shared mPeriodData field directly. The
					// adapter, the click handlers and the caching code all work on this same list
					// object.
					mPeriodData = DataRequest.getVideoPeriodList(course_id);
					if (mPeriodData == null) {
						// A null list or a failed request gives Data_load_error and update() asks
						// again with no limit. An empty list gives Data_empty, which shows nothing.
						result_code = HandlerMessage.Data_load_error;
					} else if (mPeriodData.size() == 0) {
						result_code = HandlerMessage.Data_empty;
					} else {
						result_code = HandlerMessage.Data_load_ok;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result_code = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				isloading = false;
				switch (result_code) {
				case HandlerMessage.Data_load_error:
					// 获取失败，重新获取
					getVideoPeriodTask(course_id);
					break;
				case HandlerMessage.Data_load_ok:
					// isShowTestFlag is read only here. After the adapter exists, setShowTestFlag
					// sends changes straight to the adapter instead.
					directoryAdapter = new DirectoryAdapter(mActivity,
							mPeriodData, isShowTestFlag);
					listview_directory.setAdapter(directoryAdapter);
					// Data_load_ok is set only for a non-empty list, so the first period always
					// exists here.
					mDataChangeListener.onLoadDataComplete(mPeriodData.get(0));
					break;
				default:
					break;
				}
			}
		});
		mAbTask.execute(item);
		// The flag is raised after execute has been called. This sets it before any message posted
		// later can reach the check in handler.
		isloading = true;
	}



	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_close: // 关闭遮罩
				rl_cache_prompt.setVisibility(View.GONE);
				ll_oper.setVisibility(View.GONE);
				// Mode list_play is play and mode list_download is cache selection. Item clicks and
				// onBackPressed branch on this value.
				LIST_MODEL = DirectoryAdapter.list_play;
				directoryAdapter.setModel(LIST_MODEL);
				directoryAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_all_selection: // 全选
				// The first press selects every period with status 0 and changes the label to
				// cancel. The second press clears those periods again. Periods with any other
				// status keep their current selection.
				isAllSelection = !isAllSelection;
				btn_all_selection
						.setText(isAllSelection ? R.string.cancel_selection
								: R.string.all_selection);
				for (PeriodEntity pe : mPeriodData) {
					if (pe.getStatus() == 0) {
						pe.setSelection(isAllSelection);
					}
				}
				directoryAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_definite_cache: // 确定缓存
				btnDefiniteCacheClick();
				break;
			}
		}
	};

	/**
	 * Before the first successful load there is no adapter, so the call does nothing and the list
	 * stays in play mode.
	 */
	public void showCacheLayout() {
		if (directoryAdapter != null) {
			rl_cache_prompt.setVisibility(View.VISIBLE);
			ll_oper.setVisibility(View.VISIBLE);
			LIST_MODEL = DirectoryAdapter.list_download;
			directoryAdapter.setModel(LIST_MODEL);
			directoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * List item click Listener
	 */
	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int visiblePosition, long id) {

			// The row position is used directly as an index into mPeriodData, which is the same
			// list the adapter was built from.
			if (LIST_MODEL == DirectoryAdapter.list_play) { // 播放
				directoryAdapter.setSelection(visiblePosition);
				directoryAdapter.notifyDataSetChanged();
				PeriodEntity pe = mPeriodData.get(visiblePosition);
				if (mDataChangeListener != null) {
					mDataChangeListener.onPlayVideo(pe, visiblePosition);
				}

			} else if (LIST_MODEL == DirectoryAdapter.list_download) { // 缓存
				// Only periods with status 0 can be toggled. Queued periods, which have status
				// 100, ignore taps in cache mode.
				if (mPeriodData.get(visiblePosition).getStatus() == 0) {
					mPeriodData.get(visiblePosition).setSelection(
							!mPeriodData.get(visiblePosition).isSelection());
					directoryAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 遍历期集，获取其中被选中的视频 单点、多点下载 缓存按钮点击
	 */
	private void btnDefiniteCacheClick() {
		
		// The checks run in order, and the first one that fails stops the flow with either a
		// prompt dialog or a toast. The dialog buttons come back as messages to myHandler.
		if (userInfo == null) { // 判断是否登录
			new PromptDialog(mActivity, myHandler, R.string.prompt_title,
					R.string.download_prompt_login, R.string.now_login,
					HandlerMessage.Dialog_Sure_login).show();
			return;
		}

		if (!userInfo.isMobileBinding()) { // 判断是否手机绑定
			new PromptDialog(mActivity, myHandler, R.string.prompt_title,
					R.string.download_prompt_bind_phone, R.string.now_bind,
					HandlerMessage.Dialog_Sure_bind).show();
			return;
		}

		// 是否有被选中的视频，被选中数量
		int SelectionCount = 0;

		// 遍历被选中视频数目
		synchronized (mPeriodData) {
			for (PeriodEntity pe : mPeriodData) {
				if (pe.isSelection()) {
					SelectionCount++;
				}
			}
		}

		// If nothing is selected, the method returns without any message.
		if (SelectionCount == 0) {
			return;
		}

		if (!MediaUtil.isExistsSDCard()) {// 判断是否存在SD卡
			ToastUtil.showToast(mActivity, R.string.please_use_sd);
			return;
		}

		if (!NetWorkHelper.isNetworkAvailable(mActivity)) { // 判断网络是否可用
			ToastUtil.showToast(mActivity, R.string.no_network);
			return;
		}

		// Each selected period costs 5 coins, so 3 selected periods give 15. The value is kept in
		// a field because the prompt text, the deduction request and the success branch in
		// myHandler all read it later.
		deductIntegral = SelectionCount * 5; // 需要扣的学币
		// 存在视频缓存,判断当前的网络获取情况
		if (!NetWorkHelper.isWifiConnected(mActivity)) { // 判断wifi是否连接
			new PromptDialog(mActivity, myHandler, R.string.prompt_title,
					R.string.video_play_download_prompt, R.string.define,
					HandlerMessage.Dialog_nowifi_define_oper).show();
		} else { // 调用播放验证接口
			new checkPlayPurviewTask(userInfo.getUid(), videoEntity.getId())
					.execute();
		}
	}

	private UserInfoEntity userInfo = null;
	private int deductIntegral = 0;

	/**
	 * 播放验证和缓存提示
	 */
	private class checkPlayPurviewTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * msg holds the server's or the fallback error text and is set only on failure, for the
		 * toast in onPostExecute.
		 */
		private String msg = null;
		private String uid = null;
		private String courseId = null;

		private LoadDialog loadDialog = null;

		public checkPlayPurviewTask(String uid, String courseId) {
			this.uid = uid;
			this.courseId = courseId;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created before the request and dismissed at the start of
			// onPostExecute, whatever the result.
			loadDialog = new LoadDialog(mActivity,
					getString(R.string.oper_loading), R.id.main_videodetail);
		}

		@Override
		protected Integer doInBackground(String... params) {

			int result = HandlerMessage.Data_load_ok;
			String result_str = DataRequest.checkPlayPurview(uid, courseId,
					null);
			LogUtil.error("播放权限验证,下载用", result_str);
			try {
				JSONObject object = new JSONObject(result_str);
				// A ret of 1 and a ret of -301 both lead to the same deduction prompt. Any other
				// ret is a failure, and its msg text is shown as a toast.
				if (object.optInt("ret") == 1) {
					// 允许播放
					result = HandlerMessage.Data_load_ok;
				} else if (object.optInt("ret") == -301) {
					// 需要扣币购买
					result = HandlerMessage.Data_load_ok;
				} else {
					result = HandlerMessage.Data_load_fail;
					msg = object.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Both a malformed reply and any other exception give Data_load_error with the
				// same fixed retry text, so the toast branch always has a message to show.
				result = HandlerMessage.Data_load_error;
				msg = "操作异常，请重试";
			} catch (Exception e) {
				e.printStackTrace();
				result = HandlerMessage.Data_load_error;
				msg = "操作异常，请重试";
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			loadDialog.dismiss();
			if (result == HandlerMessage.Data_load_ok) {
				// The prompt shows deductIntegral in its text. For example, 2 selected periods
				// give a prompt asking to deduct 10 coins.
				new PromptDialog(mActivity, myHandler, getString(
						R.string.prompt_title), getString(
						R.string.download_prompt_deduct, deductIntegral),
						getString(R.string.define_download)).show();
			} else if (result == HandlerMessage.Data_load_fail) {
				ToastUtil.showToast(mActivity, msg);
			} else if (result == HandlerMessage.Data_load_error) {
				// 程序异常
				ToastUtil.showToast(mActivity, msg);
			}
		}
	}

	/**
	 * 
	 * 扣学币
	 */
	private class deductIntegralTask extends
			AsyncTask<Void, Integer, Integer> {

		private LoadDialog loadDialog = null;
		private String msg = null;

		@Override
		protected void onPreExecute() {
			loadDialog = new LoadDialog(mActivity,
					getString(R.string.oper_loading), R.id.main_videodetail);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = HandlerMessage.Data_load_ok;
			try {
				// The request sends the current user's uid and deductIntegral. It uses the same
				// amount that was shown in the prompt.
				String result_str = DataRequest.UserIntegralChange(
						userInfo.getUid(), 0,
						deductIntegral, "下载视频");
				LogUtil.error("下载扣惠币", result_str);
				JSONObject object = new JSONObject(result_str);
				// Only a ret of 1 counts as success. Any other ret carries a server msg that is
				// shown as a toast.
				if (object.optInt("ret") == 1) {
					// 成功
					result = HandlerMessage.Data_load_ok;
				} else {
					result = HandlerMessage.Data_load_fail;
					msg = object.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply maps to Data_load_error and a generic retry toast.
				result = HandlerMessage.Data_load_error;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			loadDialog.dismiss();
			switch (result) {
			case HandlerMessage.Data_load_ok:
				// A successful deduction is passed on as message 100, so the coin display, the
				// saving of periods and the service start all happen in myHandler on the handler's
				// thread.
				myHandler.sendEmptyMessage(100);
				break;
			case HandlerMessage.Data_load_fail:
				ToastUtil.showToast(mActivity, msg);
				break;
			case HandlerMessage.Data_load_error:
				ToastUtil.showToast(mActivity, R.string.oper_retry);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理Dialog的返回事件
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HandlerMessage.Dialog_Sure_login) { // 点击后去登录
				// 跳转登陆
				IntentUtil.start_activity_Left(mActivity, LoginActivity.class);

			} else if (msg.what == HandlerMessage.Dialog_Sure_bind) {
				// Dialog_Sure_login opens login, Dialog_Sure_bind opens phone binding,
				// Dialog_nowifi_define_oper confirms caching off Wi-Fi, Dialog_Sure starts the coin
				// deduction and 100 handles a successful deduction.
				PhoneBindActivity.startAction(mActivity);

			} else if (msg.what == HandlerMessage.Dialog_nowifi_define_oper) {
				// 确定缓存
				new checkPlayPurviewTask(userInfo.getUid(), videoEntity.getId())
						.execute();

			} else if (msg.what == HandlerMessage.Dialog_Sure) {
				// 确定下载，扣学币
				new deductIntegralTask().execute();

			} else if (msg.what == 100) { // 扣学币成功
				// The animation shows the deducted amount with a minus sign, for example -15 for
				// 15 coins. The stored gold balance is then changed by the same amount.
				goldview.start(
						String.format("-%d", deductIntegral), "扣币成功");
				SharedPreferencesUtils.changeUserGold(mActivity,
						0,deductIntegral);

				Map<String, String> map = new HashMap<String, String>();
				map.put("courseId", course_id);
				map.put("title", course_name);
				map.put("pic", course_pic);
				// total counts all periods of the course, not only the ones just selected. For
				// example, caching 2 of 12 periods saves a total of 12.
				map.put("total", String.valueOf(mPeriodData.size()));

				// 保存缓存信息
				DownloadDao.getInstance(mActivity).saveCourseData(map);
				// This loop uses the same lock as the counting loop in btnDefiniteCacheClick, so
				// the periods charged for are the ones queued, as long as selections don't change
				// in between.
				synchronized (mPeriodData) {
					for (PeriodEntity pe : mPeriodData) {
						if (pe.isSelection()) {
							// Status 100 marks a period as queued. Its selection is cleared, so the
							// next cache neither counts nor charges it again; select-all and item
							// taps only change periods with status 0.
							pe.setStatus(100);
							pe.setSelection(false);
							DownloadDao.getInstance(mActivity).savePeriodData(pe);
						}
					}
				}

				// 启动服务
				Intent intent = new Intent(mActivity, DownloadService.class);
				// The service is started only after the course record and every selected period
				// have been saved.
				mActivity.startService(intent);
				ToastUtil.showToast(mActivity, R.string.cache_prompt);
				// The click reuses the close branch, which hides the overlay, returns the list to
				// play mode and refreshes it.
				img_close.performClick();
			}
		}
	};

	/**
	 * 处理是否显示缓存界面
	 */
	public boolean onBackPressed() {
		// It returns true when the back press was used to leave cache mode. It returns false so
		// the host handles the back press normally otherwise.
		if (LIST_MODEL == DirectoryAdapter.list_download) {
			img_close.performClick();
			return true;
		}
		return false;
	}

	/**
	 * 设置数据改变监听器
	 * 
	 * @param listener
	 */
	public void setOnDataChangeListener(onDataChangeListener listener) {
		// This replaces the listener that onAttach took from the activity, and the new one
		// receives both callbacks from then on.
		mDataChangeListener = listener;
	}

	/**
	 * 中期测验标志
	 */
	public void setShowTestFlag(boolean isShow) {
		// Before the first load the flag is stored for the adapter's constructor. After that it
		// goes only to the adapter, and the field is not changed.
		if (directoryAdapter != null) {
			this.directoryAdapter.setShowTestFlag(isShow);
		} else {
			this.isShowTestFlag = isShow;
		}
	}
}
