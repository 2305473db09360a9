/* Stand-in for the video cache proxy (see HttpProxyCacheServer): cache progress of a URL. */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
