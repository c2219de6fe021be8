package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

/** Where the video cache keeps what it knows of each source. */
public interface SourceInfoStorage {
	SourceInfo get(String url);

	void put(String url, SourceInfo sourceInfo);
}
