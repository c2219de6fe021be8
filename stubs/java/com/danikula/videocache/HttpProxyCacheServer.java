package com.danikula.videocache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the caching media proxy: it keeps no cache, so the URL it hands back is the
 * source's own, which the player streams directly.
 */
public class HttpProxyCacheServer {
	private final List<CacheListener> listeners = new ArrayList<CacheListener>();

	public HttpProxyCacheServer(Context context) {
	}

	/**
	 * The source URL comes back unchanged and listeners are never called, while the library hands
	 * back a local proxy URL and reports cache progress to them.
	 */
	public String getProxyUrl(String url) {
		return url;
	}

	public boolean isCached(String url) {
		return false;
	}

	public void registerCacheListener(CacheListener listener, String url) {
		listeners.add(listener);
	}

	public void unregisterCacheListener(CacheListener listener) {
		listeners.remove(listener);
	}
}
