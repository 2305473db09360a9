/*
 * Wraps an IjkMediaPlayer behind BasePlayer's control calls. It moves a numeric state through
 * switchState and logs, without running it, any call made from a state that does not allow it.
 * createPlayer builds the player and hands an inner PlayerCallback to IJKMediaPlayerManage, which
 * routes the player's events back here. prepare starts asynchronous loading, and the callback's
 * onPrepared, onCompletion and onError advance the state from the player side. Teardown is nested:
 * release calls reset, which calls stop, which calls pause. The duration, the last HTTP status and
 * the last surface and holder are fields shared by the control calls and the callback.
 */
package com.garvabex.media.player.ijk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garvabex.media.PLog;
import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.player.OnPlayerCallback;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKPlayer extends BasePlayer {

    /**
     * Null until createPlayer succeeds and again after release; verify() or an explicit null check
     * guards each use.
     */
    private IjkMediaPlayer ijkMediaPlayer;
    private IJKMediaPlayerManage ijkMediaPlayerManage;
    /**
     * Cached duration in milliseconds; a negative value means not yet known.
     */
    private long duration;
    /**
     * HTTP status stored by onNativeInvoke for the current source; onError reads it to pick the
     * code it reports.
     */
    private int httpCode;
    /**
     * Last surface and holder passed in, kept so prepare can attach them again; release sets both
     * to null.
     */
    private Surface surface;
    private SurfaceHolder holder;

    @Override
    public void createPlayer() {
        // Tears down any existing player first, so a second createPlayer leaves only one live
        // player; on a fresh object release returns at once.
        release();
        try {
            ijkMediaPlayer = new IjkMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A constructor failure is only printed; no state is set and later calls stop at verify().
        if (ijkMediaPlayer == null) return;
        switchState(4);
        ijkMediaPlayerManage = new IJKMediaPlayerManage(ijkMediaPlayer);
        ijkMediaPlayerManage.setListener(new PlayerCallback());
        setVolume(1.0f);
    }

    @Override
    public void prepare() {
        if (!verify()) {
            return;
        }

        // An empty or null URL is reported with code 4006 and the state is left unchanged.
        if (TextUtils.isEmpty(videoUrl)) {
            onError(4006, "播放地址不可为空");
            return;
        }

        // Only states 4 (after createPlayer or reset) and 20 (after stop) may load a source.
        if (getPlayerState() == 4 || getPlayerState() == 20) {
            try {
                if (ijkMediaPlayerManage != null) {
                    ijkMediaPlayerManage.setPlayerOption(enableHardwareDecoder);
                }

                // The surface and holder saved by earlier setSurface/setDisplay calls are attached
                // again before the source is set.
                if (surface != null){
                    setSurface(surface);
                }

                if (holder != null){
                    setDisplay(holder);
                }

                // -1 marks the duration as unknown, so getDuration() queries again instead of
                // returning the previous source's value. An HTTP status of that source goes too.
                duration = -1;
                httpCode = 0;
                ijkMediaPlayer.setDataSource(videoUrl);
                ijkMediaPlayer.prepareAsync();
                ijkMediaPlayer.setScreenOnWhilePlaying(true);
                // State 8 is set only after every step above succeeded; if one throws, 4008 is
                // reported and the state stays 4 or 20, so prepare can be retried.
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
        // Recorded before the state check, so the target is set even when start is refused, e.g.
        // while still in state 8.
        targetState(12);
        if (getPlayerState() == 10 || getPlayerState() == 16 || getPlayerState() == 24) {
            try {
                ijkMediaPlayer.start();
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
                ijkMediaPlayer.pause();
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
            // pause() first takes a playing player to 16; the native stop then runs whatever the
            // state, and the state becomes 20.
            pause();
            ijkMediaPlayer.stop();
            switchState(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        if (!verify()) return;
        try {
            stop();
            ijkMediaPlayer.reset();
            switchState(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (ijkMediaPlayer == null) return;
        try {
            // Runs the whole pause, stop, reset chain while the player is still attached; state 0
            // then marks it as gone.
            reset();
            switchState(0);

            // Clearing these also nulls the saved fields, so prepare on a new player attaches
            // nothing until they are set again.
            setDisplay(null);
            setSurface(null);

            if (ijkMediaPlayerManage != null) {
                // Listeners are detached first, so late events from the native player no longer
                // reach this object's callback.
                ijkMediaPlayerManage.resetListener();
                ijkMediaPlayerManage = null;
            }
            IMediaPlayer mediaPlayer = ijkMediaPlayer;
            // Cleared before the native release starts on its own thread, so calls made meanwhile
            // stop at verify().
            ijkMediaPlayer = null;
            //在子线程中释放播放器
            new Thread(mediaPlayer::release).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (!verify()) return;
        this.surface = surface;
        ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (!verify()) return;
        this.holder = holder;
        ijkMediaPlayer.setDisplay(holder);
    }

    @Override
    public void seekTo(long msec) {
        if (!verify()) return;
        try {
            // Seeking is allowed in states 10, 12, 16 and 24; onLoadingStart goes out before the
            // seek is issued.
            if (getPlayerState() == 10 || getPlayerState() == 12
                    || getPlayerState() == 16 || getPlayerState() == 24) {
                if (playerListener != null) {
                    playerListener.onLoadingStart();
                }
                ijkMediaPlayer.seekTo(msec);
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
        // Clamped to 0..1 and applied to both channels: 1.5 becomes 1, -0.2 becomes 0.
        if (v < 0f) {
            v = 0f;
        } else if (v > 1f) {
            v = 1f;
        }
        ijkMediaPlayer.setVolume(v, v);
    }

    @Override
    public void setSpeed(float speed) {
        if (!verify()) return;
        // Clamped to 0.25..4: 0.1 becomes 0.25 and 8 becomes 4.
        if (speed < 0.25) {
            speed = 0.25f;
        } else if (speed > 4f) {
            speed = 4f;
        }
        ijkMediaPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        if (ijkMediaPlayer == null)
            return 1.0F;
        return ijkMediaPlayer.getSpeed(0.0F);
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer == null ? -1 : ijkMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // A non-negative cached value is returned directly; otherwise the player is asked and its
        // answer cached, so a -1 from a missing player is asked again next time.
        if (duration >= 0) return duration;
        duration = ijkMediaPlayer == null ? -1 : ijkMediaPlayer.getDuration();
        return duration;
    }

    private boolean verify() {
        if (ijkMediaPlayer == null) {
            PLog.d("请先创建播放器");
            return false;
        }
        return true;
    }

    private class PlayerCallback implements OnPlayerCallback {

        @Override
        public void onPrepared() {
            PLog.d("视频准备完成");
            // Starts from 0 so a missing player yields 0 rather than -1; the value is cached and
            // passed to onPrepared.
            duration = 0;
            if (ijkMediaPlayer != null)
                duration = ijkMediaPlayer.getDuration();
            switchState(10);
            if (playerListener != null) {
                playerListener.onPrepared(duration);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
            IJKPlayer.this.onVideoSizeChanged(width, height, sarNum, sarDen);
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
            if (playerListener != null) {
                playerListener.onSeekComplete();
            }
            // When isPlaying() is false after a seek, play() runs, so seeking from pause (16) or
            // after completion (24) also resumes.
            if (!isPlaying()) {
                play();
            }
        }

        @Override
        public boolean onNativeInvoke(int code, Bundle bundle) {
            PLog.d("onNativeInvoke:" + code);
            // For code 2 the bundle's http_code value is stored; a failing read is only printed,
            // and false is returned for every code.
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
                // 10001 stores extra in videoRotate; 701 calls onLoadingStart, 702 and 10100 both
                // call onLoadingEnd, and other codes are only logged.
                case 10001:
                    PLog.d("视频旋转角度:" + extra);
                    videoRotate = extra;
                    break;
                case 701:
                    if (playerListener != null) {
                        playerListener.onLoadingStart();
                    }
                    break;
                case 702:
                case 10100:
                    if (playerListener != null) {
                        playerListener.onLoadingEnd();
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean onError(int what, int extra) {
            // State 26 is not one prepare accepts, so reset() is needed to get back to 4 before
            // loading again.
            switchState(26);
            PLog.e("IJKPlayer error,code" + what + " extra:" + extra);
            if (playerListener != null) {
                // With a stored HTTP error status the error goes out as 2 with 2000 plus the
                // status, e.g. 404 gives 2404; otherwise (none, or a successful open's 200) it goes
                // out as 1 with 3000.
                if (httpCode >= 400) {
                    playerListener.onError(2, 2000 + httpCode, "错误码:" + what);
                } else {
                    playerListener.onError(1, 3000, "错误码:" + what);
                }
            }
            return true;
        }
    }
}
