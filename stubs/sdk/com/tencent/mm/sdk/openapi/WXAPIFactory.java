// Stand-in for the WeChat SDK (a sign-in service): sendReq of a SendAuth.Req grants it at once,
// starting the app's <package>.wxapi.WXEntryActivity with a SendAuth.Resp (errCode 0, a fresh
// random code, the request's state) in its extras; handleIntent hands that Resp to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final String KEY_COMMAND = "command";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = UUID.randomUUID().toString().replace("-", "");
				resp.state = ((SendAuth.Req) req).state;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				extras.putInt(KEY_COMMAND, req.getType());
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(extras);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(KEY_COMMAND)) {
					return false;
				}
				handler.onResp(new SendAuth.Resp(intent.getExtras()));
				return true;
			}
		};
	}
}
