// Stand-in for the WeChat SDK's command types (a sign-in service).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_SENDAUTH = 1;
	int COMMAND_GETMESSAGE_FROM_WX = 3;
	int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
