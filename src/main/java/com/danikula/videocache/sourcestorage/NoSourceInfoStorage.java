/*
 * Null-object source-info storage in which lookups always miss.
 */
package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

/**
 * Empty cache. It doesn't store any data.
 */
public class NoSourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        // Always returns null, so every lookup misses and nothing is ever stored.
        return null;
    }

    /**
     * Drops every entry, so get never finds one.
     */
    @Override
    public void put(String url, SourceInfo cacheEntry) {
    }

}
