/*
 * Activity that receives callbacks from the WeChat SDK. Each incoming intent, whether from
 * onCreate or onNewIntent, is first passed to handleIntent, which dispatches to onReq or onResp;
 * both of those only log. The same intent then goes to sendWeixinBroadcast, which reads a
 * SendAuth.Resp from the intent extras. On success it broadcasts the code and state to
 * LoginActivity.ACTION_WEIXIN and closes the activity.
 */
package com.talraro.huixue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.comm.Constant;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.ToastUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI weixinApi = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weixinApi = WXAPIFactory.createWXAPI(this, Constant.weixin_id, false);
		weixinApi.handleIntent(WXEntryActivity.this.getIntent(), this);
		
		sendWeixinBroadcast(getIntent());
	}

	/**
	 * Opens the app's own launcher activity through the package manager.
	 */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Shows the extInfo of an app-extend media object, then also toasts the message's string
		// form whenever msg is non-null.
		if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
		if (msg != null)
			ToastUtil.showToast(this, msg.toString());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent calls return this newer intent instead
		// of the one that first created the activity.
		setIntent(intent);
		weixinApi.handleIntent(intent, this);
		sendWeixinBroadcast(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged here and change no state.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			LogUtil.error("weixin", "get message");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			LogUtil.error("weixin", "show message");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// The label is used only for the log line below; the login result itself is forwarded
		// separately by sendWeixinBroadcast.
		String result = "unknown";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "success";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "cancel";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "denied";
			break;
		default:
			result = "unknown";
			break;
		}

		LogUtil.error("weixin", "onResp=" + result);
	}

	private void sendWeixinBroadcast(Intent intent) {
		// Only ERR_OK (0) is passed on. With any other code nothing is sent and the activity stays
		// open.
		SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			Intent newIntent = new Intent();
			newIntent.setAction(LoginActivity.ACTION_WEIXIN);
			// Restricting the broadcast to this package keeps the code and state from reaching
			// receivers in other apps.
			newIntent.setPackage(getPackageName());
			newIntent.putExtra("code", resp.code);
			newIntent.putExtra("state", resp.state);
			this.sendBroadcast(newIntent);
			// Finishing right after the broadcast returns the user to the screen that started the
			// login.
			finish();
		}
	}
}
