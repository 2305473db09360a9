/*
 * Connects an Android MediaPlayer to one OnPlayerCallback. setListener registers a lambda for each
 * of seven MediaPlayer events that forwards it to the callback. resetListener clears the same
 * seven registrations. The player is fixed at construction, and each method returns at once if it
 * was null.
 */
package com.garvabex.media.player.local;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garvabex.media.player.OnPlayerCallback;

public class LocalPlayerManage {

    private final MediaPlayer mediaPlayer;

    public LocalPlayerManage(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPlayerOption(boolean enableHardwareDecoder) {
        if (mediaPlayer == null) return;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void setListener(OnPlayerCallback listener) {
        if (mediaPlayer == null) return;
        mediaPlayer.setOnPreparedListener(mp -> {
            if (listener != null) {
                listener.onPrepared();
            }
        });
        // MediaPlayer's size event carries no aspect ratio, so both ratio arguments are passed as
        // 0.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height, 0, 0);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        // The error and info handlers return the callback's answer, or false when no callback was
        // given; the other handlers return nothing.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                return listener.onError(what, extra);
            } else {
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (listener != null) {
                return listener.onInfo(what, extra);
            } else {
                return false;
            }
        });
    }

    /**
     * Clears every listener set in setListener, so the player keeps no reference to the callback
     * afterwards.
     */
    public void resetListener() {
        if (mediaPlayer == null) return;
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnInfoListener(null);

    }
}
