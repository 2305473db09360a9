package com.garvabex.media;

import com.garvabex.media.data.VideoTrackInfo;
import com.garvabex.media.interceptors.EventsInterceptor;

/**
 * A player's settings: the analytics interceptor, the default quality and whether remote videos
 * go through the cache proxy.
 */
public class HTPlayerConfig {

    private EventsInterceptor interceptor = new EventsInterceptor();
    private VideoTrackInfo.VideoQuality videoQuality = VideoTrackInfo.VideoQuality.OD;
    private boolean enableCache = true;

    public EventsInterceptor getInterceptor() {
        return interceptor;
    }

    public VideoTrackInfo.VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public boolean isEnableCache() {
        return enableCache;
    }
}
