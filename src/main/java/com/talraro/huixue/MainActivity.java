/*
 * Hosts the app's five-tab main screen with a side drawer, and runs the self-update flow. onCreate
 * builds the tabs and drawer, loads preferences and the installed version, may start push, starts
 * the location service and may schedule a silent update check. An update check posts the version
 * code in the background and, on a positive reply, opens CheckUpdateDialog, which talks back
 * through updateHandler to enqueue the apk with DownloadManager. The download id is kept in a
 * field and in preferences, and CompleteReceiver compares completion broadcasts against it before
 * checking the apk's signature and launching the installer. Back closes the drawer first, and
 * otherwise needs a second press within two seconds to exit.
 */
package com.talraro.huixue;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.adapter.FragmentTabAdapter;
import com.talraro.huixue.base.BaseActivity;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.db.SearchDao;
import com.talraro.huixue.db.WatchDao;
import com.talraro.huixue.dialog.CheckUpdateDialog;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.fragment.CustomFragment;
import com.talraro.huixue.fragment.LiXianXueFragment;
import com.talraro.huixue.fragment.MyFragment;
import com.talraro.huixue.fragment.TuanKeFragment;
import com.talraro.huixue.fragment.WeiShiFragment;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.service.LocationService;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.PushUtils;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.view.DrawerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the drawer host for the five tab fragments through their menu interfaces; show() is the
 * override that toggles side_drawer.
 */
public class MainActivity extends BaseActivity implements WeiShiFragment.WeiShiSlidingMenu,CustomFragment.CustomSlidingMenu,
		LiXianXueFragment.LiXianXueSlidingMenu,TuanKeFragment.TuanKeSlidingMenu,MyFragment.MySlidingMenu,View.OnClickListener{
	private RadioGroup radioGroup;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RelativeLayout relayout_person,relayout_checkupdate;
	private LinearLayout layout_userstate;
	private ImageView img_personhead;
	private TextView text_personname,text_huibi,text_login;
	private Button btnExit;
	private UserInfoEntity userInfo;
	private Intent intent_location;
	private SharedPreferences preferences;
	private CompleteReceiver completeReceiver;
	/**
	 * Id of the apk download this screen waits for. It is -2 until one is restored or enqueued,
	 * which differs from the -1 fallback that CompleteReceiver uses for a broadcast without an id.
	 */
	private long downloadId;
	private DownloadManager downloadManager;
	private LoadDialog dialog;
	private int versionCode;
	private String versionName;
	public static final String APK_URL = "http://app-server.example:88/huixue/huixue.apk";
	public static final String DOWNLOAD_FOLDER_NAME = "huixueDownload";
	public static final String DOWNLOAD_FILE_NAME = "huixue.apk";
	/**
	 * Back presses counted toward exit; a timer resets it to 0 two seconds after the first press.
	 */
	private int keyBackClickCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Order matters. initView must come first because initSlidingMenuData fills the drawer
		// views it looks up, and initData must precede initPush and autoCheckUpdate, which read
		// the preferences it loads.
		initView();
		initData();
		initPush();
		initlocation();
		initSlidingMenuData();
		autoCheckUpdate();
		// Paired with releaseWakeLock in onDestroy.
		acquireWakeLock();
		RelicApplication.getInstance().addActivity(this);
		// Each DAO's getInstance is called with the application context rather than this activity.
		DownloadDao.getInstance(getApplicationContext());
		WatchDao.getInstance(getApplicationContext());
		SearchDao.getInstance(getApplicationContext());
		ShareSDK.initSDK(this);
	}

	private void initView(){
		// initSlidingMenu runs on side_drawer before the lookups below, which all search inside
		// it.
		new DrawerView(this,side_drawer).initSlidingMenu();
		relayout_person = (RelativeLayout)side_drawer.findViewById(R.id.relayout_person);
		layout_userstate = (LinearLayout)side_drawer.findViewById(R.id.layout_userstate);
		img_personhead = (ImageView)side_drawer.findViewById(R.id.img_personhead);
		text_personname = (TextView)side_drawer.findViewById(R.id.text_personname);
		btnExit = (Button)side_drawer.findViewById(R.id.btn_exit);
		text_huibi = (TextView)side_drawer.findViewById(R.id.text_huibi);
		text_login = (TextView)side_drawer.findViewById(R.id.text_login);
		relayout_checkupdate = (RelativeLayout)side_drawer.findViewById(R.id.relayout_checkupdate);
		relayout_checkupdate.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		// List order matters: onLogout reads index 4 as MyFragment, so adding or reordering tabs
		// must keep that index in step.
		fragments.add(new WeiShiFragment());
		fragments.add(new CustomFragment());
		fragments.add(new LiXianXueFragment());
		fragments.add(new TuanKeFragment());
		fragments.add(new MyFragment());
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.framelayout_main, radioGroup);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				
			}
		});
	}
	
	private void initData(){
		preferences = SharedPreferencesUtils.getIntance().getSharedPreferences(MainActivity.this);
		// Falls back to -2 when no id was ever saved. Restoring the id lets the receiver recognise
		// a download enqueued before the app restarted, as long as it completes while this
		// activity is registered.
		downloadId = preferences.getLong("downloadid", -2);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		completeReceiver = new CompleteReceiver();  
        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // If the package lookup fails, versionCode stays 0 and versionName null, so a later check
        // sends appcode "0".
        try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			this.versionCode = info.versionCode;  
			this.versionName = info.versionName;  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initPush(){
		// Push starts only when the message_push preference is true; it defaults to false, so
		// nothing is registered until it is switched on.
		if(preferences.getBoolean("message_push", false)){
			PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PushUtils.getMetaValue(MainActivity.this, "api_key"));
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					getApplicationContext(), R.layout.notification_custom_builder,
					R.id.notification_icon, R.id.notification_title, R.id.notification_text);
			// Notifications built from this layout cancel on tap and use the default sound and
			// vibration; the builder is registered under id 1.
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
			cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
			PushManager.setNotificationBuilder(this, 1, cBuilder);
		}
	}
	
	private void initSlidingMenuData(){
		// A null user means nobody is logged in. The drawer then shows the image_login picture and
		// the login prompt, hides the user block and gives the exit button the exit_soft text.
		userInfo = SharedPreferencesUtils.getUserInfo(MainActivity.this);
		if(userInfo!=null){
			ImageLoader.getInstance().displayImage(userInfo.getBig_avatar(), img_personhead, DisplayImageOptionsUtil.getHeadOptions());
			text_personname.setText(userInfo.getNickname());
			text_huibi.setText(getString(R.string.huibi, userInfo.getGold()));
			layout_userstate.setVisibility(View.VISIBLE);
			text_login.setVisibility(View.GONE);
			btnExit.setText(R.string.exit_account);
		}else{
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.image_login, img_personhead, DisplayImageOptionsUtil.getCommonOptions());
			layout_userstate.setVisibility(View.GONE);
			text_login.setVisibility(View.VISIBLE);
			btnExit.setText(R.string.exit_soft);
		}
	}
	
	private void initlocation(){
		intent_location = new Intent(MainActivity.this,LocationService.class);
		startService(intent_location);
	}
	
	private void autoCheckUpdate(){
		// Auto check runs only when the preference is on and Wi-Fi is connected. Message 1 reaches
		// updateHandler after 3000 ms and runs a silent check.
		if(preferences.getBoolean("wifi_checkupdate", false)&&
				NetWorkHelper.isWifiConnected(getApplicationContext())){
			updateHandler.sendMessageDelayed(updateHandler.obtainMessage(1), 3000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the drawer each time the screen returns, so a login or logout made on another
		// screen shows up.
		initSlidingMenuData();
		// MobclickAgent.onResume here and onPause below must stay paired.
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
	public void onDestroy(){
		super.onDestroy();
		releaseWakeLock();
		// Pairs with registerReceiver in initData; after this, completion broadcasts no longer
		// reach CompleteReceiver.
		unregisterReceiver(completeReceiver);
		ShareSDK.stopSDK(this);
	}

	/** Called by the drawer after a log-out, so an open "我的" tab drops the user at once. */
	public void onLogout(){
		// isAdded() keeps this from calling into MyFragment before it has been attached.
		if(fragments.get(4).isAdded()){
			((MyFragment)fragments.get(4)).initUserData();
		}
	}

	@Override
	public void show() {
		// Toggles the drawer; user data is reloaded only on opening, so it is current when seen.
		if(side_drawer.isMenuShowing()){
			side_drawer.showContent();
		}else{
			initSlidingMenuData();
			side_drawer.showMenu();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==relayout_checkupdate){
			// A manual check needs only some network, while the automatic one also requires Wi-Fi.
			if(!NetWorkHelper.isNetworkAvailable(this)){
				HttpCommon.showMessage(this, R.string.loading_no_network);
			}else{
				checkUpdateTask(false);
			}
		}
	}
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so both
	 * message kinds are handled on the UI thread.
	 */
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Dialog_Sure (-2): the update dialog asks to download the new apk
			if(msg.what==HandlerMessage.Dialog_Sure){
				downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);  
	            Uri uri = Uri.parse(APK_URL);  
	            DownloadManager.Request request = new DownloadManager.Request(uri);  
	            // Mobile data or Wi-Fi may carry the download, even though the automatic check
	            // itself needed Wi-Fi.
	            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);  
	            // The file lands at external storage root/Download/huixueDownload/huixue.apk (Android 10 and
	            // later take only a standard public folder). CompleteReceiver rebuilds this same path, so both
	            // places must change together. An apk left there by an earlier update is deleted first, or the
	            // new one would be saved under another name and the old one installed.
	            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME).delete();
	            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME);  
	            request.setTitle("惠学");  
	            request.setDescription("版本更新");  
	            // The notification stays up during the download and after it completes, while the
	            // entry is kept out of the Downloads app list.
	            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	            request.setVisibleInDownloadsUi(false);  
	            // commit() writes the id synchronously, so a restarted activity restores the same
	            // value in initData.
	            downloadId = downloadManager.enqueue(request);
	            preferences.edit().putLong("downloadid", downloadId).commit();
			}
			// what == 1 comes from autoCheckUpdate in this file and runs the check silently.
			if(msg.what==1){
				checkUpdateTask(true);
			}
		};
	};
	
	/**
	 * autoFlag true is the silent mode: no LoadDialog and no error messages, though a reply with
	 * ret 0 still opens the update dialog. The task item is executed first, then the manual-mode
	 * loading dialog is shown and the check row is disabled until update() enables it again.
	 */
	public void checkUpdateTask(final boolean autoFlag){
		AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
        	// Written by get() and read by update(); it stays null if the post throws, and
        	// update() then treats it as no network.
        	private String result = null;
			@Override
			public void get() {
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("action", "check");
					// The installed build number goes out as text, e.g. versionCode 12 is sent as
					// appcode "12".
					map.put("appcode", String.valueOf(versionCode));
					result = HttpPostData.PostData(map, "http://app-server.example:88/huixue/CheckUpdateInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void update() {
				try {
					// Done first, so the check row is enabled again on every outcome, exceptions
					// included.
					relayout_checkupdate.setEnabled(true);
					if(dialog!=null){
						dialog.dismiss();
					}
					// No text: an empty or missing response.
					if(!HttpCommon.hasText(result)){
						if(!autoFlag){
							HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
						}
					}else{
						// Text that is not JSON, or a failure reply without "msg", throws and
						// lands in the catch below.
						JSONObject obj = new JSONObject(result);
						// optInt gives 0 when "ret" is missing, so a reply such as
						// {"newversion":"2.0"} also opens the dialog; a nonzero ret such as 1
						// shows the server's msg, on a manual check only.
						if(obj.optInt("ret")!=0){
							if(!autoFlag){
								HttpCommon.showMessage(MainActivity.this, obj.getString("msg"));
							}
						}else{
							// The dialog gets updateHandler so it can post Dialog_Sure and start the download.
							new CheckUpdateDialog(MainActivity.this, updateHandler, getString(R.string.nowversion_info, versionName),
									getString(R.string.newversion_info, obj.optString("newversion")), obj.optString("updatebody")).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(!autoFlag){
						HttpCommon.showMessage(getApplicationContext(), R.string.loading_no_network);
					}
				}
			}
        });
        mAbTask.execute(item);
        if(!autoFlag){
        	dialog = new LoadDialog(MainActivity.this, " 正在检查更新...  ", R.id.main);
        }
        relayout_checkupdate.setEnabled(false);
	}
	
	/**
	 * Filters download-complete broadcasts by id and acts only when the id equals downloadId.
	 */
	class CompleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is used when the extra is absent; it can never equal the -2 start value.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if(completeDownloadId== downloadId){
				// getInt returns -1 when the download row is gone. That fails the success test, so
				// failed or removed downloads are dropped without any message.
				int status = getInt(downloadId, DownloadManager.COLUMN_STATUS);
				if(status== DownloadManager.STATUS_SUCCESSFUL){
					StringBuilder path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());  
                    path.append(File.separator).append(Environment.DIRECTORY_DOWNLOADS).append(File.separator).append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME);  
                    install(context, path.toString());
				}
			}
		}
	}
	
	/**
	 * Reads one integer column of a download, or -1 when the query finds no row; finally closes
	 * the cursor even if reading throws.
	 */
	private int getInt(long downloadId, String columnName){  
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);  
        int result = -1;  
        Cursor c = null;  
        try {  
            c = downloadManager.query(query);  
            if (c != null && c.moveToFirst()) {  
                result = c.getInt(c.getColumnIndex(columnName));  
            }  
        } finally {  
            if (c != null) {  
                c.close();  
            }  
        }  
        return result;  
    } 
	
	/**
	 * Returns false and starts nothing when the file is missing, empty, not a regular file, or
	 * signed differently from this app. Otherwise it opens the package installer view and returns
	 * true.
	 */
	public static boolean install(Context context, String filePath) { 
        Intent i = new Intent(Intent.ACTION_VIEW);  
        File file = new File(filePath);  
        if ((file == null) || (!file.exists()) || (file.length() <= 0) || (!file.isFile()) ) {  
        	return false;
        } else if (!hasSameSignatures(context, filePath)) {
        	return false;
        } else{  
            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");  
        }  
        // NEW_TASK lets startActivity work from a non-Activity context, such as the one a receiver
        // is given.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startActivity(i);
        return true;
    }
	
	/**
	 * Accepts the archive only if it parses, has at least one signature, carries this app's
	 * package name and has a signature set equal to the installed one. Comparing as sets ignores
	 * order and duplicates: own {A,B} against archive {B,A} passes, while own {A} against archive
	 * {A,B} fails.
	 */
	private static boolean hasSameSignatures(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& new HashSet<Signature>(Arrays.asList(own.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// Back is always consumed (true is returned); an open drawer is closed before any press
		// counts toward exit.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(side_drawer.isMenuShowing()){
				side_drawer.showContent();
			}else{
				// Post-increment: the first press sees 0, shows the hint and arms a 2000 ms reset,
				// and a press before the reset sees 1 and exits. Example: presses at 0 s and 1.5 s
				// exit, while presses at 0 s and 2.5 s show the hint twice.
				switch (keyBackClickCount++) {
				case 0:
					HttpCommon.showMessage(MainActivity.this, "再按一次退出");
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							keyBackClickCount = 0;
						}
					}, 2000);
					break;
				case 1:
					RelicApplication.getInstance().exit();
					break;
				}
			}
		}else{
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
}
