/*
 * Wraps Android's MediaPlayer behind BasePlayer's control calls. It advances a numeric state with
 * switchState and logs, rather than running, any call made in a state that does not allow it.
 * LocalPlayerManage registers the MediaPlayer listeners and forwards their events to the inner
 * PlayerCallback. That callback sets the prepared, completed and error states and informs
 * playerListener. prepare loads asynchronously, and play and seekTo need the prepared state or a
 * later one. release runs reset, stop and pause in nested order, then releases the MediaPlayer on
 * a separate thread.
 */
package com.garvabex.media.player.local;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garvabex.media.PLog;
import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.player.OnPlayerCallback;

public class LocalPlayer extends BasePlayer {

    /**
     * Null before createPlayer and after release; verify() or an explicit null check guards each
     * use.
     */
    private MediaPlayer mediaPlayer;
    private LocalPlayerManage localPlayerManage;
    /**
     * Cached duration in milliseconds; negative means unknown.
     */
    private long duration;
    /**
     * HTTP status read by onError to choose the reported code; prepare clears it to 0 for each new
     * source.
     */
    private int httpCode;

    @Override
    public void createPlayer() {
        // Tears down any previous MediaPlayer first; on a fresh object release returns at once.
        release();
        try {
            mediaPlayer = new MediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If construction failed, no state is set and later calls stop at verify().
        if (mediaPlayer == null) return;
        switchState(4);
        localPlayerManage = new LocalPlayerManage(mediaPlayer);
        localPlayerManage.setListener(new PlayerCallback());
        setVolume(1.0f);
    }

    @Override
    public void prepare() {
        if (!verify()) {
            return;
        }

        if (TextUtils.isEmpty(videoUrl)) {
            onError(4006, "播放地址不可为空");
            return;
        }

        // Only states 4 and 20 may load a source; any other state is logged and ignored.
        if (getPlayerState() == 4 || getPlayerState() == 20) {
            try {
                // A stopped player goes back to idle first: only an idle one takes a source.
                if (getPlayerState() == 20) {
                    mediaPlayer.reset();
                }
                if (localPlayerManage != null) {
                    localPlayerManage.setPlayerOption(enableHardwareDecoder);
                }
                // -1 makes getDuration() query again instead of returning the previous source's
                // value. An HTTP status of that source goes too.
                duration = -1;
                httpCode = 0;
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setScreenOnWhilePlaying(true);
                // State 8 is reached only if every step succeeded; a failure reports 4008 and
                // leaves the state unchanged, so prepare can be retried.
                switchState(8);
            } catch (Exception e) {
                onError(4008, "视频加载失败,请重试");
                e.printStackTrace();
            }
        } else {
            PLog.d("方法调用顺序有问题,不执行prepare方法，当前状态值" + getPlayerState());
        }
    }

    @Override
    public void play() {
        if (!verify()) {
            return;
        }
        // Recorded before the state check, so it is set even when start is refused.
        targetState(12);
        // start runs only from the prepared (10), paused (16) or completed (24) state.
        if (getPlayerState() == 10 || getPlayerState() == 16 || getPlayerState() == 24) {
            try {
                mediaPlayer.start();
                switchState(12);
            } catch (Exception e) {
                onError(4010, "视频播放失败,请重试");
                e.printStackTrace();
            }
        } else {
            PLog.d("方法调用顺序有问题,不执行start方法，当前状态值" + getPlayerState());
        }
    }

    @Override
    public void pause() {
        if (!verify()) return;
        try {
            if (getPlayerState() == 12) {
                mediaPlayer.pause();
                switchState(16);
            } else {
                PLog.d("方法调用顺序有问题,不执行pause方法，当前状态值" + getPlayerState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (!verify()) return;
        try {
            // Pausing first takes a playing player to 16; if MediaPlayer.stop then throws, the
            // exception is only printed and the state is not moved to 20.
            pause();
            mediaPlayer.stop();
            switchState(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        if (!verify()) return;
        try {
            // stop() runs first, so reset passes through pause and stop before MediaPlayer.reset
            // and state 4.
            stop();
            mediaPlayer.reset();
            switchState(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer == null) return;
        try {
            // Runs the pause, stop, reset chain while the player is still attached; state 0 then
            // marks it as gone.
            reset();
            switchState(0);

            setDisplay(null);
            setSurface(null);

            if (localPlayerManage != null) {
                // Detached first, so events arriving after this point no longer reach the
                // callback.
                localPlayerManage.resetListener();
                localPlayerManage = null;
            }
            MediaPlayer player = mediaPlayer;
            // Cleared before the release thread starts, so calls made meanwhile stop at verify().
            mediaPlayer = null;
            //在子线程中释放播放器
            new Thread(player::release).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (!verify()) return;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (!verify()) return;
    }

    @Override
    public void seekTo(long msec) {
        if (!verify()) return;
        try {
            if (getPlayerState() == 10 || getPlayerState() == 12
                    || getPlayerState() == 16 || getPlayerState() == 24) {
                if (playerListener != null) {
                    playerListener.onLoadingStart();
                }
                // MediaPlayer takes an int, so the position is narrowed; values above
                // Integer.MAX_VALUE milliseconds, about 24.8 days, wrap.
                mediaPlayer.seekTo((int) msec);
            } else {
                PLog.d("方法调用顺序有问题,不执行seekTo方法，当前状态值" + getPlayerState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float v) {
        if (!verify()) return;
        // Clamped to 0..1 and applied to both channels: 1.5 gives 1, -0.2 gives 0.
        if (v < 0f) {
            v = 0f;
        } else if (v > 1f) {
            v = 1f;
        }
        mediaPlayer.setVolume(v, v);
    }

    @Override
    public void setSpeed(float speed) {
        if (!verify()) return;
        if (speed < 0.25) {
            speed = 0.25f;
        } else if (speed > 4f) {
            speed = 4f;
        }
    }

    @Override
    public float getSpeed() {
        return 1.0f;
    }


    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // Returns a non-negative cached value; otherwise asks MediaPlayer and caches the answer,
        // which onPrepared later overwrites.
        if (duration >= 0) return duration;
        duration = mediaPlayer == null ? -1 : mediaPlayer.getDuration();
        return duration;
    }

    /**
     * Shared guard: logs and returns false without a player, so guarded calls do nothing before
     * createPlayer or after release.
     */
    private boolean verify() {
        if (mediaPlayer == null) {
            PLog.d("请先创建播放器");
            return false;
        }
        return true;
    }

    private class PlayerCallback implements OnPlayerCallback {

        @Override
        public void onPrepared() {
            PLog.d("视频准备完成");
            // Starts from 0 so a missing player reports 0; the value is cached for getDuration()
            // and passed to onPrepared.
            duration = 0;
            if (mediaPlayer != null)
                duration = mediaPlayer.getDuration();
            switchState(10);
            if (playerListener != null) {
                playerListener.onPrepared(duration);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
            LocalPlayer.this.onVideoSizeChanged(width, height, sarNum, sarDen);
        }

        @Override
        public void onCompletion() {
            PLog.d("视频播放完成");
            switchState(24);
            if (playerListener != null) {
                playerListener.onCompletion();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onSeekComplete() {
            PLog.d("跳转完成");
            // Only forwards the event; playback is not restarted after a seek.
            if (playerListener != null) {
                playerListener.onSeekComplete();
            }
        }

        @Override
        public boolean onNativeInvoke(int code, Bundle bundle) {
            PLog.d("onNativeInvoke:" + code);
            if (code == 2) {
                try {
                    httpCode = bundle.getInt("http_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            PLog.d("播放信息:" + what);
            switch (what) {
                // Buffering start and end become onLoadingStart and onLoadingEnd; other codes are
                // only logged, and true is returned for all.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (playerListener != null) {
                        playerListener.onLoadingStart();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (playerListener != null) {
                        playerListener.onLoadingEnd();
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean onError(int what, int extra) {
            // State 26 is not accepted by prepare, so reset() is needed before loading again.
            switchState(26);
            PLog.e("IJKPlayer error,code" + what + " extra:" + extra);
            if (playerListener != null) {
                // A stored HTTP error status is reported as 2000 plus the status, e.g. 404 gives
                // 2404; otherwise (none, or a successful open's 200) 3000 is used.
                if (httpCode >= 400) {
                    playerListener.onError(2, 2000 + httpCode, " Server returned " + httpCode + " Not Found");
                } else {
                    playerListener.onError(1, 3000, "错误码:" + what);
                }
            }
            return true;
        }
    }
}
