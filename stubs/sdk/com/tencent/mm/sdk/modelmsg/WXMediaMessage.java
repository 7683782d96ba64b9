// Stand-in for the WeChat SDK's media message (a sign-in service); the app only reads mediaObject.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public Object mediaObject;
}
