/*
 * Polls a player for its position while it plays and passes each value to a listener, using this
 * Handler's message queue. start posts a delayed message. handleMessage reports the position and
 * posts again while the player is playing, so the polling stops by itself when playback stops, or
 * earlier through stop.
 */
package com.garvabex.media.manage;

import android.os.Handler;
import android.os.Message;

import com.garvabex.media.callback.OnVideoProgressListener;
import com.garvabex.media.player.BasePlayer;

/**
 * @Description: 视频进度变化Timer
 */
public class VideoProgressTimer extends Handler {

    /**
     * 最小更新间隔
     */
    public static final int MIN_UPDATE_INTERVAL_MS = 200;
    /**
     * 最大更新间隔
     */
    private static final int MAX_UPDATE_INTERVAL_MS = 1000;


    /**
     * The message code that start posts and stop removes; handleMessage reacts to no other code.
     */
    private final int PLAYER_PROGRESS = 234;
    private BasePlayer player;
    private OnVideoProgressListener listener;

    public VideoProgressTimer(BasePlayer baseVideoPlayer) {
        this.player = baseVideoPlayer;
    }

    public void setListener(OnVideoProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (player == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case PLAYER_PROGRESS:
                listener.onProgressChanged(player.getCurrentPosition());
                //继续延迟发送
                if (player.isPlaying()) {
                    // Rescheduling only while playing means a paused player needs a new start call
                    // to resume updates.
                    start(getUpdateInterval());
                }
                break;
        }
    }

    private int getUpdateInterval() {
        if (player == null) {
            return 0;
        }
        // Faster playback polls more often. Speed 2 gives 500 ms, speed 0.5 gives 2000, clamped to
        // 1000, and speed 8 gives 125, raised to 200. Speed 0 makes the division infinite, the
        // cast turns that into Integer.MAX_VALUE, and the result is clamped to 1000.
        int updateInterval = (int) (1000F / player.getSpeed());
        return Math.max(Math.min(updateInterval, MAX_UPDATE_INTERVAL_MS), MIN_UPDATE_INTERVAL_MS);
    }

    public void start(long delay) {
        if (listener == null) {
            return;
        }
        // Posts nothing without a listener, because handleMessage would discard the message
        // anyway.
        sendEmptyMessageDelayed(PLAYER_PROGRESS, delay);
    }

    public void stop() {
        removeMessages(PLAYER_PROGRESS);
    }
}
