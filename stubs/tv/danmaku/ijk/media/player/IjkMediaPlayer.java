/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native, not served): it plays through
 * android.media.MediaPlayer, so states and callbacks happen on this host. The speed is kept and
 * applied while playing; options are kept, and with the player option enable-accurate-seek set
 * each completed seek is also reported as info 10100 (MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE).
 * reset() leaves it as a new player: no options, speed and volume 1.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Map<String, Long> options = new HashMap<>();
    private float speed = 1.0f;
    private boolean prepared;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnNativeInvokeListener onNativeInvokeListener;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    public IjkMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        });
        // The what and extra passed on are Android MediaPlayer codes, not the error codes
        // ijkplayer's native player reports.
        mediaPlayer.setOnErrorListener((mp, what, extra) ->
                onErrorListener != null && onErrorListener.onError(this, what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) ->
                onInfoListener != null && onInfoListener.onInfo(this, what, extra));
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            // The sample aspect ratio is always reported as 1/1, while ijkplayer reports the
            // stream's own ratio.
            if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, percent);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
            Long accurateSeek = options.get(OPT_CATEGORY_PLAYER + ":enable-accurate-seek");
            if (accurateSeek != null && accurateSeek == 1 && onInfoListener != null) {
                onInfoListener.onInfo(this, 10100, mp.getCurrentPosition());
            }
        });
    }

    /**
     * Options are only stored and never reach a player; enable-accurate-seek is the only one read,
     * whereas ijkplayer hands each option to its native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        prepared = false;
        mediaPlayer.prepareAsync();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void start() {
        mediaPlayer.start();
        applySpeed();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
        prepared = false;
    }

    public void reset() {
        mediaPlayer.reset();
        mediaPlayer.setVolume(1.0f, 1.0f);
        options.clear();
        speed = 1.0f;
        prepared = false;
    }

    @Override
    public void release() {
        mediaPlayer.release();
        prepared = false;
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * ijkplayer applies the rate at once. Here a speed set while not playing waits for start,
     * because Android's setPlaybackParams with a nonzero speed starts playback.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer.isPlaying()) applySpeed();
    }

    private void applySpeed() {
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * The listener is kept but never called, since no native player exists here to invoke it.
     */
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        onNativeInvokeListener = listener;
    }
}
