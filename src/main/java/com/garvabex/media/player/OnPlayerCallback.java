package com.garvabex.media.player;

import android.os.Bundle;

/**
 * The callbacks of the underlying media player, routed by its manage class.
 */
public interface OnPlayerCallback {
    void onPrepared();

    void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    boolean onNativeInvoke(int code, Bundle bundle);

    boolean onInfo(int what, int extra);

    boolean onError(int what, int extra);
}
