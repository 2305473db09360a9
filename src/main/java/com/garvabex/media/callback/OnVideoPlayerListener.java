/*
 * Receives a video player's events; beyond the audio listener's set it also gets seek starts and
 * video size changes, with times as floats.
 */
package com.garvabex.media.callback;

import com.garvabex.media.video.VideoStatus;

public interface OnVideoPlayerListener {
    void onStateChanged(VideoStatus status);

    void onLoadingStart();

    void onLoadingEnd();

    void onPrepared(float duration);

    void onSeekStart(float time);

    void onSeekComplete(float time);

    void onProgressChanged(float time, float bufferTime);

    void onCompletion();

    void onVideoSizeChanged(int width, int height);

    void onError(int errorCode, String errorMsg);
}
