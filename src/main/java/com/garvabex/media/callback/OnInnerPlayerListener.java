package com.garvabex.media.callback;

/**
 * What a BasePlayer tells its owner: state codes, loading, preparation, seek, completion, size and
 * errors (type 1 retried after a delay, type 2 at once).
 */
public interface OnInnerPlayerListener {
    void onStateChanged(int state);

    void onLoadingStart();

    void onLoadingEnd();

    void onPrepared(long duration);

    void onSeekComplete();

    void onCompletion();

    void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

    void onError(int type, int errorCode, String errMsg);
}
