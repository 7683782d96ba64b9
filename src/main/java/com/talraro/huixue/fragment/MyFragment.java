/*
 * Draws the 我的 tab from the user saved in SharedPreferencesUtils. initUserData shows the logged-in
 * or logged-out layout from it. getOrderCountTask and checkInviteCodeTask run requests on AbTasks,
 * write results back into the saved user, then redraw through initUserData. Order counts are
 * fetched again each time the tab becomes visible, on resume or when shown after being hidden. The
 * host activity must implement MySlidingMenu.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.activity.HaveBuyActivity;
import com.talraro.huixue.activity.ObligationActivity;
import com.talraro.huixue.activity.OpenVipActivity;
import com.talraro.huixue.activity.WatchNotesActivity;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.dialog.InputDialog;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.util.ToastUtil;

/**
 * The "我的" tab: the logged-in user with his coins and VIP state, his unpaid and bought orders with their
 * counts (fetched each time the tab is shown), entering an invite code, opening VIP and the watch history;
 * logged out, a login prompt.
 */
public class MyFragment extends FragmentSupport implements View.OnClickListener {
	public interface MySlidingMenu {
		public void show();
	}

	private Activity activity;
	private MySlidingMenu showSlidingMenu;
	private View relayout_logined, relayout_nologin;
	private TextView text_username, text_gold, text_vipdays, text_obligation, text_havebuy;
	private static final int MSG_INVITE_CODE = 1;
	/** Receives the code entered in the invite code dialog. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INVITE_CODE) {
				checkInviteCodeTask(msg.obj.toString().trim());
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A host that does not implement MySlidingMenu throws ClassCastException here.
		showSlidingMenu = (MySlidingMenu) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		((TextView) view.findViewById(R.id.text_menu_title)).setText(R.string.my);
		relayout_logined = view.findViewById(R.id.relayout_logined);
		relayout_nologin = view.findViewById(R.id.relayout_nologin);
		text_username = (TextView) view.findViewById(R.id.text_username);
		text_gold = (TextView) view.findViewById(R.id.text_gold);
		text_vipdays = (TextView) view.findViewById(R.id.text_vipdays);
		text_obligation = (TextView) view.findViewById(R.id.text_obligation);
		text_havebuy = (TextView) view.findViewById(R.id.text_havebuy);
		for (int id : new int[] {R.id.image_menu_left, R.id.relayout_nologin, R.id.layout_obligation, R.id.layout_havebuy,
				R.id.btn_openvip, R.id.btn_watchnotes, R.id.btn_check_invite_code}) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initUserData();
		// A hidden fragment still resumes with its activity, so counts are fetched only while the
		// tab is visible.
		if (!isHidden()) {
			getOrderCountTask();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not call onResume, so a return to this tab refreshes
		// here.
		if (!hidden) {
			initUserData();
			getOrderCountTask();
		}
	}

	public void initUserData() {
		UserInfoEntity userInfo = SharedPreferencesUtils.getUserInfo(activity);
		relayout_logined.setVisibility(userInfo != null ? View.VISIBLE : View.GONE);
		relayout_nologin.setVisibility(userInfo != null ? View.GONE : View.VISIBLE);
		if (userInfo != null) {
			text_username.setText(userInfo.getNickname());
			// The coin count fills the huibi format string.
			text_gold.setText(getString(R.string.huibi, userInfo.getGold()));
			text_vipdays.setText(userInfo.IsOpenVip() ? R.string.member : R.string.no_open_vip);
		}
		// When logged out, the counts are blanked so an earlier user's numbers do not stay
		// visible.
		text_obligation.setText(userInfo != null ? String.valueOf(userInfo.getObligationNum()) : "");
		text_havebuy.setText(userInfo != null ? String.valueOf(userInfo.getHavebuyNum()) : "");
	}

	/** Fetches the counts of unpaid and bought orders and stores them in the saved user. */
	private void getOrderCountTask() {
		final UserInfoEntity userInfo = SharedPreferencesUtils.getUserInfo(activity);
		if (userInfo == null) {
			return;
		}
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int resultCode = 0;

			@Override
			public void get() {
				try {
					// Both replies must contain text; if either is blank the load counts as an
					// error and nothing is saved.
					String obligation = DataRequest.getOrderInfo(userInfo.getUid(), 0, 1);
					String havebuy = DataRequest.getOrderInfo(userInfo.getUid(), 1, 1);
					if (StringUtil.isBlank(obligation) || StringUtil.isBlank(havebuy)) {
						resultCode = HandlerMessage.Data_load_error;
					} else {
						// The saved user is read again after the requests and written back only if
						// it has the same uid, so a logout or another login made meanwhile is not
						// overwritten.
						UserInfoEntity user = SharedPreferencesUtils.getUserInfo(activity);
						if (user != null && user.getUid().equals(userInfo.getUid())) {
							user.setObligationNum(new JSONObject(obligation).optInt("counts"));
							user.setHavebuyNum(new JSONObject(havebuy).optInt("counts"));
							SharedPreferencesUtils.saveUserInfo(activity, user);
							resultCode = HandlerMessage.Data_load_ok;
						}
					}
				} catch (Exception e) {
					// An exception leaves resultCode at 0, so update redraws nothing.
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				// isAdded guards the redraw, since the fragment may have been detached while the
				// requests ran.
				if (resultCode == HandlerMessage.Data_load_ok && isAdded()) {
					initUserData();
				}
			}
		});
		mAbTask.execute(item);
	}

	/** Sends an entered invite code; a right one adds its coins to the user. */
	private void checkInviteCodeTask(final String code) {
		final UserInfoEntity userInfo = SharedPreferencesUtils.getUserInfo(activity);
		if (userInfo == null) {
			return;
		}
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private int resultCode = 0;
			private int gold;
			private String resultMsg;

			@Override
			public void get() {
				try {
					String result = DataRequest.checkInviteCode(userInfo.getUid(), code);
					if (StringUtil.isBlank(result)) {
						resultMsg = activity.getString(R.string.loading_no_network);
						resultCode = HandlerMessage.Data_load_error;
					} else {
						JSONObject object = new JSONObject(result);
						resultMsg = object.optString("msg");
						gold = object.optInt("gold");
						// ret 0 means success; msg is shown as a toast in every case, while gold
						// is applied only on success.
						resultCode = object.optInt("ret") == 0 ? HandlerMessage.Data_load_ok : HandlerMessage.Data_load_fail;
					}
				} catch (Exception e) {
					resultMsg = activity.getString(R.string.loading_no_network);
					resultCode = HandlerMessage.Data_load_error;
				}
			}

			@Override
			public void update() {
				if (resultCode == HandlerMessage.Data_load_ok) {
					SharedPreferencesUtils.changeUserGold(activity, 1, gold);
					if (isAdded()) {
						initUserData();
					}
				}
				// Shown through the activity, so the toast appears even when the fragment is no
				// longer added.
				ToastUtil.showToast(activity, resultMsg);
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onClick(View v) {
		// The menu icon is checked first so it works when logged out; every other view needs a
		// saved user and otherwise opens the login.
		if (v.getId() == R.id.image_menu_left) {
			showSlidingMenu.show();
		} else if (SharedPreferencesUtils.getUserInfo(activity) == null) {
			IntentUtil.start_activity_Left(activity, LoginActivity.class);
		} else if (v.getId() == R.id.layout_obligation) {
			IntentUtil.start_activity_Left(activity, ObligationActivity.class);
		} else if (v.getId() == R.id.layout_havebuy) {
			IntentUtil.start_activity_Left(activity, HaveBuyActivity.class);
		} else if (v.getId() == R.id.btn_openvip) {
			OpenVipActivity.startAction(activity);
		} else if (v.getId() == R.id.btn_watchnotes) {
			IntentUtil.start_activity_Left(activity, WatchNotesActivity.class);
		} else if (v.getId() == R.id.btn_check_invite_code) {
			new InputDialog(activity, handler, R.string.check_invite, R.string.please_input_invite, R.string.define,
					MSG_INVITE_CODE).show();
		}
	}
}
