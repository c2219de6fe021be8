package io.rong.imlib.model;

import android.net.Uri;

/** Part of the IM cloud replacement (io.rong is not served): a public service account. */
public class PublicServiceProfile {

	private String targetId;
	private String name;
	private Uri portraitUri;

	public String getTargetId() {
		return targetId;
	}

	public String getName() {
		return name;
	}

	public Uri getPortraitUri() {
		return portraitUri;
	}
}
