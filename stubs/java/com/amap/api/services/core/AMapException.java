package com.amap.api.services.core;

/** The search service's error, with its code (1000 is success). */
public class AMapException extends Exception {
	public static final int CODE_AMAP_SUCCESS = 1000;
	public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1802;

	private final int errorCode;

	public AMapException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
