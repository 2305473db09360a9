/*
 * Receives an audio player's state, loading, preparation, seek, progress, completion and error
 * events, with times as floats.
 */
package com.garvabex.media.callback;

import com.garvabex.media.video.VideoStatus;

public interface OnAudioPlayerListener {
    void onStateChanged(VideoStatus status);

    void onLoadingStart();

    void onLoadingEnd();

    void onPrepared(float duration);

    void onSeekComplete(float time);

    void onProgressChanged(float time, float bufferTime);

    void onCompletion();

    void onError(int errorCode, String errorMsg);
}
