// Stand-in for the Alipay SDK (billing): pay() answers unpaid, as a user who cancels,
// "resultStatus={6001};memo={...};result={}". Test-only: setNextResultStatus("9000") makes the
// next pay() answer with that status (paid), once; the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String status = nextResultStatus;
		nextResultStatus = null;
		return status;
	}

	public String pay(String orderInfo) {
		String status = takeResultStatus();
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		if (status != null) {
			return "resultStatus={" + status + "};memo={};result={}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
