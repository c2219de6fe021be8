package org.lanvavo.college.alipay;

import java.util.Map;

/** The outcome of an Alipay payment as the pay call hands it back: its status code, result and memo. */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	/** "9000" paid, "8000" being confirmed, "6001" left by the user, anything else failed. */
	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
