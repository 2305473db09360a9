/*
 * Puts a swappable video player behind a view: each playback, query and setting call is forwarded
 * to the held BaseVideoPlayer, and with no player, commands do nothing and queries return fixed
 * defaults. An HTVideoPlayer is created during construction, and setVideoPlayer can replace it
 * after destroying the old one. initPlayer resets the current player, sets the one inner listener
 * on it and registers a size callback through that listener, so video sizes reach setVideoSize.
 * Surfaces from the base view go to the player, and onDestroy releases the listener, the player
 * and the render view.
 */
package com.garvabex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;

import com.garvabex.media.HTPlayerConfig;
import com.garvabex.media.callback.OnQualityChangedListener;
import com.garvabex.media.callback.OnVideoPlayerListener;
import com.garvabex.media.data.VideoTrackInfo;
import com.garvabex.media.video.BaseVideoPlayer;
import com.garvabex.media.video.HTVideoPlayer;
import com.garvabex.media.video.VideoStatus;

import java.util.Collections;
import java.util.List;

public class SimpleVideoView extends BaseVideoView implements VideoPlayerControl {
    /**
     * Null only after setVideoPlayer(null), since construction always sets an HTVideoPlayer; every
     * method that uses it checks for null first.
     */
    private BaseVideoPlayer videoPlayer;
    /**
     * The single listener set on whichever player is current. View callbacks are kept in it, so
     * they carry over when setVideoPlayer swaps players. onDestroy sets it to null, and after that
     * add and remove do nothing.
     */
    private OnInnerVideoPlayerListener innerVideoPlayerListener;
    /**
     * Kept so a later initPlayer can unregister the previous size callback before adding a new
     * one; null until the first initPlayer.
     */
    private OnVideoPlayerListener sizeListener;
    private Surface oldSurface;
    private boolean isUserPause;


    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The inner listener must exist before initPlayer runs, because addVideoPlayerListener skips
     * registration while it is null and the size callback would never be added.
     */
    private void initView() {
        videoPlayer = new HTVideoPlayer(getContext());
        innerVideoPlayerListener = new OnInnerVideoPlayerListener();
        initPlayer();
    }

    protected void initPlayer() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.reset();
        videoPlayer.setOnVideoPlayerListener(innerVideoPlayerListener);
        // The size callback of an earlier player is replaced, not added to.
        removeVideoPlayerListener(sizeListener);
        sizeListener = new DefaultVideoPlayerListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // The base handling runs first, then the dimensions are passed to the view's
                // setVideoSize.
                super.onVideoSizeChanged(width, height);

                SimpleVideoView.this.setVideoSize(width, height);
            }
        };
        addVideoPlayerListener(sizeListener);
    }

    public void setPlayerConfig(HTPlayerConfig config) {
        if (videoPlayer != null) {
            videoPlayer.setPlayerConfig(config);
        }
    }

    @Override
    public BaseVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void setBusinessName(String businessName) {
        if (videoPlayer != null) {
            videoPlayer.setBusinessName(businessName);
        }
    }

    /**
     * checkRenderView from the base view runs before the player receives the URL, so any
     * render-view setup it does comes ahead of playback.
     */
    @Override
    public void playVideo(String url) {
        if (videoPlayer == null) {
            return;
        }
        checkRenderView();
        videoPlayer.playVideo(url);
    }

    @Override
    public VideoStatus getVideoStatus() {
        if (videoPlayer == null) {
            return VideoStatus.STATE_INIT;
        }
        return videoPlayer.getVideoStatus();
    }

    /**
     * The old player is destroyed before the field changes. initPlayer then resets the new one,
     * attaches the same inner listener and swaps in a fresh size callback. Passing null leaves no
     * player, so later control calls do nothing.
     */
    @Override
    public void setVideoPlayer(BaseVideoPlayer videoPlayer) {
        if (this.videoPlayer != null) {
            this.videoPlayer.onDestroy();
        }
        this.videoPlayer = videoPlayer;

        initPlayer();
    }

    @Override
    public void play() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.play();
    }

    @Override
    public void pause() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.pause();
    }

    @Override
    public void stop() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.stop();
    }

    @Override
    public boolean isPlaying() {
        if (videoPlayer == null) {
            return false;
        }
        return videoPlayer.isPlaying();
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.enableHardwareDecoder(enable);
    }

    @Override
    public int getVideoWidth() {
        return videoPlayer == null ? 0 : videoPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return videoPlayer == null ? 0 : videoPlayer.getVideoHeight();
    }

    @Override
    public int getVideoRotate() {
        return videoPlayer == null ? 0 : videoPlayer.getVideoRotate();
    }

    @Override
    public void setVolume(float volume) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setVolume(volume);
    }

    @Override
    public void setSpeed(float speed) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setSpeed(speed);
    }

    /**
     * Normal speed 1.0 is the default with no player, while width, height, rotation, volume, time
     * and duration default to 0.
     */
    @Override
    public float getSpeed() {
        return videoPlayer == null ? 1.0f : videoPlayer.getSpeed();
    }

    @Override
    public void reset() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.reset();
    }

    /**
     * Collections.EMPTY_LIST is a shared immutable raw list, so callers cannot add to the result
     * when no player exists.
     */
    @Override
    public List<VideoTrackInfo> getVideoQualitys() {
        return videoPlayer == null ? Collections.EMPTY_LIST : videoPlayer.getVideoQualitys();
    }

    @Override
    public void enableChangeQuality(boolean enable) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.enableChangeQuality(enable);
    }

    @Override
    public void setOnQualityChangedListener(OnQualityChangedListener listener) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setOnQualityChangedListener(listener);
    }

    @Override
    public void seekTo(float time) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.seekTo(time);
    }

    @Override
    public void retry() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.retry();
    }

    /**
     * Base teardown runs first. The inner listener is cleared before the player is destroyed,
     * which makes later add and remove calls no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        innerVideoPlayerListener = null;
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
        releaseRenderView();
    }

    @Override
    public void setMute(boolean mute) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setMute(mute);
    }

    /**
     * With no player this reports muted, whereas isLoop reports false in the same case.
     */
    @Override
    public boolean isMute() {
        return videoPlayer == null || videoPlayer.isMute();
    }

    @Override
    public float getVolume() {
        return videoPlayer == null ? 0f : videoPlayer.getVolume();
    }

    @Override
    public float getCurrentTime() {
        return videoPlayer == null ? 0f : videoPlayer.getCurrentTime();
    }

    @Override
    public float getDuration() {
        return videoPlayer == null ? 0f : videoPlayer.getDuration();
    }

    @Override
    public String getUrl() {
        return videoPlayer == null ? "" : videoPlayer.getUrl();
    }

    @Override
    public void setLoop(boolean loop) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setLoop(loop);
    }

    @Override
    public boolean isLoop() {
        return videoPlayer != null && videoPlayer.isLoop();
    }

    @Override
    public void setPlayWhenReady(boolean isPlayReady) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setPlayWhenReady(isPlayReady);
    }

    /**
     * Registration goes into the inner listener, not the player, so it does not need redoing after
     * setVideoPlayer.
     */
    @Override
    public void addVideoPlayerListener(OnVideoPlayerListener callback) {
        if (innerVideoPlayerListener != null) {
            innerVideoPlayerListener.addVideoViewListener(callback);
        }
    }

    @Override
    public void removeVideoPlayerListener(OnVideoPlayerListener callback) {
        if (innerVideoPlayerListener != null) {
            innerVideoPlayerListener.removeVideoViewListener(callback);
        }
    }

    /**
     * The player receives every surface the base view reports; with no player the surface is
     * dropped.
     */
    @Override
    protected void onSurfaceChanged(Surface surface) {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setSurface(surface);
    }
}
