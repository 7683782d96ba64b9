// Stand-in for the WeChat SDK's sign-in request and response (a sign-in service). The response
// travels in an Intent's extras; see IWXAPI.sendReq in WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	static final String KEY_ERRCODE = "errcode";
	static final String KEY_CODE = "code";
	static final String KEY_STATE = "state";

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public Resp() {
		}

		// Extras that hold no response give a failed one (-1, the SDK's ERR_COMM).
		public Resp(Bundle bundle) {
			errCode = bundle == null ? -1 : bundle.getInt(KEY_ERRCODE, -1);
			if (bundle != null) {
				code = bundle.getString(KEY_CODE);
				state = bundle.getString(KEY_STATE);
			}
		}

		public void toBundle(Bundle bundle) {
			bundle.putInt(KEY_ERRCODE, errCode);
			bundle.putString(KEY_CODE, code);
			bundle.putString(KEY_STATE, state);
		}
	}
}
