/*
 * Gives every OnVideoPlayerListener callback an empty body, so a subclass overrides only the
 * events it needs and every other event is ignored.
 */
package com.garvabex.media.view;

import com.garvabex.media.callback.OnVideoPlayerListener;
import com.garvabex.media.video.VideoStatus;

/**
 * A video player listener that does nothing, for overriding only the callbacks needed.
 */
public class DefaultVideoPlayerListener implements OnVideoPlayerListener {
    @Override
    public void onStateChanged(VideoStatus status) {
    }

    @Override
    public void onLoadingStart() {
    }

    @Override
    public void onLoadingEnd() {
    }

    @Override
    public void onPrepared(float duration) {
    }

    @Override
    public void onSeekStart(float time) {
    }

    @Override
    public void onSeekComplete(float time) {
    }

    @Override
    public void onProgressChanged(float time, float bufferTime) {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
