package com.iflytek.cloud;

/** Stand-in for iFlytek's recognition error: a code and its description. */
public class SpeechError extends Exception {
	/** The speech component is not installed (this machine has no recognizer). */
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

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
