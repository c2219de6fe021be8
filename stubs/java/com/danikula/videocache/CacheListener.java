package com.danikula.videocache;

import java.io.File;

/** The video cache's progress callback (see HttpProxyCacheServer). */
public interface CacheListener {
	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
