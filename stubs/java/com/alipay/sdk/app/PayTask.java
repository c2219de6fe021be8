package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing; the SDK is not served and no payment is
 * made here): every order answers unpaid, as a payment the user left ("6001").
 */
public class PayTask {

	public PayTask(Context context) {
	}

	public PayTask(Activity activity) {
	}

	/** The payment's outcome, keyed as the SDK keys it: always unpaid. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "unpaid");
		return result;
	}
}
