/*
 * Gathers shared string keys, account and key settings, and numeric content-type codes as public
 * static constants, so every class that reads one of them gets the same value.
 */
package com.talraro.huixue.comm;

public class Constant {

	/**
	 * Key names are compared as exact strings, so their case matters: SYNLOGINCODE holds the
	 * mixed-case synLoginCode.
	 */
	public static final String ACTION = "action";
	public static final String OPERATE = "operate";
	public static final String AppCode = "appcode";
	public static final String UID = "uid";
	public static final String INTEGRAL = "integral";
	public static final String Type = "type";
	public static final String APP_ID = "appid";
	public static final String APP_KEY = "appkey";
	public static final String SYNLOGINCODE = "synLoginCode";
	
	public static final String weixin_id = "YOUR_WEIXIN_APP_ID";
	public static final String weixin_secret = "YOUR_WEIXIN_APP_SECRET";
	
	/**
	 * One key string for every caller that reads encryptKey, so changing it changes all of them at
	 * once.
	 */
	public static final String encryptKey = "YOUR_ENCRYPT_KEY";
	
	//1.视频。2.课程。3.新课程
	public static final int Type_Video = 1;
	public static final int Type_School = 2;
	public static final int Type_Course = 3;
	
	//系统id
	public static final String appid_Value = "YOUR_APP_ID";
	public static final String appkey_Value = "YOUR_APP_KEY";
	
	//华南区
	public static final String KJ_appid_Value = "YOUR_REGION_APP_ID";
	public static final String KJ_appkey_Value = "YOUR_REGION_APP_KEY";
	
	//支付宝：合作者身份、收款账号、商户RSA私钥（PKCS8，Base64）
	public static final String alipay_partner = "YOUR_ALIPAY_PARTNER";
	public static final String alipay_seller = "YOUR_ALIPAY_SELLER";
	public static final String alipay_rsa_private = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
	
	
}
