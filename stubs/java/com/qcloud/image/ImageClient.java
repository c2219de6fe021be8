package com.qcloud.image;

import com.qcloud.image.exception.AbstractImageException;
import com.qcloud.image.request.NamecardDetectRequest;

/**
 * Stand-in for the cloud image service's client (a business-card OCR server that can't be had
 * here): every request fails with the service's error.
 */
public class ImageClient {
	public ImageClient(String appId, String secretId, String secretKey, String host) {
	}

	public String namecardDetect(NamecardDetectRequest request) throws AbstractImageException {
		throw new AbstractImageException("the business-card recognition service can't be reached") {
		};
	}
}
