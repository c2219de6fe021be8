/*
 * Keeps only the resultStatus entry of the raw result map; a null map, or one without that key,
 * leaves it null.
 */
package org.lanvavo.college.alipay;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果表; resultStatus 为 "9000" 时支付成功。
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
