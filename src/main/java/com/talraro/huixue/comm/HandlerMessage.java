/*
 * Declares integer message codes grouped by purpose: dialog choices, login, network and data-load
 * results, sharing, deletion, a playback error, third-party login and sync, and points results.
 */
package com.talraro.huixue.comm;

public  class HandlerMessage {
	
	//通用
	public static final int Dialog_Sure = -2;
	
	public static final int Dialog_Sure_login = 101;
	public static final int Dialog_Sure_deduct = 102;
	public static final int Dialog_Sure_bind = 103;
	public static final int Dialog_Sure_task = 104;
	public static final int Dialog_nowifi_define_oper = 105;
	public static final int Dialog_del = 106;
	
	/**
	 * User_login, Like_succeed and sign_succeed all equal 0, so a check against one of them also
	 * matches the other two.
	 */
	public static final int User_login = 0x00;

	/**网络和数据**/
	public static final int NET_Request_ERROR = 0x14;
	public static final int NET_Request_succeed = 0x15;
	
	/**用户信息**/
	public static final int Data_empty = 2010;
	public static final int Data_load_fail = 2020;
	public static final int Data_load_error = 2030;
	public static final int Data_load_ok = 2040;
	public static final int Like_succeed = 0;
	public static final int sign_succeed = 0;
	
	//分享
	public static final int Share_Cancel = 0x32;
	public static final int Share_succeed = 0x33;
	public static final int Share_fail = 0x34;
	
	//操作
	public static final int btn_del = 2200;
	
	//错误码
	public static final int play_error = 3000;
	
	//第三方
	public static final int QQ_Login = 0x01;
	public static final int Sina_Login = 0x02;
	public static final int Qzone_Login = 0x03;
	public static final int Tencent_WB_Login = 0x04;
	public static final int QQ_Request_succeed = 0x0b;
	public static final int QQ_Request_fail = 0x0c;
	public static final int Thrid_Request_succeed = 0x0d;
	public static final int Thrid_Syn_Fail = 0x0e;
	public static final int Thrid_Syn_Login = 0x0f;
	
	//积分
	public static final int Integral_Success = 66;
	public static final int Integral_Deduct_Fail = 67;
	public static final int Gold_Fail = 68;
	
}
