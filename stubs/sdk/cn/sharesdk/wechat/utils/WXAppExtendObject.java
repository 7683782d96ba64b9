// Stand-in for ShareSDK's WeChat app-extend message object (a share service).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
