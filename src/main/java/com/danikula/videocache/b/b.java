package com.danikula.videocache.b;

import com.danikula.videocache.SourceInfo;
import com.danikula.videocache.sourcestorage.SourceInfoStorage;

/**
 * Empty cache. It doesn't store any data.
 */
public class b implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        // Always returns null, so every lookup misses and nothing is ever stored.
        return null;
    }

    @Override
    public void put(String url, SourceInfo cacheEntry) {
    }

}
