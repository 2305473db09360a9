package com.garvabex.media.player.ijk;

import com.garvabex.media.player.OnPlayerCallback;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Routes IjkMediaPlayer callbacks to one OnPlayerCallback and sets its options; with a null
 * player every method does nothing.
 */
public class IJKMediaPlayerManage {

    private final IjkMediaPlayer mediaPlayer;

    public IJKMediaPlayerManage(IjkMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Hardware decoding through mediacodec, or software decoding, and accurate seeks (info 10100
     * when one completes); like the other options they have to be set before prepareAsync.
     */
    public void setPlayerOption(boolean enableHardwareDecoder) {
        if (mediaPlayer == null) return;
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", enableHardwareDecoder ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
    }

    public void setListener(OnPlayerCallback listener) {
        if (mediaPlayer == null || listener == null) return;
        mediaPlayer.setOnPreparedListener(mp -> listener.onPrepared());
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) ->
                listener.onVideoSizeChanged(width, height, sarNum, sarDen));
        mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(what, extra));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(percent));
        mediaPlayer.setOnSeekCompleteListener(mp -> listener.onSeekComplete());
        mediaPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(what, extra));
        mediaPlayer.setOnNativeInvokeListener(listener::onNativeInvoke);
    }

    /**
     * Clears every listener so the released player keeps no reference to the callback.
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
        mediaPlayer.setOnNativeInvokeListener(null);
    }
}
