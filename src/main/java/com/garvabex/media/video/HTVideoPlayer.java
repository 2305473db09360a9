/*
 * Plays a video through a player from HTMediaFactory and adds recovery around it: an error leads
 * to up to two delayed reloads, the first on a random URL and the second on quality index 0, after
 * which the error is passed on. Player callbacks arrive in the inner OnPlayerCallbackImp, which
 * forwards them to videoPlayerListener and eventManage, drives the progress timer and audio focus,
 * and arms an 8-second loading timeout. Every reload goes through retry(), which resets the player
 * and calls prepare(). restartPosition carries the position to resume at across that reset, and
 * onPrepared consumes it. getPlayer() must run before any callback arrives, because the callbacks
 * use progressTimer.
 */
package com.garvabex.media.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garvabex.media.PLog;
import com.garvabex.media.callback.OnInnerPlayerListener;
import com.garvabex.media.manage.VideoProgressTimer;
import com.garvabex.media.net.NetworkUtils;
import com.garvabex.media.player.BasePlayer;

public class HTVideoPlayer extends BaseVideoPlayer {
    /**
     * Fetched on the first focus request and cleared in onDestroy.
     */
    private AudioManager mAudioManager;

    private VideoProgressTimer progressTimer;
    private OnPlayerCallbackImp onPlayerCallbackImp;
    /**
     * Position, in getCurrentTime() units, to seek to once the next prepare finishes; zero or less
     * means start normally, and onPrepared sets it back to 0 after seeking.
     */
    private float restartPosition;
    /**
     * Errors retried since the last playVideo or successful prepare; onError allows a retry only
     * while this is below 2.
     */
    private int retryNum;
    /**
     * Stays STATE_INIT until the first state callback, and while it does, no loading timeout is
     * armed.
     */
    private VideoStatus videoStatus = VideoStatus.STATE_INIT;

    private final int WHAT_RETRY = 123;
    private final int WHAT_LOAD = 234;
    private final int LOAD_TIMEOUT = 8000;
    /**
     * Bound to the main looper, so delayed retries and the loading timeout run on the main thread
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == WHAT_RETRY) {
                String url = (String) msg.obj;
                // A retry scheduled for one URL is dropped if the quality or line changed before
                // its delay ran out.
                if (!qualityManage.getVideoUrl().equals(url)) {
                    return;
                }
                retry();
            } else if (msg.what == WHAT_LOAD) {
                if (onPlayerCallbackImp != null) {
                    // The timeout goes into the normal error path; with type 2 it retries with no
                    // delay when the network is up.
                    onPlayerCallbackImp.onError(2, 2504, "loading加载超时");
                }
            }
        }
    };

    public HTVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected BasePlayer getPlayer() {
        PLog.log("创建播放器");
        // Each player gets its own callback object and progress timer, so this player's callbacks
        // drive this timer.
        BasePlayer basePlayer = HTMediaFactory.createPlayer();
        onPlayerCallbackImp = new OnPlayerCallbackImp();
        basePlayer.setOnPlayerListener(onPlayerCallbackImp);

        progressTimer = new VideoProgressTimer(basePlayer);
        progressTimer.setListener(progressMs -> {
            if (videoPlayerListener != null) {
                // The timer reports milliseconds; both receivers get seconds.
                eventManage.changeVideoProgress(VideoTimeUtils.msToSecond(progressMs));
                videoPlayerListener.onProgressChanged(VideoTimeUtils.msToSecond(progressMs), getBufferTime());
            }
        });
        return basePlayer;
    }

    private void initData() {
        // Clears retries and timeouts left from a previous URL so they cannot fire against the new
        // one.
        handler.removeMessages(WHAT_RETRY);
        handler.removeMessages(WHAT_LOAD);
        retryNum = 0;
    }

    /**
     * 播放时，请求音频焦点
     */
    private void requestAudioFocus() {
        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }

            if (mAudioManager != null) {
                /**
                 * 第二个参数：表示请求音乐流
                 *
                 * 第三个参数：表示请求长期占有音频焦点
                 */
                mAudioManager.requestAudioFocus(null,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放结束时，取消请求音频焦点.
     */
    private void releaseAudioFocus() {
        try {
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
        if (null == player) {
            return;
        }
        player.enableHardwareDecoder(enable);
        int status = player.getPlayerState();
        // 播放器尚未开始或处于出错状态时无需重新加载
        if (status == 0 || status == 4 || status == 26) {
            return;
        }

        float position = getCurrentTime();
        if (position <= 0) {
            return;
        }
        // retry() resets and prepares again, and onPrepared then seeks back here so the stream
        // resumes with the new decoder setting.
        restartPosition = position;
        retry();
    }

    @Override
    public void playVideo(String url) {
        initData();
        super.playVideo(url);
    }

    @Override
    protected void prepare() {
        if (null == player) {
            return;
        }
        // A fresh prepare cancels any loading timeout still counting from the previous attempt.
        handler.removeMessages(WHAT_LOAD);
        PLog.log("开始加载视频,url=" + getUrl());
        // The player loads the proxy URL; getUrl() is only logged.
        player.setVideoSource(getProxyUrl());
        player.setSpeed(getSpeed());
        player.prepare();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventManage.quit();
        // Without this, pending retries or timeouts would still fire on the main looper after
        // destruction.
        handler.removeMessages(WHAT_RETRY);
        handler.removeMessages(WHAT_LOAD);
        retryNum = 0;
        releaseAudioFocus();
        mAudioManager = null;
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
    }

    /**
     * Needs only a player and a non-empty current URL; type and errorCode are not checked, so any
     * error passes when both are present.
     */
    protected boolean canRetry(int type, int errorCode) {
        if (null == player) {
            return false;
        }
        String curUrl = qualityManage.getVideoUrl();
        if (TextUtils.isEmpty(curUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public void retry() {
        if (null == player) {
            return;
        }
        // Resets before prepare() sets the source again; retryNum and restartPosition are left as
        // they are.
        player.reset();
        prepare();
    }


    @Override
    public void selectVideoQuality(int index) {
        if (qualityManage.selectVideoQuality(index)) {
            // Cancels a retry queued before the quality change, then reloads at the saved
            // position.
            handler.removeMessages(WHAT_RETRY);
            restartPosition = getCurrentTime();
            retry();
        }
    }

    @Override
    public void selectVideoLine(String url) {
        // The position is read before the new line starts loading, and the player is reset
        // first, as retry() does, since a playing one refuses a new source.
        float position = getCurrentTime();
        if (null != player) {
            player.reset();
        }
        playVideo(url);
        // onPrepared consumes this: a value above zero makes it seek here on the new line instead
        // of autoplaying from the start.
        restartPosition = position;
    }

    @Override
    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    /**
     * Example: retryCount 1 lets qualityManage pick a random URL and saves the position;
     * retryCount 2 falls back to quality index 0 and keeps the position from the first attempt,
     * which only onPrepared clears.
     */
    private void errorRetry(long delayed, int retryCount) {
        if (retryCount == 1) {
            qualityManage.randomUrl();
            restartPosition = getCurrentTime();
        } else {
            qualityManage.selectVideoQuality(0);
        }
        // Read after the switch, so the handler compares against the URL this retry targets.
        String url = qualityManage.getVideoUrl();
        PLog.log("准备进行重试播放");
        Message message = handler.obtainMessage();
        message.what = WHAT_RETRY;
        message.obj = url;
        handler.sendMessageDelayed(message, delayed);
    }

    private class OnPlayerCallbackImp implements OnInnerPlayerListener {
        /**
         * Guards start and end so that repeated start or end callbacks cause one notification and
         * one timeout each.
         */
        private volatile boolean isLoadingStart = false;

        @Override
        public void onStateChanged(int state) {
            // Assigned even if switchStateCode returns null, but listeners are told only about
            // non-null states.
            videoStatus = switchStateCode(state);
            if (null != videoStatus) {
                PLog.log("播放器状态变更,status=" + videoStatus);
                eventManage.changeStatus(videoStatus);
                if (videoPlayerListener != null) {
                    videoPlayerListener.onStateChanged(videoStatus);
                }
            }

            // Switches on the raw code rather than videoStatus; codes not listed leave the timer
            // and audio focus unchanged.
            switch (state) {
                case 12:
                    progressTimer.start(0);
                    requestAudioFocus();
                    break;
                case 16:
                    progressTimer.stop();
                    releaseAudioFocus();
                    break;
                case 26:
                    progressTimer.stop();
                    break;
            }
        }

        @Override
        public void onLoadingStart() {
            if (isLoadingStart) {
                return;
            }
            isLoadingStart = true;

            PLog.log("播放器Load开始");
            if (videoPlayerListener != null) {
                videoPlayerListener.onLoadingStart();
            }
            eventManage.startLoading();
            // 初始状态下不计算加载超时
            if (getVideoStatus() != VideoStatus.STATE_INIT) {
                // If onLoadingEnd does not come within LOAD_TIMEOUT (8000 ms), the handler reports
                // error 2504.
                handler.sendEmptyMessageDelayed(WHAT_LOAD, LOAD_TIMEOUT);
            }
        }

        @Override
        public void onLoadingEnd() {
            if (!isLoadingStart) {
                return;
            }
            isLoadingStart = false;

            PLog.log("播放器Load结束");
            if (videoPlayerListener != null) {
                videoPlayerListener.onLoadingEnd();
            }
            eventManage.stopLoading();
            // Cancels the timeout armed in onLoadingStart.
            handler.removeMessages(WHAT_LOAD);
        }

        @Override
        public void onPrepared(long duration) {
            if (videoPlayerListener != null) {
                videoPlayerListener.onPrepared(VideoTimeUtils.msToSecond(duration));
            }
            isFirstReady = true;
            eventManage.ready(VideoTimeUtils.msToSecond(duration));
            // A successful prepare restores the full budget of two retries.
            retryNum = 0;

            // Set by error retries, quality or line changes and the decoder switch; when set, the
            // seek takes the place of autoplay.
            if (restartPosition > 0) {
                seekTo(false, restartPosition);
                restartPosition = 0;
            } else {
                if (isAutoPlay()) {
                    play();
                }
            }
        }

        @Override
        public void onSeekComplete() {
            PLog.log("播放器seek完成");
            // Completed seeks with isSeekUser false are not reported to the listener, but
            // eventManage records every one.
            if (isSeekUser) {
                if (videoPlayerListener != null) {
                    videoPlayerListener.onSeekComplete(getCurrentTime());
                }
            }
            eventManage.stopSeek(getCurrentTime());
        }

        @Override
        public void onCompletion() {
            if (videoPlayerListener != null) {
                // Progress is pushed to the full duration just before completion is announced.
                videoPlayerListener.onProgressChanged(getDuration(), getBufferTime());
                videoPlayerListener.onCompletion();
            }
            eventManage.finish();
            progressTimer.stop();

            isFirstReady = true;
            if (isLoop()) {
                play();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int videoSarNum, int videoSarDen) {
            PLog.log("视频大小,width=" + width + " height=" + height);
            if (videoPlayerListener != null) {
                videoPlayerListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onError(int type, int errorCode, String errMsg) {
            PLog.log("视频播放失败,errorCode=" + errorCode + " errorMsg=" + errMsg);
            if (!canRetry(type, errorCode)) {
                sendError(errorCode, errMsg);
                return;
            }

            // Example: type 2 on a connected network retries at once; any other type, or any type
            // while offline, waits 3000 ms.
            long delayed;
            if (type == 2) {
                delayed = 0;
            } else {
                delayed = 3 * 1000;
            }

            if (!NetworkUtils.isConnected(context)) {
                PLog.log("当前网络不可用,等待3秒重试");
                delayed = 3 * 1000;
            } else {
                PLog.log("当前网络可用");
            }

            // Example: the first two errors give retryNum 1 and 2 and schedule retries; a third
            // error before any successful prepare goes to sendError.
            if (retryNum < 2) {
                retryNum++;

                PLog.log("重试次数:" + retryNum + " 延时:" + delayed);
                eventManage.error(false, errorCode, errMsg);
                errorRetry(delayed, retryNum);
            } else {
                sendError(errorCode, errMsg);
            }
        }
    }
}
