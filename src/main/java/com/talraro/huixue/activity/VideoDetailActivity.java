/*
 * Shows one course video: it loads the course details in the background, fills three tabbed
 * fragments (intro, directory, comments), shows the price and purchase state, and plays a chosen
 * period through a DWMediaPlayer drawn on a SurfaceView. Playback begins at the big play button,
 * which runs login, phone-binding, network and Wi-Fi checks and then asks the server for play
 * permission; a -301 reply leads to a coin exchange before play. The directory fragment reports
 * the period to play through onLoadDataComplete and onPlayVideo, which set curPeriodEntity, and
 * the permission and exchange tasks read that field. A one-second timer posts to playerHandler to
 * move the seek bar, while myHandler receives dialog confirmations and player errors on the main
 * thread. Orientation changes swap layout params between the portrait layout and a fullscreen
 * landscape one.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.PhoneBindActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.MyFragmentPagerAdapter;
import com.talraro.huixue.base.BaseDetailActivity;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.db.WatchDao;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.dialog.OperPromptDialog;
import com.talraro.huixue.dialog.PromptDialog;
import com.talraro.huixue.fragment.VideoCommentFragment;
import com.talraro.huixue.fragment.VideoDirectoryFragment;
import com.talraro.huixue.fragment.VideoIntroFragment;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.listener.MyPageChangeListener;
import com.talraro.huixue.model.PeriodEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.play.ParamsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.GoldView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, surface, buffering, prepared and tab-change listener. The
 * directory and comment fragments call back into it through onDataChangeListener and
 * VideoCommentNumsChange.
 */
public class VideoDetailActivity extends BaseDetailActivity implements View.OnClickListener, SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
		VideoDirectoryFragment.onDataChangeListener, VideoCommentFragment.VideoCommentNumsChange,
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "VideoDetailActivity";
	/**
	 * Set to this in onCreate and used as the Context for dialogs, toasts and started activities.
	 */
	private Activity mContext = null;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout layout_course_value;
	private RelativeLayout relayout_course_value, rl_left_value;
	private TextView txt_left_huibi, txt_price, txt_old_price, txt_open_vip, txt_open_vip_2, txt_buy, txt_buy_ok;
	private RelativeLayout rl_top_layout, rl_video_layout;
	private ImageView image_menu_left, image_menu_right, img_serif, img_play_big, img_play, img_download,
			img_cutover_screen;
	private TextView text_menu_title, txt_time_begin, txt_time_end;
	private ProgressBar bufferProgressBar;
	private RelativeLayout rl_play_bottom;

	private ViewPager viewPager;
	private RadioGroup radiogroup_tab;

	private RadioButton radiobtn_periodnums;
	private RadioButton radiobtn_comment;

	private VideoIntroFragment mVideoIntroFragment;
	private VideoDirectoryFragment mVideoDirectoryFragment;
	private VideoCommentFragment mVideoCommentFragment;

	/*
	 * 播放部分
	 */
	TelephonyManager telephonyManager = null;
	private PhoneStateListener phoneStateListener;// 来电暂停播放，onDestroy 时注销
	private PowerManager.WakeLock wakelock = null;
	private DWMediaPlayer player;// 播放器
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set to true only in onPrepared. play_start, onPlayVideo and initPlayInfo set it back to
	 * false, and the timer, touch listener and img_play click all check it before touching the
	 * player.
	 */
	private boolean isPrepared;// 播放准备
	/**
	 * onPrepared reads and clears this flag, and then starts playback by itself.
	 */
	private boolean isUndoneClick = false;// 准备完成前是否点击了播放
	/**
	 * Index into screenSizeArray; the starting value 1 selects the "100%" entry.
	 */
	private int currentScreenSizeFlag = 1;// 当前选择的屏幕尺寸
	/**
	 * Set in surfaceDestroyed and cleared in surfaceCreated, so surfaceChanged does not hand a
	 * destroyed holder to the player.
	 */
	private boolean isSurfaceDestroy;

	/**
	 * One timer for the whole activity; onDestroy cancels it along with timerTask.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;// 刷新进度条的任务
	private Handler playerHandler;
	private SeekBar seekbar;

	/**
	 * Index of the period last passed to onPlayVideo, -1 until then. onPlayVideo ignores a repeat
	 * of the same index, and the play button asks for phone binding only when this is above 0.
	 */
	private int indexItem = -1;

	// 视屏放大缩小
	private RelativeLayout.LayoutParams lp_landscape = null;
	/**
	 * Built lazily on the first switch to portrait in onConfigurationChanged and reused
	 * afterwards.
	 */
	private RelativeLayout.LayoutParams lp_portrait = null;
	private LinearLayout.LayoutParams lp_mw = null;
	/**
	 * lp_source and rl_source hold the layout params captured in initView, before any rotation, so
	 * portrait can restore them.
	 */
	private LinearLayout.LayoutParams lp_source = null;
	private RelativeLayout.LayoutParams rl_source = null;
	/**
	 * 1 means portrait and 0 means landscape; img_cutover_screen, image_menu_left and the back key
	 * toggle it.
	 */
	private int screen_type = 1;// 横竖屏标记

	// 屏幕尺寸
	private final String[] screenSizeArray = new String[] { "满屏", "100%", "75%", "50%" };

	/**
	 * Order matters: index 0 intro, 1 directory, 2 comments. This matches the radio group's child
	 * order and the switch in onCheckedChanged.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();// ViewPager适配的Fragment列表

	/**
	 * Taken from the intent's VideoEntity and sent with the detail and purchase requests.
	 */
	private String course_id = null;
	public List<Map<String, String>> mData = null;
	/**
	 * Starts as the entity from the intent and is replaced by the loaded entity in
	 * getVideoInfoTask's update step.
	 */
	private VideoEntity video;
	/**
	 * Null until the directory fragment calls back. The permission and exchange paths dereference
	 * it.
	 */
	private PeriodEntity curPeriodEntity = null;
	/**
	 * Read from shared preferences after loading and on each onResume; null means no user is
	 * logged in.
	 */
	private UserInfoEntity userInfo = null;

	private LinearLayout linlayout_loaderror;
	private FrameLayout fralayout_load;
	/**
	 * True while a detail request is running, so a retry click on the error layout is ignored
	 * until it finishes.
	 */
	private boolean isGetVideoInfo;

	/**
	 * Lets the first onResume skip the purchase check, because getVideoInfoTask's update does that
	 * check once the details arrive.
	 */
	private boolean isfirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videodetail);
		mContext = this;

		// The order is needed: initView finds the views that the next steps use, and
		// initPlayHander must create timerTask before initPlayInfo schedules it.
		initView();
		initViewPager();
		initData();
		initPlayHander();
		initPlayInfo();

		RelicApplication.getInstance().addActivity(this);
	}

	private void initView() {
		// goldView is not declared in this class; exchangeVideoTask uses it to show the coin
		// deduction.
		goldView = (GoldView) findViewById(R.id.goldview);
		layout_course_value = (LinearLayout) findViewById(R.id.layout_course_value);
		rl_left_value = (RelativeLayout) findViewById(R.id.rl_left_value);
		txt_left_huibi = (TextView) findViewById(R.id.txt_left_huibi);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_old_price = (TextView) findViewById(R.id.txt_old_price);
		txt_open_vip = (TextView) findViewById(R.id.txt_open_vip);
		txt_open_vip_2 = (TextView) findViewById(R.id.txt_open_vip_2);
		txt_buy = (TextView) findViewById(R.id.txt_buy);
		txt_buy_ok = (TextView) findViewById(R.id.txt_buy_ok);

		rl_top_layout = (RelativeLayout) findViewById(R.id.rl_top_layout);
		rl_video_layout = (RelativeLayout) findViewById(R.id.rl_video_layout);
		image_menu_left = (ImageView) findViewById(R.id.image_menu_left);
		image_menu_right = (ImageView) findViewById(R.id.image_menu_right);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);

		img_serif = (ImageView) findViewById(R.id.img_serif);
		img_play_big = (ImageView) findViewById(R.id.img_play_big);
		img_play = (ImageView) findViewById(R.id.img_play);
		bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		txt_time_begin = (TextView) findViewById(R.id.txt_time_begin);
		txt_time_end = (TextView) findViewById(R.id.txt_time_end);
		img_download = (ImageView) findViewById(R.id.img_download);
		img_cutover_screen = (ImageView) findViewById(R.id.img_cutover_screen);
		rl_play_bottom = (RelativeLayout) findViewById(R.id.rl_play_bottom);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		radiogroup_tab = (RadioGroup) findViewById(R.id.radiogroup_tab);
		radiobtn_periodnums = (RadioButton) findViewById(R.id.radiobtn_periodnums);
		radiobtn_comment = (RadioButton) findViewById(R.id.radiobtn_comment);

		surfaceView = (SurfaceView) findViewById(R.id.playerSurfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Surface callbacks lead to surfaceChanged, which binds the holder to the player.
		surfaceHolder.addCallback(this);
		surfaceView.setOnTouchListener(touchListener);

		fralayout_load = (FrameLayout) findViewById(R.id.fralayout_load);
		linlayout_loaderror = (LinearLayout) findViewById(R.id.linlayout_loaderror);
		linlayout_loaderror.setOnClickListener(this);

		image_menu_left.setOnClickListener(this);
		image_menu_right.setOnClickListener(this);

		img_play_big.setOnClickListener(this);
		img_play.setOnClickListener(this);
		img_download.setOnClickListener(this);
		img_cutover_screen.setOnClickListener(this);

		seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		txt_open_vip.setOnClickListener(this);
		txt_open_vip_2.setOnClickListener(this);
		txt_buy.setOnClickListener(this);

		// These are captured before any orientation change so that the portrait branch of
		// onConfigurationChanged can put them back.
		lp_source = (LinearLayout.LayoutParams) rl_video_layout.getLayoutParams();
		rl_source = (RelativeLayout.LayoutParams) img_serif.getLayoutParams();

		relayout_course_value = (RelativeLayout) findViewById(R.id.relayout_course_value);
	}

	private void initViewPager() {
		mVideoIntroFragment = new VideoIntroFragment();
		mVideoDirectoryFragment = new VideoDirectoryFragment();
		mVideoCommentFragment = new VideoCommentFragment();

		fragmentList.add(mVideoIntroFragment);
		fragmentList.add(mVideoDirectoryFragment);
		fragmentList.add(mVideoCommentFragment);

		// MyPageChangeListener receives the radio group, so page swipes and tab buttons refer to
		// the same indices.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(new MyPageChangeListener(radiogroup_tab));
		viewPager.setCurrentItem(0);
		((RadioButton) radiogroup_tab.getChildAt(0)).setChecked(true);
		// The listener is attached after the first button is checked, so that initial check does
		// not run onCheckedChanged before the details have loaded.
		radiogroup_tab.setOnCheckedChangeListener(this);
		// A limit of 3 on a three-page pager keeps every fragment alive while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Finds the tapped button's position among the group's children, gives the current video
		// to the matching fragment and moves the pager. For example, the third child gives the
		// video to the comment fragment and shows page 2.
		for (int i = 0; i < radiogroup_tab.getChildCount(); i++) {
			if (radiogroup_tab.getChildAt(i).getId() == checkedId) {
				switch (i) {
				case 0:
					mVideoIntroFragment.setData(video);
					break;
				case 1:
					mVideoDirectoryFragment.setData(video);
					break;
				case 2:
					mVideoCommentFragment.setData(video);
					break;
				default:
					break;
				}
				viewPager.setCurrentItem(i);
			}
		}
	}

	private void initData() {
		// The intent must carry a Serializable "video" extra; without it the getId call below
		// throws NullPointerException.
		video = (VideoEntity) getIntent().getSerializableExtra("video");
		this.course_id = video.getId();
		// Starts the background detail load before the phone listener and wake lock are set up.
		getVideoInfoTask();
		telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// 设置电话监听器
		phoneStateListener = new MyPhoneStateListener();
		// onDestroy removes this registration by passing LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Keeps the screen bright during playback. It is acquired in onResume and released in
		// onPause.
		wakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "videoPlay");
	}

	/**
	 * 获取视频详情
	 */
	private void getVideoInfoTask() {
		// get() fills videoEntity and result, and update() then reads them to change the views.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private VideoEntity videoEntity;
			private int result;

			@Override
			public void get() {
				try {
					// Set here and cleared in update(), which blocks retry clicks while this
					// request is running.
					isGetVideoInfo = true;
					// An entity from the intent that already has period data is reused without a
					// request; otherwise the details are fetched by course id.
					if (video.getPeriod() == null) {
						videoEntity = DataRequest.getCourseDetailById(course_id);
					} else {
						videoEntity = video;
					}
					if (null == videoEntity) {
						// Data_load_error marks an empty response or a failed request and
						// Data_load_ok a loaded entity; Data_load_error shows the error view.
						result = HandlerMessage.Data_load_error;
					} else {
						result = HandlerMessage.Data_load_ok;
					}
				} catch (Exception e) {
					LogUtil.info("getVideoInfo", e.getMessage());
					result = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				try {
					isGetVideoInfo = false;
					if (result == HandlerMessage.Data_load_error) {
						// The loading frame stays visible on failure, and the error layout above
						// it offers a retry through onClick.
						linlayout_loaderror.setVisibility(View.VISIBLE);
					}
					if (result == HandlerMessage.Data_load_ok) {
						fralayout_load.setVisibility(View.GONE);

						video = videoEntity;

						mVideoIntroFragment.setData(video);
						mVideoDirectoryFragment.setData(video);

						// The directory tab shows the period count; for example, a period value of
						// 12 gives the label 目录(12).
						radiobtn_periodnums.setText("目录(" + video.getPeriod() + ")");

						text_menu_title.setText(video.getTitle());
						imageLoader.displayImage(video.getSmallpic(), img_serif, options);

						userInfo = SharedPreferencesUtils.getUserInfo(mContext);

						// vip and fee courses need a purchase query before the price bar is drawn;
						// other cases are drawn as not bought.
						if (userInfo == null || video == null || video.getGrouping() == null) {
							showBottomCourseValue(false);
						} else if (video.getGrouping().equals("vip") || video.getGrouping().equals("fee")) {
							getIsBuyCourse();
						} else {
							showBottomCourseValue(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mAbTask.execute(new AbTaskItem[] { item });

		// The big play button stays disabled until the directory fragment reports a period through
		// onLoadDataComplete.
		img_play_big.setEnabled(false);
		fralayout_load.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化播放进度条
	 */
	private void initPlayHander() {
		playerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread and scales the position into seek-bar units. With a bar
				// max of 1000, 30000 ms into 120000 ms gives 1000*30000/120000 = 250.
				if (player != null && isPrepared) {
					int position = player.getCurrentPosition();
					int duration = player.getDuration();
					// Skips the update until the player reports a length, which avoids dividing by
					// zero.
					if (duration > 0) {
						long pos = seekbar.getMax() * position / duration;
						seekbar.setProgress((int) pos);
						txt_time_begin.setText(ParamsUtil.millsecondsToStr(player.getCurrentPosition()));// 设置播放时间
					}
				}
			}
		};
		// Runs on the timer's own thread, so it only posts an empty message and leaves view
		// changes to playerHandler.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (isPrepared) {
					playerHandler.sendEmptyMessage(0);
				}
			}
		};
	}

	/**
	 * 初始化视频播放信息
	 */
	private void initPlayInfo() {
		// The first tick runs at once and then one every 1000 ms; ticks do nothing until
		// isPrepared is true.
		timer.schedule(timerTask, 0, 1000);// 设置每一秒刷新一下进度条
		isPrepared = false;
		// One player per activity; play_start resets and reuses it for each period.
		player = new DWMediaPlayer();
		player.setOnErrorListener(onErrorListener);
		player.reset();

		// The DRM server port comes from the application object.
		player.setDRMServerPort(((RelicApplication) getApplication()).getDrmServerPort());
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 设置监听事件
		player.setOnBufferingUpdateListener(this);
		player.setOnPreparedListener(this);
	}

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Holds a position in milliseconds, not bar units. onProgressChanged converts each change
		// and onStopTrackingTouch seeks to the last one. For example, a duration of 120000 ms, a
		// bar max of 1000 and a bar value of 250 give 30000 ms.
		int progress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.seekTo(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.progress = player.getDuration() * progress / seekBar.getMax();
		}
	};

	/*
	 * 按所选屏幕尺寸计算视频显示框的大小
	 */
	private RelativeLayout.LayoutParams getScreenSizeParams(int position) {
		// Stores the choice so a later onPrepared applies the same size again.
		currentScreenSizeFlag = position;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();// 当前windows宽度
		int height = wm.getDefaultDisplay().getHeight();// 当前windows像素高度

		int vWidth = player.getVideoWidth();// 视屏的真实宽度
		int vHeight = player.getVideoHeight();// 视屏的真实高度

		// Fits the video to the window while keeping its aspect. A larger video is shrunk by the
		// larger ratio and a smaller one is grown by the smaller ratio. For example, a 1080x1920
		// window and a 640x360 video give ratios 1.6875 and 5.33; the smaller one gives 1080x608.
		if (vWidth > width || vHeight > height) {
			float wRatio = (float) vWidth / (float) width;
			float hRatio = (float) vHeight / (float) height;

			float ratio = Math.max(wRatio, hRatio);

			width = (int) Math.ceil((float) vWidth / ratio);
			height = (int) Math.ceil((float) vHeight / ratio);

		} else {
			float wRatio = (float) width / (float) vWidth;
			float hRatio = (float) height / (float) vHeight;
			float ratio = Math.min(wRatio, hRatio);
			width = (int) Math.ceil((float) vWidth * ratio);
			height = (int) Math.ceil((float) vHeight * ratio);
		}
		// Percentage entries scale the fitted size, so "75%" turns 1080x608 into 810x456. The "满屏"
		// entry has no "%", so indexOf returns -1 and the full window size is used without keeping
		// the aspect.
		String screenSizeStr = screenSizeArray[position];
		if (screenSizeStr.indexOf("%") > 0) {
			int screenSize = ParamsUtil.getInt(screenSizeStr.substring(0, screenSizeStr.indexOf("%")));
			width = width * screenSize / 100;
			height = height * screenSize / 100;
		} else {
			width = wm.getDefaultDisplay().getWidth();
			height = wm.getDefaultDisplay().getHeight();
		}
		return new RelativeLayout.LayoutParams(width, height);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Matches the release in onPause, so the lock is held only while the activity is in the
		// foreground.
		wakelock.acquire();

		MobclickAgent.onResume(this);
		userInfo = SharedPreferencesUtils.getUserInfo(mContext);

		// Checks the purchase state again when the user returns, for example from the payment,
		// login or VIP screens that the buttons start.
		if (!isfirstLoad) {

			if (userInfo == null || video == null || video.getGrouping() == null) {
				showBottomCourseValue(false);
			} else if (video.getGrouping().equals("vip") || video.getGrouping().equals("fee")) {
				getIsBuyCourse();
			} else {
				showBottomCourseValue(false);
			}
		}

		isfirstLoad = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakelock.release();
		// Leaving the screen pauses playback but does not release the player.
		tempPlayerPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released and set to null so later null checks such as the one in
		// tempPlayerPause skip it.
		if (player != null) {
			player.release();
			player = null;
		}
		timerTask.cancel();
		timer.cancel();
		// Removes the call-state listener registered in initData.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		LogUtil.error("hehe", "onDestroy");
	}

	public void onBackPressed() {

		// In landscape, back returns to portrait and does not leave the screen.
		if (screen_type == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			screen_type = 1;
			img_cutover_screen.setImageResource(R.drawable.btn_big_selector);
		} else {
			// On the directory page the fragment handles back first; a true return means it used
			// the key and the activity stays open.
			if (viewPager.getCurrentItem() == 1) {
				if (!mVideoDirectoryFragment.onBackPressed()) {
					if (player.isPlaying()) {
						player.stop();
					}
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					super.onBackPressed();
				}
			} else {
				if (player.isPlaying()) {
					player.stop();
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				super.onBackPressed();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_play_big:// 播放大按钮
			// The checks run in this order: login, phone binding for later periods, network, then
			// a Wi-Fi prompt whose confirmation (Dialog_nowifi_define_oper) goes on to the
			// permission check. All paths need curPeriodEntity to be set already.
			if (userInfo == null) {
				// On confirm, the dialog's code Dialog_Sure_login comes back through myHandler and
				// opens the login screen.
				new PromptDialog(mContext, myHandler, R.string.prompt_title, R.string.play_prompt_login,
						R.string.now_login, HandlerMessage.Dialog_Sure_login).show();
			} else if (indexItem > 0 && !userInfo.isMobileBinding()) {
				new PromptDialog(mContext, myHandler, R.string.prompt_title, R.string.prompt_bind_phone,
						R.string.now_bind, HandlerMessage.Dialog_Sure_bind).show();
			} else if (!NetWorkHelper.isNetworkAvailable(mContext)) {
				ToastUtil.showToast(mContext, R.string.no_network);
			} else if (!NetWorkHelper.isWifiConnected(mContext)) {

				new PromptDialog(mContext, myHandler, R.string.prompt_title, R.string.video_play_download_prompt,
						R.string.define, HandlerMessage.Dialog_nowifi_define_oper).show();

			} else {
				// Hides the big button and shows the buffer spinner while the permission request
				// runs.
				img_play_big.setVisibility(View.GONE);
				bufferProgressBar.setVisibility(View.VISIBLE);
				new checkPlayPurviewTask(userInfo.getUid(), curPeriodEntity.getCourseId(), curPeriodEntity.getId())
						.execute();
			}
			break;
		case R.id.img_play:
			// Before preparation finishes, the click is only recorded, and onPrepared starts
			// playback when it runs.
			if (!isPrepared) {
				isUndoneClick = true;// 是否有点击视频
				// 显示缓冲settingProgressBar
				bufferProgressBar.setVisibility(View.VISIBLE);
				img_play_big.setVisibility(View.GONE);

			} else {
				// Once prepared, this button toggles between pause and start and swaps its icon to
				// match.
				if (player.isPlaying()) {
					player.pause();
					img_play.setImageResource(R.drawable.video_play_red);
				} else {
					player.start();
					img_play.setImageResource(R.drawable.video_pause_red);
					img_play_big.setVisibility(View.GONE);
					img_serif.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.img_download:
			// Moves to the directory page and opens its cache layout there.
			viewPager.setCurrentItem(1, true);
			mVideoDirectoryFragment.showCacheLayout();
			break;
		case R.id.img_cutover_screen:// 切换屏幕
			// Requests the other orientation; the layout changes themselves happen in
			// onConfigurationChanged.
			if (screen_type == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screen_type = 0;
				img_cutover_screen.setImageResource(R.drawable.btn_small_selector);
			} else if (screen_type == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screen_type = 1;
				img_cutover_screen.setImageResource(R.drawable.btn_big_selector);
			}
			break;

		case R.id.linlayout_loaderror:
			// A retry starts only when no detail request is running.
			if (!isGetVideoInfo) {
				getVideoInfoTask();
			}
			break;
		case R.id.txt_buy:
			// Logged-out users go to login first; otherwise payment opens for the current video.
			if (userInfo == null) {
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
			} else {
				PaymentActivity.startAction(mContext, video);
			}

			break;
		case R.id.txt_open_vip:
		case R.id.txt_open_vip_2:
			if (userInfo == null) {
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
			} else {
				IntentUtil.start_activity_Left(mContext, OpenVipActivity.class);
			}
			break;
		case R.id.image_menu_left:
			// Behaves like back in landscape. In portrait it stops playback and finishes with the
			// slide-out animation.
			if (screen_type == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screen_type = 1;
				img_cutover_screen.setImageResource(R.drawable.btn_big_selector);
			} else {
				if (player.isPlaying()) {
					player.stop();
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.image_menu_right:
			// Shares the video's title and small picture with the app's share strings.
			ShowShare(getString(R.string.share_weike_title),
					getString(R.string.share_weike_content, video.getTitle()), video.getSmallpic(),
					getString(R.string.share_app), true);
			break;
		
		}
	}

	/**
	 * Tracks whether the top bar and playback controls are showing; each touch flips it.
	 */
	private boolean isDisplay = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 播放准备完成后才响应触摸
			if (isPrepared) {
				// Each touch-down flips the overlay. Returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (isDisplay) {
						setLayoutVisibility(View.GONE, false);
					} else {
						setLayoutVisibility(View.VISIBLE, true);
					}
				}
			}
			return false;
		}
	};

	/**
	 * 控件显示 隐藏
	 */
	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		// Does nothing until the player reports a duration, so the flag and the views change
		// together or not at all.
		if (player != null && player.getDuration() > 0) {
			this.isDisplay = isDisplay;
			rl_play_bottom.setVisibility(visibility);
			rl_top_layout.setVisibility(visibility);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.info("videoPlayer", "surface created");
		isSurfaceDestroy = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A destroyed surface is not passed to the player; play_start sets the display again when
		// it prepares the next period.
		if (!isSurfaceDestroy) {
			holder.setFixedSize(width, height);
			player.setDisplay(holder);
			LogUtil.info("videoPlayer", "surface changed");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.info("videoPlayer", "surface destroyed");
		isSurfaceDestroy = true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekbar.setSecondaryProgress(percent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// 视屏加载完成
		LogUtil.info("TAG", " 视频加载完成");
		img_play.setEnabled(true);
		// Set before the overlay is hidden and the surface resized, so the timer starts updating
		// the bar from here on.
		isPrepared = true;
		setLayoutVisibility(View.GONE, false);
		// Completes a play click made while the player was still preparing.
		if (isUndoneClick) {
			isUndoneClick = false;
			img_serif.setVisibility(View.GONE);// 隐藏界面
			player.start(); // 播放视频
		}
		bufferProgressBar.setVisibility(View.GONE);
		// Sizes the surface for the current screen-size choice and centres it in its parent.
		RelativeLayout.LayoutParams params = getScreenSizeParams(currentScreenSizeFlag);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);// 设置显示视频显示框的大小
		txt_time_end.setText(ParamsUtil.millsecondsToStr(player.getDuration()));
	}

	/*
	 * 设置当前课时的视频信息并异步准备播放
	 */
	private void play_start() {
		// Clears the flag and resets the player so the timer and touches ignore it until the new
		// onPrepared runs.
		isPrepared = false;
		player.reset();
		try {
			// The period's video URL is parsed for the "userId" and "apiKey" that the player
			// needs.
			Map<String, String> mapAccount = StringUtil.CCAccountParse(curPeriodEntity.getVideoUrl());

			player.setDisplay(surfaceHolder);
			player.setVideoPlayInfo(curPeriodEntity.getVideoid(), mapAccount.get("userId"), mapAccount.get("apiKey"),
					this);
			// Returns at once; onPrepared continues the work when the media is ready.
			player.prepareAsync();

		} catch (Exception e) {
			// A failure here is only logged, and isPrepared stays false.
			LogUtil.error("videoPlayer", "error" + e.getMessage());
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the top bar, download button and price bar, widens the video area and
		// sets the fullscreen flag.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.info(TAG, "当前为横屏");

			rl_top_layout.setVisibility(View.GONE);
			img_download.setVisibility(View.GONE);

			relayout_course_value.setVisibility(View.GONE);
			if (lp_mw == null) {
				lp_mw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			rl_video_layout.setLayoutParams(lp_mw);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏

			// Built once from the window size at the first switch to landscape and reused on later
			// switches.
			if (lp_landscape == null) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				lp_landscape = new RelativeLayout.LayoutParams(width, height);
				lp_landscape.addRule(RelativeLayout.CENTER_IN_PARENT);
			}

			surfaceView.setLayoutParams(lp_landscape);
			img_serif.setLayoutParams(lp_landscape);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtil.info(TAG, "当前为竖屏");
			relayout_course_value.setVisibility(View.VISIBLE);
			rl_top_layout.setVisibility(View.VISIBLE);
			img_download.setVisibility(View.VISIBLE);

			// Restores the params captured in initView before portrait sizing.
			rl_video_layout.setLayoutParams(lp_source);
			img_serif.setLayoutParams(rl_source);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏

			// Built once from the screen width and the video's aspect. For example, width 1080 and
			// a 640x360 video give 1080x607 (1080*360/640 rounded down).
			if (lp_portrait == null) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int vWidth = player.getVideoWidth();
				int vHeight = player.getVideoHeight();

				// Before the video size is known this returns without resizing, and lp_portrait
				// stays null so the next portrait switch tries again.
				if (vWidth == 0 || vHeight == 0) {
					return;
				}

				// 按屏幕宽度等比缩放视频高度
				lp_portrait = new RelativeLayout.LayoutParams(width, width * vHeight / vWidth);
				lp_portrait.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			surfaceView.setLayoutParams(lp_portrait);
		}
	}

	/************************** 电话监听 *******************************/
	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only a ringing call pauses playback; nothing resumes it after the call ends.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:/** 来电铃响 */
				LogUtil.error("TAG", "来电铃响");
				tempPlayerPause();
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * 临时播放器暂停
	 */
	private void tempPlayerPause() {
		// Exceptions are swallowed. MediaPlayer's isPlaying can throw IllegalStateException when
		// the player is in an invalid state.
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				img_play.setImageResource(R.drawable.video_play_red);
			} else if (player != null && !isPrepared) {
				LogUtil.error("有情况", "准备中");
			}
		} catch (Exception e) {
		}
	}

	/************************** 接口方法 *******************************/

	@Override
	public void onLoadDataComplete(PeriodEntity pe) {
		// The directory fragment has a period ready, so the big button is enabled. The small
		// button stays off until that period's permission check succeeds.
		img_play_big.setEnabled(true);
		img_play.setEnabled(false);
		curPeriodEntity = pe;
	}

	@Override
	public void onPlayVideo(PeriodEntity pe, int index) {
		// A repeat tap on the same period does nothing; a new one stops any current playback.
		if (indexItem != index) {
			img_play.setEnabled(false);
			curPeriodEntity = pe;
			indexItem = index;
			isPrepared = false;
			if (player != null && player.isPlaying()) {
				player.stop();
			}

			// Runs the same login, binding, network and permission chain as a user tap on the big
			// button.
			img_play_big.performClick();
		}
	}

	@Override
	public void addCommentNums(int commentNums) {
		// Stores the count on the entity as a string and shows it in the tab, for example 评论(5).
		video.setComments(commentNums + "");
		radiobtn_comment.setText("评论(" + video.getComments() + ")");
	}

	/**
	 * 是否购买课程
	 */
	private void getIsBuyCourse() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private boolean isBuy = false;

			@Override
			public void get() {
				// isBuy becomes true only when "ret" equals 0; a blank response or a parse error
				// leaves it false.
				String result = DataRequest.isBuyCourse(userInfo.getUid(), course_id);
				if (!StringUtil.isBlank(result)) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						int ret = jsonObj.getInt("ret");
						isBuy = ret == 0;
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void update() {
				showBottomCourseValue(isBuy);
			}
		});

		mAbTask.execute(new AbTaskItem[] { item });
	}

	/**
	 * 底部显示价格
	 */
	private void showBottomCourseValue(boolean isBuy) {
		// Chooses the bottom bar from the grouping value (gold, vip or fee) and the purchase
		// state; a null or other grouping changes nothing.
		if (video.getGrouping() != null) {
			// Only the fee-and-not-bought case sets this to true before it goes to the directory
			// fragment.
			boolean isShowTestFlag = false;// 是否显示免费标记
			// The gold case ignores isBuy and depends only on whether the user has opened VIP.
			if (video.getGrouping().equals("gold")) {
				if (userInfo == null || !userInfo.IsOpenVip()) {
					layout_course_value.setVisibility(View.VISIBLE);
					txt_left_huibi.setVisibility(View.VISIBLE);
					rl_left_value.setVisibility(View.GONE);

					txt_open_vip_2.setVisibility(View.VISIBLE);
					txt_open_vip_2.setText(R.string.open_vip_free);
				}
				mVideoDirectoryFragment.setShowTestFlag(isShowTestFlag);
			} else if (video.getGrouping().equals("vip") && !isBuy) {
				if (userInfo == null || !userInfo.IsOpenVip()) {
					layout_course_value.setVisibility(View.VISIBLE);
					// Prices are parsed with Float.valueOf and rounded half-up by "%.0f", so
					// "99.5" shows as ￥100; a non-numeric price throws NumberFormatException.
					txt_price.setText(String.format("￥%.0f", Float.valueOf(video.getPrice())));
					txt_old_price.setText(String.format("￥%.0f", Float.valueOf(video.getOldPrice())));
					txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					txt_open_vip.setText(R.string.open_vip_free);
				}
				mVideoDirectoryFragment.setShowTestFlag(isShowTestFlag);
			} else if (video.getGrouping().equals("vip") && isBuy) {
				layout_course_value.setVisibility(View.VISIBLE);
				txt_open_vip.setVisibility(View.GONE);
				txt_buy.setVisibility(View.GONE);
				txt_buy_ok.setVisibility(View.VISIBLE);

				txt_price.setText(String.format("￥%.0f", Float.valueOf(video.getPrice())));
				txt_old_price.setText(String.format("￥%.0f", Float.valueOf(video.getOldPrice())));
				txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mVideoDirectoryFragment.setShowTestFlag(isShowTestFlag);
			} else if (video.getGrouping().equals("fee") && !isBuy) {
				isShowTestFlag = true;
				layout_course_value.setVisibility(View.VISIBLE);
				rl_left_value.setVisibility(View.VISIBLE);
				txt_left_huibi.setVisibility(View.GONE);

				txt_price.setText(String.format("￥%.0f", Float.valueOf(video.getPrice())));
				txt_old_price.setText(String.format("￥%.0f", Float.valueOf(video.getOldPrice())));
				txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				txt_open_vip.setVisibility(View.GONE);
				txt_buy.setText(R.string.direct_buy);

				mVideoDirectoryFragment.setShowTestFlag(isShowTestFlag);
			} else if (video.getGrouping().equals("fee") && isBuy) {
				layout_course_value.setVisibility(View.VISIBLE);
				txt_open_vip.setVisibility(View.GONE);
				txt_buy.setVisibility(View.GONE);
				txt_buy_ok.setVisibility(View.VISIBLE);

				txt_price.setText(String.format("￥%.0f", Float.valueOf(video.getPrice())));
				txt_old_price.setText(String.format("￥%.0f", Float.valueOf(video.getOldPrice())));
				txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mVideoDirectoryFragment.setShowTestFlag(isShowTestFlag);
			}
		}
	}

	/**
	 * 检测播放权限
	 * 
	 */
	private class checkPlayPurviewTask extends android.os.AsyncTask<String, Integer, Integer> {
		/**
		 * The int ids are turned into strings for the request.
		 */
		private String uid = null, courseId = null, periodId = null;
		private String msg = null;

		public checkPlayPurviewTask(String uid, int courseId, int periodId) {
			super();
			this.uid = uid;
			this.courseId = String.valueOf(courseId);
			this.periodId = String.valueOf(periodId);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a background thread; onPostExecute handles the returned code on the main
			// thread.
			String result = DataRequest.checkPlayPurview(uid, courseId, periodId);
			try {
				// The body is parsed only when this check passes. Otherwise control falls through
				// to Data_load_error with the generic message.
				if (HttpCommon.hasText(result)) {
					JSONObject jsonObj = new JSONObject(result);
					// 1 allows playback, -301 asks to spend coins (dialog Dialog_Sure_deduct), and
					// any other value shows the server's msg as Data_load_fail.
					if (jsonObj.optInt("ret") == 1) {

						return HandlerMessage.Data_load_ok;
					} else if (jsonObj.optInt("ret") == -301) {// 需要扣币兑换
						return -301;
					} else {
						msg = jsonObj.optString("msg");
						return HandlerMessage.Data_load_fail;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when the response is blank or fails to parse.
			msg = "操作异常，请重试";
			return HandlerMessage.Data_load_error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == HandlerMessage.Data_load_ok) {

				// play_start leaves isPrepared false, so the performClick below only sets
				// isUndoneClick, and onPrepared then starts playback.
				play_start();

				img_play.setEnabled(true);
				img_play.performClick();
				// Records the course and period in watch history as soon as permission is granted.
				WatchDao.saveData(userInfo.getUid(), video.getId(), video.getTitle(), video.getSmallpic(),
						curPeriodEntity.getTitle(), String.valueOf(curPeriodEntity.getId()));

			} else if (result == -301) {
				// On confirm, Dialog_Sure_deduct comes back through myHandler and starts
				// exchangeVideoTask.
				new PromptDialog(mContext, myHandler, R.string.prompt_title, R.string.play_prompt_deduct,
						R.string.define_play, HandlerMessage.Dialog_Sure_deduct).show();
			} else if (result == HandlerMessage.Data_load_fail) {
				new OperPromptDialog(mContext, "提示", msg).show();
			} else if (result == HandlerMessage.Data_load_error) {
				ToastUtil.showToast(mContext, msg);
			}
		}

	}

	/**
	 * 视屏免费积分兑换
	 * 
	 */
	private class exchangeVideoTask extends AsyncTask<Void, Integer, Integer> {
		private String uid = null, periodId = null;
		private LoadDialog loadDialog = null;
		private String msg = null;

		public exchangeVideoTask(String uid, int periodId) {
			super();
			this.uid = uid;
			this.periodId = String.valueOf(periodId);
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is tied to the main_videodetail view and dismissed in
			// onPostExecute.
			loadDialog = new LoadDialog(mContext, getString(R.string.oper_loading), R.id.main_videodetail);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A blank or unparsable response ends in one of the catches and returns the generic
			// error.
			String result = DataRequest.exchangeVideo(uid, periodId);
			LogUtil.error("惠币兑换视频", result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.optInt("ret") == 1) {
					return HandlerMessage.Data_load_ok;
				} else {
					msg = jsonObj.optString("msg");
					return HandlerMessage.Data_load_fail;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg = "操作异常，请重试";
			return HandlerMessage.Data_load_error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			loadDialog.dismiss();
			if (result == HandlerMessage.Data_load_ok) {

				// The same start sequence as a granted permission: prepare, queue the play click
				// and record history.
				play_start();

				img_play.setEnabled(true);
				img_play.performClick();
				WatchDao.saveData(userInfo.getUid(), video.getId(), video.getTitle(), video.getSmallpic(),
						curPeriodEntity.getTitle(), String.valueOf(curPeriodEntity.getId()));

				// Updates the locally stored coin balance and has goldView show "-5" with a
				// success message.
				SharedPreferencesUtils.changeUserGold(getApplicationContext(), 0, 5);
				goldView.start(String.format("-%d", 5), "扣币成功");
			} else if (result == HandlerMessage.Data_load_fail) {
				ToastUtil.showToast(mContext, msg);
			} else if (result == HandlerMessage.Data_load_error) {
				ToastUtil.showToast(mContext, msg);
			}
		}

	}

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String msg = "无法播放此视频，未知错误";
			// Maps the SDK's error codes to messages; any other code keeps the generic one.
			if (ErrorCode.INVALID_REQUEST.Value() == what) {
				msg = "无法播放此视频，请检查视频状态";
			} else if (ErrorCode.NETWORK_ERROR.Value() == what) {
				msg = "无法播放此视频，请检查网络状态";
			} else if (ErrorCode.PROCESS_FAIL.Value() == what) {
				msg = "无法播放此视频，请检查帐户信息";
			}

			LogUtil.error("播放异常", "what=" + what + "extra=" + extra + "msg=" + msg);

			// The error is shown as a dialog through the handler, using code play_error.
			Message message = new Message();
			message.what = HandlerMessage.play_error;
			message.obj = msg;
			myHandler.sendMessage(message);

			return false;
		}
	};

	/**
	 * The Dialog_* codes are passed to PromptDialog and come back when the user confirms.
	 * play_error carries a player error message.
	 */
	private Handler myHandler = new Handler() {
		// Created on the main thread, so every branch here runs there and can show dialogs or
		// start activities.
		public void handleMessage(Message msg) {
			if (msg.what == HandlerMessage.Dialog_Sure_login) {// 用户登录
				IntentUtil.start_activity_Left(mContext, LoginActivity.class);
			} else if (msg.what == HandlerMessage.Dialog_Sure_bind) {// 绑定手机号
				PhoneBindActivity.startAction(mContext);
			} else if (msg.what == HandlerMessage.Dialog_Sure_deduct) {// 惠币兑换视频
				// Uses userInfo and curPeriodEntity as they are when the user confirms.
				new exchangeVideoTask(userInfo.getUid(), curPeriodEntity.getId()).execute();
			} else if (msg.what == HandlerMessage.Dialog_nowifi_define_oper) {
				// Confirming the Wi-Fi prompt goes straight to the permission check and skips the
				// button-hiding and spinner steps of the direct path.
				new checkPlayPurviewTask(userInfo.getUid(), curPeriodEntity.getCourseId(), curPeriodEntity.getId())
						.execute();
			} else if (msg.what == HandlerMessage.play_error) {
				new OperPromptDialog(mContext, "播放异常", msg.obj.toString()).show();
			}
		}
	};
}
