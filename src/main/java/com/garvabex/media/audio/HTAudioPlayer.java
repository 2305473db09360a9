/*
 * Concrete audio player that drives a LocalPlayer and turns its callbacks into
 * OnAudioPlayerListener events. getPlayer, run from the base constructor, creates the player and
 * attaches an OnPlayerCallbackImp that updates videoStatus, starts and stops a VideoProgressTimer,
 * and takes or gives back audio focus as playback starts and pauses. playAudio first resets the
 * timer listener, pending messages and retry count, then lets the base class store the URL and
 * call prepare, which loads the proxy URL. A main-looper Handler carries delayed retry messages
 * tagged with their URL and an eight-second loading timeout reported as error 2504.
 */
package com.garvabex.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvabex.media.PLog;
import com.garvabex.media.callback.OnAudioPlayerListener;
import com.garvabex.media.callback.OnInnerPlayerListener;
import com.garvabex.media.manage.VideoProgressTimer;
import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.player.local.LocalPlayer;
import com.garvabex.media.video.VideoStatus;
import com.garvabex.media.video.VideoTimeUtils;

public class HTAudioPlayer extends BaseAudioPlayer {

    //onPlayerCallbackImp 监听器
    private OnPlayerCallbackImp onPlayerCallbackImp;
    //进度计时器
    private VideoProgressTimer progressTimer;
    //重新启动的时间
    private float restartPosition;
    //当前重试次数
    private int retryNum;
    //播放器状态，准备，播放，暂停等
    private VideoStatus videoStatus;
    /**
     * Fetched lazily on the first focus request and dropped in onDestroy.
     */
    private AudioManager mAudioManager;
    //重试消息
    private final int WHAT_RETRY = 123;
    //加载超时
    private final int WHAT_LOAD = 234;
    //加载8秒超时
    private final int LOAD_TIMEOUT = 8000;
    //主线程Handler
    private final Handler handler;

    /**
     * super(context) runs getPlayer() before this body, so onPlayerCallbackImp is assigned there;
     * it has no field initializer, which would otherwise reset it to null after super returns.
     */
    public HTAudioPlayer(Context context) {
        super(context);
        //初始化播放器状态
        videoStatus = VideoStatus.STATE_INIT;
        //Handler对象
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == WHAT_RETRY){
                    //获取发起重试时的播放地址
                    String url = (String) msg.obj;
                    // A retry carries the URL current when it was scheduled; if playAudio has
                    // since switched source, the stale retry is dropped.
                    if(!url.equals(getUrl())){
                        return;
                    }
                    //执行重试
                    retry();
                }else if(msg.what == WHAT_LOAD){
                    // The timeout goes through the same path as a player error, so listeners get
                    // code 2504, or 2000 if the device is offline.
                    if(onPlayerCallbackImp != null){
                        onPlayerCallbackImp.onError(2, 2504, "loading加载超时");
                    }
                }
            }
        };
    }

    @Override
    protected BasePlayer getPlayer() {
        PLog.log("创建播放器");
        BasePlayer player = new LocalPlayer();
        // The callback is created here, not in the constructor, because this method runs inside
        // super(context).
        onPlayerCallbackImp =  new OnPlayerCallbackImp();
        player.setOnPlayerListener(onPlayerCallbackImp);
        return player;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The timer is created once and reused across sources; its listener is replaced on every
        // playAudio and reports seconds plus the current buffer time.
        if(this.progressTimer == null){
            this.progressTimer = new VideoProgressTimer(player);
        }
        this.progressTimer.setListener(progress -> {
            if(audioPlayerListenerList==null){
                return;
            }
            for(OnAudioPlayerListener playerListener:audioPlayerListenerList) {
                playerListener.onProgressChanged(VideoTimeUtils.msToSecond(progress), getBufferTime());
            }
        });
        // Pending retry and timeout messages belong to the previous source and are cancelled so
        // they can't fire against the new one.
        handler.removeMessages(WHAT_RETRY);
        handler.removeMessages(WHAT_LOAD);
        retryNum = 0;
    }

    private void requestAudioFocus() {
        try {
            if (null == mAudioManager) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            if (null != mAudioManager) {
                // Focus is requested with a null listener, so focus changes by other apps trigger
                // no callback here; failures are only logged.
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAudioFocus() {
        try {
            if (null != mAudioManager) {
                mAudioManager.abandonAudioFocus(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
        if (player == null) {
            return;
        }
        player.enableHardwareDecoder(enable);
        // States 0, 4 and 26, or a position of 0, skip the reload; otherwise the source is
        // reloaded so the new decoder setting takes effect mid-playback.
        int state = player.getPlayerState();
        if (state == 0
                || state == 4
                || state == 26
                || getCurrentTime() <= 0) {
            return;
        }
        // onPrepared consumes restartPosition, seeking there instead of auto-playing.
        restartPosition = getCurrentTime();
        retry();
    }

    @Override
    public void playAudio(String audioUrl) {
        //初始化数据
        initData();
        // Cleanup runs first, so old messages are gone before the new source starts loading.
        super.playAudio(audioUrl);
    }

    @Override
    protected void prepare() {
        if (player == null) {
            return;
        }
        // A timeout left over from an earlier load is cancelled before the new load starts.
        handler.removeMessages(WHAT_LOAD);
        PLog.log("开始加载视频,url="+getUrl());
        player.setVideoSource(getProxyUrl());
        player.prepare();
    }

    @Override
    public void onDestroy() {
        // The base teardown resets and releases the player first; queued messages are then removed
        // so a retry or timeout can't fire afterwards.
        super.onDestroy();
        //移除所有消息
        handler.removeMessages(WHAT_RETRY);
        handler.removeMessages(WHAT_LOAD);
        //重置值
        retryNum = 0;
        //释放音频焦点
        releaseAudioFocus();
        mAudioManager = null;
        if (this.progressTimer != null) {
            this.progressTimer.stop();
            this.progressTimer = null;
        }
    }

    @Override
    public void retry() {
        if (player == null) {
            return;
        }
        // Reset then prepare reloads the same URL; the position is restored only if
        // restartPosition was set beforehand.
        player.reset();
        prepare();
    }

    private void errorRetry(long delay, int errorCode){
        // The message carries the current URL so the handler can drop it if the source changes
        // before the delay ends.
        PLog.log("准备进行重试播放");
        //创建消息
        Message message = handler.obtainMessage();
        //定义消息
        message.what = WHAT_RETRY;
        //记录当前播放地址
        message.obj = getUrl();
        //发送消息
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    /**
     * 播放器回调监听
     */
    private class OnPlayerCallbackImp implements OnInnerPlayerListener {
        //Load是否开始
        private volatile boolean isLoadingStart = false;

        @Override
        public void onStateChanged(int state) {
            //切换当前的播放器状态
            // A state code with no status keeps the last known status.
            VideoStatus status = switchStateCode(state);
            // The timer and focus switch below still runs on the raw code even when no status was
            // mapped.
            if(status!=null){
                videoStatus = status;
                PLog.log("播放器状态变更,status=" + videoStatus);
                if(audioPlayerListenerList != null){
                    for(OnAudioPlayerListener listener:audioPlayerListenerList) {
                        listener.onStateChanged(videoStatus);
                    }
                }
            }
            // Start (12) starts the timer and takes audio focus, pause (16) stops the timer and
            // gives focus back, error (26) only stops the timer.
            switch (state) {
                case 12:
                    //开始计时器
                    progressTimer.start(0);
                    //请求音频焦点
                    requestAudioFocus();
                    break;
                case 16:
                    //关闭计时器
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
            //如果Load已经开始，则返回
            if (isLoadingStart) {
                return;
            }
            // The flag folds repeated start events into one, so listeners get one onLoadingStart
            // per onLoadingEnd.
            isLoadingStart = true;
            PLog.log("播放器Load开始");
            // The timeout is armed only once the player has left STATE_INIT, so loading before any
            // mapped state change is not timed.
            if (audioPlayerListenerList != null) {
                for (OnAudioPlayerListener playerListener : audioPlayerListenerList) {
                    playerListener.onLoadingStart();
                }
            }
            //判断当前状态是否是初始状态
            if(getVideoStatus() !=VideoStatus.STATE_INIT){
                //开启一个延迟
                handler.sendEmptyMessageDelayed(WHAT_LOAD, LOAD_TIMEOUT);
            }
        }

        @Override
        public void onLoadingEnd() {
            //未开始
            if (!isLoadingStart) {
                return;
            }
            // The timeout is cancelled only when a matching start was seen.
            isLoadingStart = false;
            PLog.log("播放器Load结束");
            if (audioPlayerListenerList != null) {
                for (OnAudioPlayerListener playerListener : audioPlayerListenerList) {
                    playerListener.onLoadingEnd();
                }
            }
            //移除加载超时
            handler.removeMessages(WHAT_LOAD);
        }

        @Override
        public void onPrepared(long duration) {
            if(audioPlayerListenerList!=null){
                for(OnAudioPlayerListener listener:audioPlayerListenerList) {
                    listener.onPrepared(VideoTimeUtils.msToSecond(duration));
                }
            }
            // Marks prepared-but-not-started; a successful prepare also zeroes the retry count.
            isFirstReady = true;
            retryNum = 0;
            // A saved position wins over auto-play: e.g. 42.0 seeks to 42000 ms without starting
            // playback, then is cleared so later prepares start normally.
            if (restartPosition > 0) {
                seekTo(false, restartPosition);
                restartPosition = 0;
            } else if (isAutoPlay()) {
                play();
            }
        }

        @Override
        public void onSeekComplete() {
            PLog.log("播放器seek完成");
            if (audioPlayerListenerList == null) {
                return;
            }
            for (OnAudioPlayerListener listener : audioPlayerListenerList) {
                // Position is read after the seek, so listeners get the landed time in seconds.
                listener.onSeekComplete(getCurrentTime());
            }
        }

        @Override
        public void onCompletion() {
            if (audioPlayerListenerList != null) {
                for (OnAudioPlayerListener listener : audioPlayerListenerList) {
                    // A final event at full duration comes before completion, so progress views
                    // end at the full length.
                    listener.onProgressChanged(getDuration(), getBufferTime());
                    listener.onCompletion();
                }
            }
            progressTimer.stop();
            //恢复默认状态
            isFirstReady = true;
            // With loop on, play() runs at once; isFirstReady was just set and play() clears it
            // again.
            if (isLoop()) {
                play();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
            PLog.log("视频大小,width=" + width + " height=" + height);
        }

        @Override
        public void onError(int level, int errorCode, String errorMsg) {
            // No retry happens here; sendError may swap in the offline code 2000.
            PLog.log("音频播放失败,errorCode="+errorCode+" errorMsg="+errorMsg);
            //提示用户
            sendError(errorCode, errorMsg);
        }
    }
}
