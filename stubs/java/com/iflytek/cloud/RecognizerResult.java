package com.iflytek.cloud;

/** Stand-in for iFlytek's recognition result: the JSON text of one result. */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
