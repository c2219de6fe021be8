package io.rong.imlib.model;

import android.net.Uri;

/** Part of the IM cloud replacement (io.rong is not served): a group's id, name and portrait. */
public class Group {

	private String id;
	private String name;
	private Uri portraitUri;

	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Uri getPortraitUri() {
		return portraitUri;
	}

	public void setPortraitUri(Uri portraitUri) {
		this.portraitUri = portraitUri;
	}
}
