package com.danikula.videocache.b;

import com.danikula.videocache.q;

/**
 * Empty cache. It doesn't store any data.
 */
public class b implements c {

    @Override
    public q a(String url) {
        // Always returns null, so every lookup misses and nothing is ever stored.
        return null;
    }

    @Override
    public void a(String url, q cacheEntry) {
    }

}
