package com.qcloud.image.exception;

/** Stand-in for the cloud image service's error (see com.qcloud.image.ImageClient). */
public abstract class AbstractImageException extends Exception {
	public AbstractImageException(String message) {
		super(message);
	}
}
