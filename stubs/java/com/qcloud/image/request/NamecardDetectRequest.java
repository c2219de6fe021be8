package com.qcloud.image.request;

import java.io.File;

/** Stand-in for the cloud image service's business-card request: the bucket and the card images. */
public class NamecardDetectRequest {
	private final String bucketName;
	private final File[] images;
	private final int retImage;

	public NamecardDetectRequest(String bucketName, File[] images, int retImage) {
		this.bucketName = bucketName;
		this.images = images;
		this.retImage = retImage;
	}

	public File[] getImages() {
		return images;
	}
}
