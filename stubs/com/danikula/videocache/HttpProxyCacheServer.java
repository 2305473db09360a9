/*
 * Stand-in for the video cache proxy library, which is not served: it caches nothing and hands
 * each URL on unchanged, so the player reads the source itself.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private CacheListener cacheListener;

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public void shutdown() {
        cacheListener = null;
    }

    public static class Builder {
        private int maxCacheFilesCount;
        private long maxCacheSize;

        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public Builder maxCacheSize(long size) {
            maxCacheSize = size;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
