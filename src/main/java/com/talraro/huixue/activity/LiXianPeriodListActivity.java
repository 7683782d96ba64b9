/*
 * Lists the downloaded lessons of one course and plays the chosen lesson's local DRM file in
 * place, on the same screen. A background task loads the rows, and a row tap switches to a
 * landscape player view and prepares the file asynchronously. onPrepared starts playback and sizes
 * the surface, while a one-second timer posts to a main-thread handler that moves the seekbar and
 * elapsed time. The isPrepared flag gates the timer updates, the play button and the touch toggle.
 * Calls, pausing the activity and the back key stop or reset the player, and back also returns to
 * the portrait list.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.play.ParamsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiXianPeriodListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	/**
	 * Only some log calls use this tag; others pass literal tags.
	 */
	private static final String TAG = "LiXianPeriodListActivity";
	private Context mActivity;
	// 菜单
	private ImageView image_menu_back;
	private TextView text_menu_title;
	// 其它视图
	private ListView listview_directory;
	private LinearLayout ll_video_list;
	private LinearLayout ll_video_play;
	private ProgressBar bufferProgressBar;
	/**
	 * Registered with a listener in initData and unregistered in onDestroy, so call-state
	 * callbacks stop once the activity is gone.
	 */
	TelephonyManager telephonyManager = null;
	private PhoneStateListener phoneStateListener;
	/**
	 * Created in initData, acquired in onResume and released in onPause, so the screen stays
	 * bright only while the activity is in front.
	 */
	private PowerManager.WakeLock wakelock = null;
	// 播放视频视图
	private TextView txt_video_title;
	private RelativeLayout rl_play_bottom;
	private ImageView img_serif;
	private ImageView img_play;
	private ImageView img_play_big;
	private TextView txt_time_begin;
	private TextView txt_time_end;
	private SeekBar seekbar;
	private SurfaceView surfaceView;
	// 播放类
	private Timer timer = new Timer();
	private DWMediaPlayer player;
	private SurfaceHolder surfaceHolder;
	private Handler playerHandler;
	private TimerTask timerTask;
	/**
	 * False from reset until onPrepared fires, and false again after any stop or reset; the timer,
	 * the small play button and the touch toggle all do nothing while it is false.
	 */
	private boolean isPrepared;
	// 其它参数
	private List<Map<String, String>> mData = null;
	private String title;
	private int courseId;
	/**
	 * Also passed straight to setRequestedOrientation: 0 is the landscape player view and 1 is the
	 * portrait list.
	 */
	private int screen_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lixi_periodlist);
		initView();
		initData();
		initPlayHander();
		// Must run after initPlayHander, because it schedules the timerTask created there;
		// Timer.schedule throws on a null task.
		initPlayInfo();
		RelicApplication.getInstance().addActivity(this);	
	}

	private void initView() {
		image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		listview_directory = (ListView) findViewById(R.id.listview_directory);
		ll_video_list = (LinearLayout) findViewById(R.id.ll_video_list);
		ll_video_play = (LinearLayout) findViewById(R.id.ll_video_play);
		txt_video_title = (TextView) findViewById(R.id.txt_video_title);
		rl_play_bottom = (RelativeLayout) findViewById(R.id.rl_play_bottom);
		img_serif = (ImageView) findViewById(R.id.img_serif);
		img_play = (ImageView) findViewById(R.id.img_play);
		img_play_big= (ImageView) findViewById(R.id.img_play_big);
		img_play_big.setVisibility(View.GONE);
		txt_time_begin = (TextView) findViewById(R.id.txt_time_begin);
		txt_time_end = (TextView) findViewById(R.id.txt_time_end);
		bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
		seekbar = (SeekBar) findViewById(R.id.seekbar);		

		image_menu_back.setOnClickListener(this);
		listview_directory.setOnItemClickListener(this);

		surfaceView = (SurfaceView) findViewById(R.id.playerSurfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceView.setOnTouchListener(touchListener);
		img_play.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		img_play_big.setOnClickListener(this);
	}

	private void initData() {
		mActivity = this;
		title = getIntent().getStringExtra("title");		
		courseId = getIntent().getIntExtra("courseId", -1);
		text_menu_title.setText(title);

		// Sends courseId and 400 to getDownloadedPeriodData as its two arguments.
		new loadListDataTask().execute(courseId, 400);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "videoPlay");

	}

	/**
	 * The handler is created on the main thread, so its messages run there and can update views.
	 */
	private void initPlayHander() {
		playerHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (player != null && isPrepared) {
					int currentPosition = player.getCurrentPosition(); // 以毫秒为单位
					int duration = player.getDuration(); // 以毫秒为单位
					if (duration > 0) {
						// Maps milliseconds onto the seekbar's scale: with max 100, position 30000
						// and duration 120000 this gives 100 * 30000 / 120000 = 25.
						long pos = seekbar.getMax() * currentPosition / duration;
						seekbar.setProgress((int) pos);
						txt_time_begin.setText(ParamsUtil.millsecondsToStr(player.getCurrentPosition()));
					}
				}
			};
		};
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (isPrepared) {
					playerHandler.sendEmptyMessage(0);
				}
			}
		};

	}

	private void initPlayInfo() {
		// Starts at once and ticks every 1000 ms for the activity's whole life, but the task only
		// posts while isPrepared is true.
		timer.schedule(timerTask, 0, 1000);
		isPrepared = false;
		player = new DWMediaPlayer();
		player.reset();
		player.setDRMServerPort(((RelicApplication)getApplication()).getDrmServerPort());
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnBufferingUpdateListener(this);
		player.setOnPreparedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_menu_back:
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.img_play:			
			if (isPrepared) {
				if (player.isPlaying()) {
					player.pause();
					img_play.setImageResource(R.drawable.video_play_red);
				} else {
					player.start();
					img_play.setImageResource(R.drawable.video_pause_red);
					img_serif.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.img_play_big:	
			// Shown only by tempPlayerStop, which leaves the player stopped, so playback must be
			// prepared again; onPrepared then restarts it and sets isPrepared.
			player.prepareAsync();
			img_play_big.setVisibility(View.GONE);
			img_play.setImageResource(R.drawable.video_pause_red);
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.error("videoPlayer", "surface created");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.error("videoPlayer", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.error("videoPlayer", "surface destroyed");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String videoId = mData.get(position).get("videoId");
		// Method calls bind before +, so this builds external storage + "/huixueDownload/" +
		// videoId + ".pcm".
		String videoPath = Environment.getExternalStorageDirectory() + "/"
				.concat("huixueDownload").concat("/").concat(videoId) + ".pcm";
		if (!(new File(videoPath)).exists()) {
			ToastUtil.showToast(mActivity, "本地文件不存在");
		} else {
		    // 转到播放界面
		    screen_type = 0;
		    setRequestedOrientation(screen_type);
		    ll_video_list.setVisibility(View.GONE);
		    ll_video_play.setVisibility(View.VISIBLE);
		    txt_video_title.setText(mData.get(position).get("title"));
		    
		    // 更常规播放的区别是setVideoPath换成setDRMVideoPath
		    isPrepared = false;
		    player.reset();
		    try {
		        player.setDRMVideoPath(videoPath, this);
		        player.prepareAsync();
		    } catch (Exception e) {
		        LogUtil.error("videoPlayer", "error" + e.getMessage());
		        ToastUtil.showToast(mActivity, "加载失败");
		        // On a load error this goes back to the portrait list, because screen_type is
		        // already 0.
		        onBackPressed();
		    }
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.info(TAG, " 视频加载完成");
		isPrepared = true;
		// Attaching the display only after preparation also reattaches it each time the big play
		// button prepares the player again.
		player.setDisplay(surfaceHolder);
		player.start();

		img_serif.setVisibility(View.GONE);
		bufferProgressBar.setVisibility(View.GONE);
		// 100 means 100 percent of the fitted size, so the video keeps its aspect ratio inside the
		// screen.
		RelativeLayout.LayoutParams params = getScreenSizeParams(100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
		txt_time_end.setText(ParamsUtil.millsecondsToStr(player.getDuration()));
	}

	@Override
	public void onBackPressed() {
		// In the player view, back stops the video and returns to the list instead of leaving the
		// activity.
		if (screen_type == 0) {
			if (player != null && player.isPlaying()) {
				player.stop();
				player.reset();
				isPrepared = false;
			} else if (player != null) {
				// Still preparing, paused or stopped: reset drops a pending onPrepared, which would
				// start playback behind the list.
				player.reset();
				isPrepared = false;
			}
			ll_video_play.setVisibility(View.GONE);
			ll_video_list.setVisibility(View.VISIBLE);
			screen_type = 1;
			setRequestedOrientation(screen_type);
		} else {
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		wakelock.acquire(); 
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback whenever the activity leaves the front, so the user must press the big
		// play button to re-prepare on return.
		tempPlayerStop();
		wakelock.release();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
		timerTask.cancel();
		timer.cancel();
		// Without this the listener would keep receiving call states after the activity is
		// destroyed.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	private class loadListDataTask extends
			AsyncTask<Integer, Integer, Integer> {
		/**
		 * The result code tells onPostExecute what happened: Data_load_error means a null result,
		 * Data_empty an empty list and Data_load_ok rows. An adapter is set, and list clicks can
		 * reach mData, only for Data_load_ok.
		 */
		protected Integer doInBackground(Integer... params) {
			mData = DownloadDao.getInstance(mActivity).getDownloadedPeriodData(
					params[0], params[1]);
			if (mData == null) {
				return HandlerMessage.Data_load_error;
			} else if (mData.size() == 0) {
				return HandlerMessage.Data_empty;
			}
			LogUtil.info(TAG, "mData.size()=" + mData.size());
			return HandlerMessage.Data_load_ok;
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case HandlerMessage.Data_load_ok:
				listview_directory.setAdapter(new SimpleAdapter(mActivity,
						mData, R.layout.listitem_directory,
						new String[] { "title" }, new int[] { R.id.text }));
				break;
			case HandlerMessage.Data_load_error:
				ToastUtil.showToast(mActivity, "加载失败");
				break;
			case HandlerMessage.Data_empty:
				ToastUtil.showToast(mActivity, "无数据");
				break;
			}
		}
	}

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Holds the target seek position in milliseconds, not in seekbar units.
		int progress = 0;
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks to whatever onProgressChanged last stored; a plain tap without a drag still
			// uses the latest value.
			player.seekTo(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for the timer's own setProgress calls as well, so the stored value tracks
			// playback until the user drags. With duration 120000, progress 25 and max 100 it
			// stores 30000.
			this.progress = player.getDuration() * progress / seekBar.getMax();
		}
	};
	private boolean isDisplay = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isPrepared && event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isDisplay) {
					setLayoutVisibility(View.GONE, false);
				} else {
					setLayoutVisibility(View.VISIBLE, true);
				}
			}
			// Returning false leaves the touch unconsumed for other handlers.
			return false;
		}
	};

	/**
	 * Fits the video inside the screen while keeping its aspect ratio, then scales by screenSize
	 * percent; zero or less returns the full screen size instead. Example: a 1280x1024 video on a
	 * 1920x1080 screen fits, the ratios are 1.5 and 1.0547, the smaller wins, and the result is
	 * 1350x1080. A 2560x1440 video gives 1.333 both ways and shrinks to 1920x1080.
	 */
	private RelativeLayout.LayoutParams getScreenSizeParams(int screenSize) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth, screenHeight;
		int videoWidth, videoHeight;
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		videoWidth = player.getVideoWidth();
		videoHeight = player.getVideoHeight();
		float xRatio = 0.0f;
		float yRatio = 0.0f;
		float zoomRatio = 0.0f;

		if ((videoWidth <= screenWidth) && (videoHeight <= screenHeight)) {
			xRatio = screenWidth / (float) videoWidth;
			yRatio = screenHeight / (float) videoHeight;
			zoomRatio = Math.min(xRatio, yRatio);
			screenWidth = (int) Math.ceil(videoWidth * zoomRatio);
			screenHeight = (int) Math.ceil(videoHeight * zoomRatio);

		} else {
			xRatio = videoWidth / (float) screenWidth;
			yRatio = videoHeight / (float) screenHeight;
			zoomRatio = Math.max(xRatio, yRatio);
			screenWidth = (int) Math.ceil(videoWidth / zoomRatio);
			screenHeight = (int) Math.ceil(videoHeight / zoomRatio);

		}
		if (screenSize > 0) {
			screenWidth = screenWidth * screenSize / 100;
			screenHeight = screenHeight * screenSize / 100;
		} else {
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		}
		return new RelativeLayout.LayoutParams(
				screenWidth, screenHeight); // 设置大小
	}

	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		// Nothing changes until the player reports a positive duration, so isDisplay keeps its old
		// value and the next tap tries the same toggle again.
		if (player != null && player.getDuration() > 0) {
			this.isDisplay = isDisplay;
			rl_play_bottom.setVisibility(visibility);
			txt_video_title.setVisibility(visibility);
		}
	}

	/**
	 * Puts the two extras that initData reads; a missing courseId would become -1 there.
	 */
	public static void startAction(Activity activity, String courseName, int courseId) {
		Intent intent = new Intent();
		intent.putExtra("title", courseName);
		intent.putExtra("courseId", courseId);
		IntentUtil.start_activity_Left(activity, LiXianPeriodListActivity.class,
				intent);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffered percent goes into the seekbar without scaling.
		seekbar.setSecondaryProgress(percent);
	}
	
	
	/**
	 * 电话状态监听
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Only ringing stops playback; an answered call just logs, because the video was
			// already stopped while it rang.
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtil.error("TAG", "来电铃响, "+"暂停视频");
				 tempPlayerStop();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtil.error("TAG", " 来电接通");
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape is used by the player view, so it hides the status bar there and shows it
		// again in the portrait list.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.info(TAG, "当前为横屏");
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏显示
			
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtil.info(TAG, "当前为竖屏");
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏显示
		}
	}
	/**
	 * Uses stop rather than pause, so the player must be prepared again. Clearing isPrepared
	 * disables the small button and timer updates, and the big button is shown to re-prepare. It
	 * does nothing if the player is not playing.
	 */
	private void tempPlayerStop() {
		if (player != null && player.isPlaying()) {
			player.stop();
			isPrepared = false;
			img_play.setImageResource(R.drawable.video_play_red);
			img_play_big.setVisibility(View.VISIBLE);
			setLayoutVisibility(View.GONE, false);
			LogUtil.error("视频", "停止播放视频");
		}
	}

}
