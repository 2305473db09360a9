/*
 * Fans each player callback out, in the order the listeners were added, to every listener in its
 * list, with the same arguments.
 */
package com.garvabex.media.view;

import com.garvabex.media.callback.OnVideoPlayerListener;
import com.garvabex.media.video.VideoStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one listener a video view gives its player: it hands each callback to every listener
 * added through the view.
 */
class OnInnerVideoPlayerListener implements OnVideoPlayerListener {

    /**
     * Copy-on-write lets a listener remove itself or another during a callback; each loop runs
     * over the list as it was when the loop began, so a listener removed mid-loop still gets that
     * one call.
     */
    private final List<OnVideoPlayerListener> listeners = new CopyOnWriteArrayList<>();

    void addVideoViewListener(OnVideoPlayerListener listener) {
        // The contains check keeps one entry per listener by equals, so a listener added twice
        // still gets each event once; null is skipped.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeVideoViewListener(OnVideoPlayerListener listener) {
        // Removing an absent listener changes nothing.
        listeners.remove(listener);
    }

    @Override
    public void onStateChanged(VideoStatus status) {
        // There is no catch around the calls, so an exception from one listener ends the loop and
        // the listeners after it miss that event.
        for (OnVideoPlayerListener listener : listeners) listener.onStateChanged(status);
    }

    @Override
    public void onLoadingStart() {
        for (OnVideoPlayerListener listener : listeners) listener.onLoadingStart();
    }

    @Override
    public void onLoadingEnd() {
        for (OnVideoPlayerListener listener : listeners) listener.onLoadingEnd();
    }

    @Override
    public void onPrepared(float duration) {
        for (OnVideoPlayerListener listener : listeners) listener.onPrepared(duration);
    }

    @Override
    public void onSeekStart(float time) {
        for (OnVideoPlayerListener listener : listeners) listener.onSeekStart(time);
    }

    @Override
    public void onSeekComplete(float time) {
        for (OnVideoPlayerListener listener : listeners) listener.onSeekComplete(time);
    }

    @Override
    public void onProgressChanged(float time, float bufferTime) {
        for (OnVideoPlayerListener listener : listeners) listener.onProgressChanged(time, bufferTime);
    }

    @Override
    public void onCompletion() {
        for (OnVideoPlayerListener listener : listeners) listener.onCompletion();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        for (OnVideoPlayerListener listener : listeners) listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        for (OnVideoPlayerListener listener : listeners) listener.onError(errorCode, errorMsg);
    }
}
