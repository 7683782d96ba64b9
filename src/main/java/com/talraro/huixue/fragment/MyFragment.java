package com.talraro.huixue.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.activity.HaveBuyActivity;
import com.talraro.huixue.activity.ObligationActivity;
import com.talraro.huixue.activity.OpenVipActivity;
import com.talraro.huixue.activity.WatchNotesActivity;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;

/**
 * The "我的" tab: the logged-in user with his coins and VIP state, his unpaid and bought orders with the
 * counts those screens stored, opening VIP and the watch history; logged out, a login prompt.
 */
public class MyFragment extends FragmentSupport implements View.OnClickListener {
	public interface MySlidingMenu {
		public void show();
	}

	private Activity activity;
	private MySlidingMenu showSlidingMenu;
	private View relayout_logined, relayout_nologin;
	private TextView text_username, text_gold, text_vipdays, text_obligation, text_havebuy;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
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
				R.id.btn_openvip, R.id.btn_watchnotes}) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initUserData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initUserData();
		}
	}

	private void initUserData() {
		UserInfoEntity userInfo = SharedPreferencesUtils.getUserInfo(activity);
		relayout_logined.setVisibility(userInfo != null ? View.VISIBLE : View.GONE);
		relayout_nologin.setVisibility(userInfo != null ? View.GONE : View.VISIBLE);
		if (userInfo != null) {
			text_username.setText(userInfo.getNickname());
			text_gold.setText(getString(R.string.huibi, userInfo.getGold()));
			text_vipdays.setText(userInfo.IsOpenVip() ? R.string.member : R.string.no_open_vip);
			text_obligation.setText(String.valueOf(userInfo.getObligationNum()));
			text_havebuy.setText(String.valueOf(userInfo.getHavebuyNum()));
		}
	}

	@Override
	public void onClick(View v) {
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
		}
	}
}
