package com.garvabex.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.garvabex.media.callback.OnInnerPlayerListener;

/**
 * A media player with numbered states: 0 released, 4 created or reset, 8 preparing, 10 prepared,
 * 12 playing, 16 paused, 20 stopped, 24 completed, 26 error. Each state change is passed to the
 * listener. The player is created with the object, so it is usable right after new.
 */
public abstract class BasePlayer implements IPlayer {

    private int playerState;
    private int targetState;
    protected String videoUrl;
    protected boolean enableHardwareDecoder;
    protected OnInnerPlayerListener playerListener;
    protected int videoRotate;
    private int videoWidth;
    private int videoHeight;

    public BasePlayer() {
        createPlayer();
    }

    public abstract void createPlayer();

    public abstract void prepare();

    public abstract void release();

    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void seekTo(long msec);

    public abstract float getSpeed();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    protected void switchState(int state) {
        playerState = state;
        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }
    }

    /** The state a caller asked for, kept even when the player could not reach it yet. */
    protected void targetState(int state) {
        targetState = state;
    }

    public int getPlayerState() {
        return playerState;
    }

    /** An error of the player itself (no source, failed load or start), retried after a delay. */
    protected void onError(int errorCode, String errorMsg) {
        switchState(26);
        if (playerListener != null) {
            playerListener.onError(1, errorCode, errorMsg);
        }
    }

    protected void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        if (playerListener != null) {
            playerListener.onVideoSizeChanged(width, height, sarNum, sarDen);
        }
    }

    public void setVideoSource(String url) {
        videoUrl = url;
    }

    public void setOnPlayerListener(OnInnerPlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return playerState == 12;
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
        enableHardwareDecoder = enable;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoRotate() {
        return videoRotate;
    }
}
