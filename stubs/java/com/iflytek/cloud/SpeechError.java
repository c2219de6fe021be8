package com.iflytek.cloud;

/** Stand-in for iFlytek's recognition error: a code and its description. */
public class SpeechError extends Exception {
	/** Nothing was said while the recognizer listened. */
	public static final int ERROR_NO_SPEECH = 10118;

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
	}
}
