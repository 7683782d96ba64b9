/*
 * Holds the signed-in user's profile and counters: identity and contact fields, gold, sign-in
 * count, VIP state and two order counts. The only logic is isMobileBinding, which decides from the
 * stored mobile text whether a phone number is bound.
 */
package com.talraro.huixue.model;

/**
 * The logged-in user, as parsed by JsonToEntity.jsonToUserInfo and kept by
 * SharedPreferencesUtils.
 */
public class UserInfoEntity {

	private String uid;
	private String username;
	private int sex;
	private String nickname;
	private String avatar;
	private String small_avatar;
	private String big_avatar;
	private String mobile;
	private String email;
	/**
	 * Gold is an int count, and setGold replaces it rather than adding to it.
	 */
	private int gold;
	private int sign_times;
	private String focus;
	/** The server's "vip" (1 = VIP now). */
	private boolean openVip;
	private int obligationNum;
	private int havebuyNum;

	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getSmall_avatar() { return small_avatar; }
	public void setSmall_avatar(String small_avatar) { this.small_avatar = small_avatar; }
	public String getBig_avatar() { return big_avatar; }
	public void setBig_avatar(String big_avatar) { this.big_avatar = big_avatar; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public int getGold() { return gold; }
	public void setGold(int gold) { this.gold = gold; }
	public int getSign_times() { return sign_times; }
	public void setSign_times(int sign_times) { this.sign_times = sign_times; }
	public String getFocus() { return focus; }
	public void setFocus(String focus) { this.focus = focus; }
	/**
	 * Spelled with a capital I, so tools that look for isOpenVip or getOpenVip by bean naming will
	 * not find this accessor.
	 */
	public boolean IsOpenVip() { return openVip; }
	public void setOpenVip(boolean openVip) { this.openVip = openVip; }
	public int getObligationNum() { return obligationNum; }
	public void setObligationNum(int obligationNum) { this.obligationNum = obligationNum; }
	public int getHavebuyNum() { return havebuyNum; }
	public void setHavebuyNum(int havebuyNum) { this.havebuyNum = havebuyNum; }

	/** True when a phone number is bound. */
	public boolean isMobileBinding() {
		// Null, empty and whitespace-only values all count as not bound, because trim drops the
		// blanks before the length check; "  " gives false and " 5 " gives true.
		return mobile != null && mobile.trim().length() > 0;
	}
}
