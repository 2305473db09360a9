package com.garvabex.media;

/**
 * Library-wide settings: how many files and bytes the cache proxy keeps.
 */
public class HTPlayerHelper {

    private static final HTPlayerHelper INSTANCE = new HTPlayerHelper();

    private int maxCacheCount = 20;
    private long maxCacheSize = 512L * 1024 * 1024;

    public static HTPlayerHelper getInstance() {
        return INSTANCE;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }
}
