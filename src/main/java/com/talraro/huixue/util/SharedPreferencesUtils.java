/*
 * Keeps three kinds of private preference files: "huixue" for settings, "user" for the logged-in
 * user and "user_<uid>" for each user. A user counts as logged in only while "user" holds a
 * non-empty uid. saveUserInfo writes every field, getUserInfo rebuilds the entity from them,
 * clearUserInfo empties the file, and changeUserGold works through the first two.
 */
package com.talraro.huixue.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talraro.huixue.model.UserInfoEntity;

/**
 * The app's preference files: general settings, the logged-in user (one key per field in the
 * "user" file) and each user's own task records.
 */
public class SharedPreferencesUtils {

	private static final String SP_SETTINGS = "huixue";
	private static final String SP_USER = "user";
	private static final String SP_USER_PREFIX = "user_";

	/**
	 * Eager single instance; only getSharedPreferences is an instance method, and the rest are
	 * static.
	 */
	private static SharedPreferencesUtils instance = new SharedPreferencesUtils();

	public static SharedPreferencesUtils getIntance() {
		return instance;
	}

	/** General settings (location, update and push switches, search cache...). */
	public SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
	}

	/** Records of one user (sign-in, comment, share and lottery days and counts). */
	public static SharedPreferences getSPUSER(Context context, String uid) {
		// uid "42" gives the file "user_42"; clearUserInfo does not touch these files.
		return context.getSharedPreferences(SP_USER_PREFIX + uid, Context.MODE_PRIVATE);
	}

	/** Saves user as the logged-in user. */
	public static void saveUserInfo(Context context, UserInfoEntity user) {
		// All fields go into one editor and are applied together by one commit.
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE).edit();
		editor.putString("uid", user.getUid());
		editor.putString("username", user.getUsername());
		editor.putInt("sex", user.getSex());
		editor.putString("nickname", user.getNickname());
		editor.putString("avatar", user.getAvatar());
		editor.putString("small_avatar", user.getSmall_avatar());
		editor.putString("big_avatar", user.getBig_avatar());
		editor.putString("mobile", user.getMobile());
		editor.putString("email", user.getEmail());
		editor.putInt("gold", user.getGold());
		editor.putInt("sign_times", user.getSign_times());
		editor.putString("focus", user.getFocus());
		editor.putBoolean("vip", user.IsOpenVip());
		editor.putInt("obligationNum", user.getObligationNum());
		editor.putInt("havebuyNum", user.getHavebuyNum());
		// commit writes synchronously, so a getUserInfo call right after reads the new values.
		editor.commit();
	}

	/** The logged-in user, or null when nobody is logged in. */
	public static UserInfoEntity getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		// An empty uid counts as logged out, the same as a missing one.
		if (uid == null || uid.length() == 0) {
			return null;
		}
		UserInfoEntity user = new UserInfoEntity();
		user.setUid(uid);
		// Fields missing from the file come back as "", 0 or false.
		user.setUsername(sp.getString("username", ""));
		user.setSex(sp.getInt("sex", 0));
		user.setNickname(sp.getString("nickname", ""));
		user.setAvatar(sp.getString("avatar", ""));
		user.setSmall_avatar(sp.getString("small_avatar", ""));
		user.setBig_avatar(sp.getString("big_avatar", ""));
		user.setMobile(sp.getString("mobile", ""));
		user.setEmail(sp.getString("email", ""));
		user.setGold(sp.getInt("gold", 0));
		user.setSign_times(sp.getInt("sign_times", 0));
		user.setFocus(sp.getString("focus", ""));
		user.setOpenVip(sp.getBoolean("vip", false));
		user.setObligationNum(sp.getInt("obligationNum", 0));
		user.setHavebuyNum(sp.getInt("havebuyNum", 0));
		return user;
	}

	/** Logs the user out. */
	public static void clearUserInfo(Context context) {
		// Removes every key, uid included, so getUserInfo returns null afterwards.
		context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Changes the saved user's coins: op 1 adds amount, 0 subtracts it. Nothing happens when
	 * nobody is logged in.
	 */
	public static void changeUserGold(Context context, int op, int amount) {
		UserInfoEntity user = getUserInfo(context);
		if (user == null) {
			return;
		}
		// Any op other than 1 subtracts: gold 50 with amount 20 becomes 70 for op 1 and 30 for op
		// 0. The whole user is then written back.
		user.setGold(op == 1 ? user.getGold() + amount : user.getGold() - amount);
		saveUserInfo(context, user);
	}
}
