/*
 * Gives detail screens three share dialogs built on OnekeyShare, plus a like request and a
 * lottery-count request. The app share and the generic share report back to this activity's own
 * listener methods, which post messages to a handler. On a successful share the handler records a
 * per-user daily count in preferences. For the first five shares of a day it also starts
 * AddGoldAsynTask, whose reply returns to the same handler to show the +5 animation and credit the
 * stored gold. The lottery share uses a separate listener that asks the server for an extra draw
 * instead. Nothing here assigns goldView, so it must be set before a reward reply arrives.
 */
package com.talraro.huixue.base;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.http.AddGoldAsynTask;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.view.GoldView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 详情基类
 *
 */
public class BaseDetailActivity extends FragmentActivity implements
		PlatformActionListener {
	/**
	 * 加分视图
	 */
	protected GoldView goldView;
	/**
	 * 是否分享过
	 */
	protected boolean isShare = false;
	/**
	 * 当前用户信息
	 */
	protected UserInfoEntity userInfo;
	/**
	 * 点赞信息
	 */
	protected AsynLikeInfoData asynLikeInfoData;
	/**
	 * 一键分享
	 */
	public void ShowOneKeyShare() {
		// Shares the app itself: every field comes from string resources, and results go to this
		// activity's listener methods, so a completed share can earn gold.
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				this.getString(R.string.app_name));
		// 分享时显示的标题
		oks.setTitle(this.getString(R.string.share_app_title));
		oks.setTitleUrl(this.getString(R.string.share_app));
		// text是分享文本
		oks.setText(this.getString(R.string.share_app_content));
		// imageUrl是图片的网络路径
		oks.setImageUrl(this.getString(R.string.share_app_logo));
		oks.setUrl(this.getString(R.string.share_app));
		// site是分享此内容的网站名称
		oks.setSite(this.getString(R.string.app_name));
		oks.setSiteUrl(this.getString(R.string.share_app));
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);
		// 分享结果回调
		 oks.setCallback(this);

		oks.show(this);

	}

	/**
	 * 界面分享
	 * @param title
	 * @param content
	 * @param imageUrl
	 * @param linkUrl
	 * @param isCallback
	 */
	public void ShowShare(String title,String content,String imageUrl,String linkUrl,boolean isCallback) {
		// Unlike ShowOneKeyShare, the link fields are set only when linkUrl is non-blank and the
		// image only when imageUrl is non-blank; with isCallback false no listener is attached, so
		// the share earns no gold.
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				this.getString(R.string.app_name));
		// 分享时显示的标题
		oks.setTitle(title);
		if(!StringUtil.isBlank(linkUrl)){
		oks.setTitleUrl(linkUrl);
		}
		// text是分享文本
		oks.setText(content);
		// imageUrl是图片的网络路径
		if(!StringUtil.isBlank(imageUrl)){
		oks.setImageUrl(imageUrl);
		}
		if(!StringUtil.isBlank(linkUrl)){
		oks.setUrl(linkUrl);
		}
		// site是分享此内容的网站名称
		oks.setSite(this.getString(R.string.app_name));
		if(!StringUtil.isBlank(linkUrl)){
		oks.setSiteUrl(linkUrl);
		}
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);
		// 分享结果回调
		if(isCallback){
		  oks.setCallback(this);
		}else{
			 oks.setCallback(null);
		}

		oks.show(this);

	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Cancel and error messages reach the handler, but it acts only on Share_succeed,
		// Integral_Success and Gold_Fail, so these pass through unused.
		handler.sendEmptyMessage(HandlerMessage.Share_Cancel);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Posting to handler moves the follow-up onto the thread that created the handler when the
		// activity was constructed, where saveShareNotes and the gold view update run.
		handler.sendEmptyMessage(HandlerMessage.Share_succeed);
	}

	/**
	 * 加积分操作消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
           
			// A successful share only starts the bookkeeping; the reward itself is applied later,
			// when AddGoldAsynTask posts Integral_Success back here.
			if(msg.what==HandlerMessage.Share_succeed){
			  saveShareNotes();
			}
			
			if (msg.what == HandlerMessage.Integral_Success) {
				// The +5 shown and passed to changeUserGold is fixed here, not read from the
				// server reply.
				goldView.start("+" + 5, "分享成功");
				SharedPreferencesUtils.changeUserGold(getApplicationContext(),
						1, 5);
				LogUtil.error("通过事件增加惠学币", "success");
			} else if (msg.what == HandlerMessage.Gold_Fail) {
				LogUtil.error("通过事件增加惠学币", "fail");
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		handler.sendEmptyMessage(HandlerMessage.Share_fail);
	}

	/**
	 * 异步请求数据
	 * 
	 * 
	 */
	public class AsynLikeInfoData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			Map<String, String> mapPostCount;
			String result = null;
			try {

				mapPostCount = new HashMap<String, String>();
				mapPostCount.put("action", "update");
				// params needs at least three values: params[0] is used as a field name with
				// params[1] as its value, and params[2] is the user id; fewer values throw inside
				// the try and the task yields null.
				mapPostCount.put(params[0], params[1]);
				mapPostCount.put("userid", params[2]);

				String url = "http://im.example:88/app/LikeInfo";
				result = HttpPostData.PostData(mapPostCount, url);

				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			try {

				// 网络信号不好
				if (result == null || result == "" || result.equals("")) {
					// A null or empty reply, including the null left by a failed request, is
					// reported as a poor network.
					HttpCommon.showMessage(BaseDetailActivity.this, "网络信号不好,请稍后再试");
					return;
				}

				JSONObject obj = new JSONObject(result);
				// ret "0" shows the success toast and "-1" shows the server's msg; any other
				// value, or a reply that is not JSON or lacks ret, shows nothing because the
				// exception is only printed.
				if (obj.getString("ret").equals("0")) {// 点赞成功

					HttpCommon.showMessage(BaseDetailActivity.this, "点赞成功");

				} else if (obj.getString("ret").equals("-1")) {
					HttpCommon.showMessage(BaseDetailActivity.this, obj.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 保存分享日志
	 */
	private void saveShareNotes(){
		
		
		if(userInfo==null){
			// Falls back to the stored user when the field is unset; without either, nothing is
			// recorded and no gold is requested.
			userInfo=SharedPreferencesUtils.getUserInfo(this.getApplicationContext());
		}
		
		if (userInfo != null) {
			SharedPreferences sp_user = SharedPreferencesUtils.getSPUSER(this.getApplicationContext(), userInfo.getUid());
			SharedPreferences.Editor editor = sp_user.edit();
			
			Long curtime=System.currentTimeMillis();
            Date day=new Date(curtime);
			String shareDay=sp_user.getString("share_time", null);//上次分享日期
			
			int shareCount=0;
			
			// Counts shares per day in the user's own preferences: when StringUtil.isSameDay
			// accepts the stored share_time the count rises by one, otherwise share_time becomes
			// today's yyyyMMdd date and the count restarts at 1.
			if(StringUtil.isSameDay(shareDay)){
				shareCount=sp_user.getInt("share_count", 0);
				shareCount+=1;
				editor.putInt("share_count", shareCount);
				editor.commit();
			}else{
				SimpleDateFormat  sdf=new SimpleDateFormat("yyyyMMdd");
				editor.putString("share_time", sdf.format(day));
				editor.putInt("share_count", 1);
				editor.commit();
				shareCount=1;
			}
			
			
			// Only the first five shares of a day call the gold interface; for example, the sixth
			// share on the same day stores share_count 6 and sends no request, and the count keeps
			// rising after that.
			if(shareCount<=5){
				
				LogUtil.error("share", "调用加积分接口");
				new AddGoldAsynTask(handler,
						userInfo.getUid(), "share").execute();
				
			}
		
		
		} else {
			LogUtil.info("share result", "无登录，不保存");
		}
	
	}
	
	/**
	 * 抽奖分享
	 */
	public void ShowShare_lottery(String title,String content,String imageUrl,String linkUrl) {
		// Same field rules as ShowShare, but results go to lotteryListener, so a completed share
		// grants a lottery draw instead of gold.
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				this.getString(R.string.app_name));
		// 分享时显示的标题
		oks.setTitle(title);
		if(!StringUtil.isBlank(linkUrl)){
		oks.setTitleUrl(linkUrl);
		}
		// text是分享文本
		oks.setText(content);
		// imageUrl是图片的网络路径
		if(!StringUtil.isBlank(imageUrl)){
		oks.setImageUrl(imageUrl);
		}
		if(!StringUtil.isBlank(linkUrl)){
		oks.setUrl(linkUrl);
		}
		// site是分享此内容的网站名称
		oks.setSite(this.getString(R.string.app_name));
		if(!StringUtil.isBlank(linkUrl)){
		oks.setSiteUrl(linkUrl);
		}
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);
		// 分享结果回调
	    oks.setCallback(lotteryListener);

		oks.show(this);

	}
	
	private PlatformActionListener lotteryListener = new PlatformActionListener() {
		@Override
		public void onCancel(Platform platform, int action) {

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Both a network connection and a known user are needed; isShare is set as soon as the
			// request starts, not when the server confirms it.
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				if (userInfo != null) {
					addLotteryCountTask();
					isShare = true;
				}
			}

		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}
	};
	
	/**
	 * 调用接口增加抽奖次数
	 */
	public void addLotteryCountTask() {
		// The request runs through AbTask in the background; the reply is only logged and
		// exceptions are dropped, so callers get no result back.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {

					String result = DataRequest.addLotteryCount(userInfo
							.getUid());
					if (result != null) {
						LogUtil.error("增加抽奖次数", result);
					}
				} catch (Exception e) {
				}
			}
		});

		mAbTask.execute(item);
	}

}
