/*
 * Runs a daily prize wheel: a logged-in user taps a spinning Circleview, a background AsyncTask
 * asks the server for a draw, and the wheel is stopped on the returned prize slot. The task hands
 * its outcome to the UI thread through shared fields (lotteryResultMsg, lotteryResultType,
 * isException, addgold, str_winningawards), not through its return value. When the wheel's
 * animation ends, its listener posts message 11 to myHandler, which shows the result dialog and
 * credits any coins. Per-user SharedPreferences keep the last draw day under lottery_time. That
 * day decides whether a tap spins the wheel or shows the share prompt.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.PhoneBindActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.base.BaseDetailActivity;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.dialog.LotteryDialog;
import com.talraro.huixue.dialog.PromptDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.util.DensityUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.Circleview;
import com.talraro.huixue.view.GoldView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大转盘
 */
public class LotteryActivity extends BaseDetailActivity implements
		View.OnClickListener {

	/**
	 * Plays the floating "+n" coin animation once a coin prize has been revealed.
	 */
	private GoldView goldView;
	/** 返回按钮 */
	private ImageView image_menu_left;
	/** 右侧菜单按钮 */
	private ImageView image_menu_right;
	/** 用户登录 */
	private ImageView img_login;
	/** 文字Title */
	private TextView text_menu_title;
	/**
	 * Assigned in initData, which runs after initView, so initView has to use this instead of
	 * mContext.
	 */
	private Activity mContext;
	/** 转盘 */
	private Circleview circleView = null;
	private RelativeLayout rl_layout;
	/**
	 * Per-user preferences holding lottery_time; it stays null until onResume finds a logged-in
	 * user.
	 */
	private SharedPreferences sp_user = null;
	private String lotteryResultMsg = "";
	private String str_winningawards;
	/**
	 * Type passed to LotteryDialog: 1 after a successful draw, 0 for notices and errors.
	 */
	private int lotteryResultType = 0;
	/**
	 * True from onPreExecute until the end of onPostExecute, so wheel taps during a draw start no
	 * second task.
	 */
	private boolean isRun = false;
	/**
	 * Set by doInBackground; when true, onPostExecute shows the message at once and message 11
	 * shows nothing.
	 */
	private boolean isException = false;
	/**
	 * Coins won by the last successful draw, or -1 for a prize without coins; only a positive
	 * value is credited.
	 */
	private int addgold = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lottery);
		initView();
		initData();

		RelicApplication.getInstance().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on every resume, so coming back from LoginActivity shows the wheel without
		// recreating the activity.
		userInfo = SharedPreferencesUtils.getUserInfo(mContext);
		if (userInfo != null) {
			img_login.setVisibility(View.GONE);
			circleView.setVisibility(View.VISIBLE);
			sp_user = SharedPreferencesUtils.getSPUSER(mContext,
					userInfo.getUid());
			if (sp_user != null) {
				// A missing lottery_time or one from an earlier day means no draw yet today, so
				// the day's draw count is requested.
				if (!StringUtil.isSameDay(sp_user.getString("lottery_time",
						null))) {
					addLotteryCountTask();
				}
			}
		} else {
			// Without a user the wheel is hidden and cannot be tapped.
			circleView.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	/**
	 * Entry point other screens use to open the wheel.
	 */
	public static void startAction(Activity context) {
		IntentUtil.start_activity_Left(context, LotteryActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 登录 */
		case R.id.img_login:
			IntentUtil.start_activity_Left(mContext, LoginActivity.class);
			break;
		/** 返回 */
		case R.id.image_menu_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}

		// Wheel taps are handled after the switch because circleView is created in code and has no
		// layout id to match there.
		if (v == circleView) {

			if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.showToast(mContext, R.string.no_network);
			} else {
				// userInfo is set here because the wheel is only visible after onResume found a
				// user.
				if (!userInfo.isMobileBinding()) {
					// Dialog_Sure_bind comes back to myHandler, which opens phone binding.
					new PromptDialog(mContext, myHandler,
							R.string.prompt_title, R.string.lottery_bind_phone,
							R.string.now_bind, HandlerMessage.Dialog_Sure_bind).show();
					return;
				}
				// Once a draw is recorded for today, another spin goes ahead only while isShare is
				// true; otherwise the share prompt is shown. With no draw today, isShare is set so
				// the first draw proceeds.
				if (sp_user != null) {
					if (StringUtil.isSameDay(sp_user.getString("lottery_time",
							null))) {
						if (!isShare) {
							new LotteryDialog(LotteryActivity.this, shareHandler, 0,
									getString(R.string.lottery_prompt), 0)
									.show();
							return;
						}
					} else {
						isShare = true;
					}
				} else {
					isShare = true;
				}
				// Ignores taps while a draw is in flight.
				if (!isRun) {
					new lotteryTask().execute();
				}
			}
		}
	}

	private void initView() {
		// The wheel is 115 by 114 dp, centred, and inserted at child index 1 of rl_lottery, so it
		// draws above the first child.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(this, 115), DensityUtil.dip2px(this, 114));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		goldView = (GoldView) findViewById(R.id.goldview);
		image_menu_left = (ImageView) findViewById(R.id.image_menu_left);
		image_menu_right = (ImageView) findViewById(R.id.image_menu_right);
		image_menu_right.setVisibility(View.INVISIBLE);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		rl_layout = (RelativeLayout) findViewById(R.id.rl_lottery);
		circleView = new Circleview(this);
		rl_layout.addView(circleView, 1, lp);
		img_login = (ImageView) findViewById(R.id.img_login);

		image_menu_left.setOnClickListener(this);
		circleView.setOnClickListener(this);
		// This listener is what turns the end of the spin animation into the result dialog.
		circleView.setOnCircleListener(circleListener);
		img_login.setOnClickListener(this);
	}

	private void initData() {
		mContext = this;
		text_menu_title.setText(R.string.dazhuanpan);
	}

	/**
	 * 大转盘动画监听
	 */
	private Circleview.OnCircleListener circleListener = new Circleview.OnCircleListener() {

		@Override
		public void onStop() {
			// 11 is the code myHandler treats as the wheel having stopped.
			myHandler.sendEmptyMessage(11);
		}
	};

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// The isException check limits the result dialog and the coin credit to successful
				// draws.
				if (!isException) {
					new LotteryDialog(LotteryActivity.this, shareHandler,
							lotteryResultType, lotteryResultMsg, 1).show();
					if (addgold > 0) {
						// For example addgold 88 shows "+88" and adds 88 to the stored gold.
						goldView.start(String.format("+%d", addgold));
						SharedPreferencesUtils.changeUserGold(
								getApplicationContext(), 1, addgold);
					}
				}
				break;
			case HandlerMessage.Dialog_Sure_bind:
				PhoneBindActivity.startAction(mContext);
				break;
			default:
				break;
			}

		}

	};
	/**
	 * Code 0 shares the general lottery invitation; code 1 shares the won award, with
	 * str_winningawards formatted into both the title and the content.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 分享
			if (msg.what == 0) {
				ShowShare_lottery(getString(R.string.share_lottery_title),
						getString(R.string.share_lottery_context),
						getString(R.string.share_lottery_img),
						getString(R.string.share_app));
			}
			// 分享中奖
			if (msg.what == 1) {
				ShowShare_lottery(
						String.format(
								getString(R.string.share_winning_context),
								str_winningawards),
						String.format(
								getString(R.string.share_winning_context),
								str_winningawards),
						getString(R.string.share_lottery_img),
						getString(R.string.share_app));
			}
		}
	};

	/**
	 * setStopRoter(false) starts free spinning, setStopPlace lands on a prize slot, and
	 * setStopRoter(true) stops without choosing a slot.
	 */
	private void startLottery() {
		circleView.setStopRoter(false);
	}

	private void stopLottery(int stopIndex) {
		circleView.setStopPlace(stopIndex);
	}

	private void stopLottery() {
		circleView.setStopRoter(true);
	}

	/**
	 * <p>
	 * 功能描述：抽奖处理
	 * </p>
	 */
	private class lotteryTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Prize index from the server; 0 when it names none.
		 */
		private int rid = 1;

		@Override
		protected void onPreExecute() {
			isRun = true;
			startLottery();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread; AsyncTask runs onPostExecute on the UI thread after this
			// returns, so the fields written here are visible there.
			String result = DataRequest.getLotteryResult(userInfo.getUid());
			try {
				if (StringUtil.isBlank(result)) {
					lotteryResultMsg = "操作异常，请重试";
					lotteryResultType = 0;
					isException = true;
					return HandlerMessage.Data_load_error;
				} else {
					LogUtil.error("抽奖", result);
					JSONObject object = new JSONObject(result);
					// On ret 0, isShare is cleared so the next tap on the same day shows the share
					// prompt, and today's date is saved as an eight-digit year-month-day string
					// before returning.
					if (object.optInt("ret") == 0) {
						rid = object.optInt("rid");

						lotteryResultType = 1;
						isShare = false;
						isException = false;
						getLotteryResultText(rid);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMdd");
						SharedPreferences.Editor editor = sp_user.edit();
						editor.putString("lottery_time",
								sdf.format(new Date()));
						editor.commit();
						return HandlerMessage.Data_load_ok;
					} else if (object.optInt("ret") == -1) {
						lotteryResultMsg = "小主，你今天的抽奖次数用完了，明天再来吧！";
						lotteryResultType = 0;
						isException = true;
						return HandlerMessage.Data_load_fail;
					} else {
						lotteryResultMsg = object.optString("msg");
						lotteryResultType = 0;
						isException = true;
						return HandlerMessage.Data_load_fail;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			// Reached only when something in the try threw; the user sees the same message as for
			// an empty response.
			lotteryResultMsg = "操作异常，请重试";
			lotteryResultType = 0;
			isException = true;
			return HandlerMessage.Data_load_error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The returned status code is not read; the branch depends only on isException and
			// rid.
			if (isException) {
				new LotteryDialog(LotteryActivity.this, shareHandler,
						lotteryResultType, lotteryResultMsg, 0).show();
				stopLottery();
			} else {
				// Prizes 4, 6 and 9, and a missing index or one outside 1-14, are reported as an
				// error and the wheel stops without landing. The date has already been saved for
				// them.
				if (rid == 4 || rid == 6 || rid == 9 || rid < 1 || rid > 14) {
					lotteryResultMsg = "操作异常，请重试";
					lotteryResultType = 0;
					new LotteryDialog(LotteryActivity.this, shareHandler,
							lotteryResultType, lotteryResultMsg, 0).show();
					stopLottery();
				} else {
					// The wheel slows onto slot rid, and its onStop then triggers message 11 for
					// the dialog and the coins.
					stopLottery(rid);
				}
			}
			isRun = false;
		}
	}

	/**
	 * <p>
	 * 功能描述：处理中奖结果
	 * </p>
	 */
	private void getLotteryResultText(int rid) {
		// Sets addgold, the dialog text and the share label for slot rid. Slots 1, 3, 5, 7, 10 and
		// 12 carry 28, 88, 388, 188, 58 and 288 coins, and the other slots set addgold to -1. For
		// rid 5 this gives addgold 388 and the label "388惠学币".
		switch (rid) {
		case 1:
			addgold = 28;
			lotteryResultMsg = getString(R.string.winning_1);
			str_winningawards = "28惠学币";
			break;
		case 2:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_2);
			str_winningawards = "20元话费";
			break;
		case 3:
			addgold = 88;
			lotteryResultMsg = getString(R.string.winning_3);
			str_winningawards = "88惠学币";
			break;
		case 4:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_4);
			str_winningawards = "神秘礼物";
			break;
		case 5:
			addgold = 388;
			lotteryResultMsg = getString(R.string.winning_5);
			str_winningawards = "388惠学币";
			break;
		case 6:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_6);
			str_winningawards = "3d电影票";
			break;
		case 7:
			addgold = 188;
			lotteryResultMsg = getString(R.string.winning_7);
			str_winningawards = "188惠学币";
			break;
		case 8:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_8);
			str_winningawards = "10元话费";
			break;
		case 9:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_9);
			str_winningawards = "800现金大奖";
			break;
		case 10:
			addgold = 58;
			lotteryResultMsg = getString(R.string.winning_10);
			str_winningawards = "58惠学币";
			break;
		case 11:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_11);
			str_winningawards = "15元话费";
			break;
		case 12:
			addgold = 288;
			lotteryResultMsg = getString(R.string.winning_12);
			str_winningawards = "288惠学币";
			break;
		case 13:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_13);
			str_winningawards = "5元话费";
			break;
		case 14:
			addgold = -1;
			lotteryResultMsg = getString(R.string.winning_14);
			str_winningawards = "三个月VIP";
			break;
		}
	}
}
