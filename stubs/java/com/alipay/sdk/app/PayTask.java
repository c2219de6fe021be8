package com.alipay.sdk.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment task (billing, which can't be had here): every payment answers
 * unpaid, as when the user cancels (resultStatus 6001).
 */
public class PayTask {
	public PayTask(Context context) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// Returns at once, ignoring orderInfo and showLoading; no payment page opens.
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "not paid");
		return result;
	}
}
