/*
 * Called with a VideoTrackInfo: its track index, quality and play URL.
 */
package com.garvabex.media.callback;

import com.garvabex.media.data.VideoTrackInfo;

public interface OnQualityChangedListener {
    void onChanged(VideoTrackInfo trackInfo);
}
