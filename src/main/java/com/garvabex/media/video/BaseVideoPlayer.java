/*
 * Wraps a BasePlayer supplied by the subclass through getPlayer() and keeps the playback state,
 * analytics and background handling around it. playVideo resets volume and speed, gives the URL to
 * the quality manager, reports preparation to the event manager and calls the subclass prepare(),
 * which can open getProxyUrl() so network sources go through the local caching proxy. Control
 * calls such as play, pause and seekTo do their bookkeeping for analytics and listeners, then
 * forward to the player. switchStateCode maps raw state codes to VideoStatus and registers the
 * inner lifecycle callback on preparation, removing it on stop or error. While registered, that
 * callback pauses playback and restores it through switchBackground.
 */
package com.garvabex.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.danikula.videocache.HttpProxyCacheServer;
import com.garvabex.media.HTPlayerConfig;
import com.garvabex.media.HTPlayerHelper;
import com.garvabex.media.PLog;
import com.garvabex.media.callback.OnInnerLifecycleCallback;
import com.garvabex.media.callback.OnQualityChangedListener;
import com.garvabex.media.callback.OnVideoPlayerListener;
import com.garvabex.media.data.VideoTrackInfo;
import com.garvabex.media.manage.PlayerEventManage;
import com.garvabex.media.manage.VideoQualityManage;
import com.garvabex.media.net.NetworkUtils;
import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.view.PlayerLifecycleManage;

import java.util.List;

/**
 * 描述：环境状态控制类，销毁、重置等
 */
public abstract class BaseVideoPlayer implements IVideoPlayer {

    protected OnVideoPlayerListener videoPlayerListener;

    protected final VideoQualityManage qualityManage;
    protected PlayerEventManage eventManage;

    protected Context context;
    /**
     * When true, the next play() reports a start event once and clears the flag.
     */
    protected boolean isFirstReady;
    /**
     * 是否开启静音模式
     */
    private boolean isMute;
    /**
     * 自动播放(资源准备好后)
     */
    private boolean isAutoPlay;
    /**
     * 循环播放
     */
    private boolean isLoop;

    protected HttpProxyCacheServer cacheServer;
    private HTPlayerConfig playerConfig;

    private OnQualityChangedListener qualityChangedListener;
    protected final BasePlayer player;

    /**
     * Restore volume used when unmuting; setVolume keeps it unchanged while muted.
     */
    private float volume;

    private float speed;


    /**
     * The quality and event managers are created before setPlayerConfig runs at the end, because
     * it calls into both. The cache listener updates bufferPercent only for the URL now playing,
     * so progress reported for other cached files is ignored.
     */
    public BaseVideoPlayer(Context context) {
        this.context = context;
        isFirstReady = false;
        isMute = false;
        isAutoPlay = false;
        isLoop = false;
        qualityManage = new VideoQualityManage(videoTrackInfo -> {
            if (qualityChangedListener != null) {
                qualityChangedListener.onChanged(videoTrackInfo);
            }
        });
        eventManage = new PlayerEventManage();
        player = getPlayer();
        cacheServer = new HttpProxyCacheServer.Builder(context)
                .maxCacheFilesCount(HTPlayerHelper.getInstance().getMaxCacheCount())
                .maxCacheSize(HTPlayerHelper.getInstance().getMaxCacheSize())
                .build();
        cacheServer.setCacheListener((cacheFile, url, percentsAvailable) -> {
            if (url.equals(getUrl())) {
                bufferPercent = percentsAvailable;
            }
        });
        lifecycleCallback = new InnerLifecycleCallback();
        // A default config is applied so playerConfig is non-null before getProxyUrl reads it.
        setPlayerConfig(new HTPlayerConfig());
    }

    /**
     * A null config is ignored and the previous one stays. Exceptions from the managers are
     * printed and swallowed, and playerConfig has already been replaced by then.
     */
    public void setPlayerConfig(HTPlayerConfig config) {
        if (config == null) {
            return;
        }
        try {
            this.playerConfig = config;
            eventManage.setEventsInterceptor(playerConfig.getInterceptor());
            qualityManage.setDefaultVideoQuality(config.getVideoQuality());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw URL when caching is disabled, when the source is local, or when there is no
     * cache server; otherwise it returns the proxy URL from the cache server.
     */
    protected String getProxyUrl() {
        String url = getUrl();
        if (!playerConfig.isEnableCache()) {
            return url;
        }
        if (VideoQualityManage.isLocalVideo(url)) {
            //本地视频不需要缓存
            return url;
        }
        return cacheServer != null ? cacheServer.getProxyUrl(url) : url;
    }

    @Override
    public void setBusinessName(String businessName) {
        if (eventManage != null) {
            eventManage.setBusinessName(businessName);
        }
    }

    @Override
    public void enableChangeQuality(boolean enable) {
        qualityManage.enableChange(enable);
    }

    @Override
    public void playVideo(String url) {
        PLog.log("设置播放源,url=" + url);
        // An empty or null URL returns before volume and speed are reset, so the current session
        // keeps its settings.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        volume = 1.0F;
        speed = 1.0F;
        innerPlayView(url);
    }

    protected void innerPlayView(String url) {
        // Clears the cached percentage so getBufferTime starts from zero. The quality manager must
        // receive the URL before the event manager reads the current quality from it.
        bufferPercent = 0;
        qualityManage.setVideoUrl(url);
        eventManage.prepare(url, qualityManage.getVideoQuality(), getSpeed());
        prepare();
    }

    protected abstract void prepare();

    @Override
    public List<VideoTrackInfo> getVideoQualitys() {
        return qualityManage.getList();
    }

    @Override
    public void play() {
        if (player == null) {
            return;
        }
        PLog.log("调用play()");
        VideoStatus status = getVideoStatus();
        // A player in the error state is restarted through retry() and is not resumed.
        if (status == VideoStatus.STATE_ERROR) {
            retry();
            return;
        }
        if (isFirstReady) {
            eventManage.start();
            isFirstReady = false;
        }
        player.play();
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        PLog.log("调用pause()");
        player.pause();
    }

    @Override
    public void seekTo(float time) {
        seekTo(true, time);
    }

    /**
     * 调整指定位置
     * isSeekUser=true:用户自己调用，统计埋点
     * isSeekUser=false:系统调用
     */
    protected void seekTo(boolean isSeekUser, float time) {
        if (player == null) {
            return;
        }
        // The flag is stored on every seek, whether user or system. Only user seeks record a
        // seek-start event and notify the listener, both with the position before the jump.
        this.isSeekUser = isSeekUser;
        if (isSeekUser) {
            PLog.log("seek视频,time=" + time);
            eventManage.startSeek(getCurrentTime());
            if (videoPlayerListener != null) {
                videoPlayerListener.onSeekStart(getCurrentTime());
            }
        }
        // Seconds are converted to milliseconds with truncation, so 12.3456 s becomes 12345 ms.
        player.seekTo((long) (time * 1000));
    }

    @Override
    public void setMute(boolean isMute) {
        this.isMute = isMute;
        // Muting passes Integer.MIN_VALUE to setVolume, which forwards it to the player but does
        // not store it. Unmuting sends the stored restore volume back to the player.
        float value = isMute ? Integer.MIN_VALUE : volume;
        setVolume(value);
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    @Override
    public void setVolume(float volume) {
        if (player == null) {
            return;
        }
        // While muted, a new volume is only stored, to be restored by setMute(false).
        if (!isMute || volume == Integer.MIN_VALUE) {
            player.setVolume(volume);
        }
        // Exact float equality works because setMute passes this same value. Any other value,
        // including 0, is stored as the restore volume.
        if (volume == Integer.MIN_VALUE) {
            return;
        }
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        // Reports 0 while muted, even though the restore volume is still kept.
        return isMute ? 0 : volume;
    }

    @Override
    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        // Speed is stored only when a player exists, so without one getSpeed keeps its previous
        // value.
        this.speed = speed;
        player.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    private int bufferPercent;

    /**
     * True by default; seekTo(float) always passes true, and only the protected overload can set
     * it false.
     */
    protected boolean isSeekUser = true;

    /**
     * 获取缓冲时间
     */
    public float getBufferTime() {
        // Derived from the cache listener's percentage. A 120 s video with 25 percent cached gives
        // 120 * 25 / 100 = 30 s. It stays 0 when no cache progress arrives, for example for local
        // sources, because only innerPlayView and the cache listener write bufferPercent.
        return getDuration() * bufferPercent / 100f;
    }

    /**
     * 获取当前播放进度
     */
    @Override
    public float getCurrentTime() {
        if (player == null) {
            return 0;
        }
        return VideoTimeUtils.msToSecond(player.getCurrentPosition());
    }

    /**
     * 获取视频时长
     */
    @Override
    public float getDuration() {
        if (player == null) {
            return 0;
        }
        return VideoTimeUtils.msToSecond(player.getDuration());
    }

    /**
     * 获取当前播放的播放URL
     */
    @Override
    public String getUrl() {
        // Any exception from the quality manager yields an empty string, and switchBackground
        // treats that as nothing playing.
        try {
            return qualityManage.getVideoUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否正在播放中
     */
    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * @param isAutoPlay: true-视频资源准备好后自动播放
     */
    @Override
    public void setPlayWhenReady(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    protected boolean isAutoPlay() {
        return isAutoPlay;
    }

    @Override
    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    @Override
    public boolean isLoop() {
        return isLoop;
    }

    /**
     * 发送错误信息和埋点，最基本处理
     * 网络无法连接错误码为：2000
     */
    protected void sendError(int what, String tip) {
        // When the device is offline, the caller's code and message are replaced by 2000 and a
        // network message, so both the listener and the event manager get the replaced values.
        if (!NetworkUtils.isConnected(context)) {
            what = 2000;
            tip = "检测到网络未连接";
        }
        PLog.log("视频错误,SDK无法处理,提示用户url=" + getUrl() + " errorCode=" + what + " errorMsg=" + tip);
        if (videoPlayerListener != null) {
            videoPlayerListener.onError(what, tip);
        }
        eventManage.error(true, what, tip);
    }

    /**
     * 设置Surface，用于播放视频
     */
    @Override
    public void setSurface(Surface surface) {
        if (player == null) {
            return;
        }
        player.setSurface(surface);
    }

    /**
     * 设置SurfaceHolder，用于播放视频
     */
    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (player == null) {
            return;
        }
        player.setDisplay(surfaceHolder);
    }

    /**
     * 播放器停止
     */
    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        PLog.log("调用stop()");
        // Drops a pending delayed rewind so it cannot later pause, seek or change mute on this
        // player.
        handler.removeMessages(WHAT);
        player.stop();
    }

    /**
     * 播放器还原
     */
    @Override
    public void reset() {
        PLog.log("重置播放器");
        if (player == null) {
            return;
        }
        // The pending rewind is dropped before the player is reset. The quality manager is then
        // cleared, so getUrl reflects no source until the next playVideo.
        handler.removeMessages(WHAT);
        player.reset();
        if (qualityManage != null) {
            qualityManage.reset();
        }
    }

    @Override
    public void onDestroy() {
        PLog.log("释放播放器");
        if (player == null) {
            return;
        }
        // reset runs first so pending messages are removed before release. The listener is
        // detached before the player is released, and the cache server is shut down after that.
        reset();
        player.setOnPlayerListener(null);
        player.release();
        if (cacheServer != null) {
            cacheServer.shutdown();
        }
    }

    /**
     * 视频高
     */
    @Override
    public int getVideoHeight() {
        if (player == null) {
            return 0;
        }
        return player.getVideoHeight();
    }

    /**
     * 视频宽
     */
    @Override
    public int getVideoWidth() {
        if (player == null) {
            return 0;
        }
        return player.getVideoWidth();
    }

    /**
     * 视频旋转角度
     */
    @Override
    public int getVideoRotate() {
        if (player == null) {
            return 0;
        }
        return player.getVideoRotate();
    }

    /**
     * 将播放器状态码转换为VideoStatus，并按状态注册或移除生命周期回调
     */
    protected VideoStatus switchStateCode(int playbackState) {
        // Codes not listed here return null, so callers must handle a null status. The callback is
        // added only on the preparation code and removed only on stop and error; completion,
        // ready, start and pause leave it as it is.
        VideoStatus status;
        switch (playbackState) {
            case 8:
                status = VideoStatus.STATE_PREPARE;
                PlayerLifecycleManage.getInstance().addCallback(lifecycleCallback);
                break;
            case 10:
                status = VideoStatus.STATE_READY;
                break;
            case 24:
                status = VideoStatus.STATE_COMPLETED;
                break;
            case 20:
                status = VideoStatus.STATE_STOP;
                PlayerLifecycleManage.getInstance().removeCallback(lifecycleCallback);
                break;
            case 16:
                status = VideoStatus.STATE_PAUSE;
                break;
            case 12:
                status = VideoStatus.STATE_START;
                break;
            case 26:
                status = VideoStatus.STATE_ERROR;
                PlayerLifecycleManage.getInstance().removeCallback(lifecycleCallback);
                break;
            default:
                status = null;
                break;
        }
        return status;
    }

    protected abstract BasePlayer getPlayer();

    /**
     * Captured when entering the background. It is true when the video was not playing, so the
     * return to the foreground only redraws a frame and does not resume playback.
     */
    private boolean isUserPause;

    @Override
    public void setOnVideoPlayerListener(OnVideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    @Override
    public void setOnQualityChangedListener(OnQualityChangedListener qualityChangedListener) {
        this.qualityChangedListener = qualityChangedListener;
    }

    /**
     * 延迟DELAY毫秒后暂停、回退进度并恢复用户的静音设置
     */
    private final int WHAT = 123;
    private final int DELAY = 200;

    /**
     * Runs DELAY ms after virtualPlay. It pauses, seeks back by the time played while muted, then
     * restores the mute the user had (arg1). For example, 5300 ms seeks to 5100 ms.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT) {
                if (player != null) {
                    long currTime = player.getCurrentPosition();
                    player.pause();
                    long targetTime = currTime - DELAY;
                    player.seekTo(targetTime);
                    // arg1 carries the user's mute state as it was before virtualPlay forced mute;
                    // 1 means muted.
                    setMute(msg.arg1 == 1);
                }
            }
        }
    };

    /**
     * A foreground switch acts only after a background switch handled here, so a resume without an
     * earlier pause does nothing.
     */
    private boolean intoBack = false;
    private final InnerLifecycleCallback lifecycleCallback;

    public void switchBackground(boolean isBack) {
        if (TextUtils.isEmpty(getUrl())) {
            //该播放器未播放任何内容,则不对其进行前后台切换
            return;
        }
        if (isBack) {
            intoBack = true;
            //进入后台,判断当前用户是否是暂停状态
            isUserPause = !isPlaying();
            PLog.log("进入后台,需要暂停播放,判断当前是否暂停=" + isUserPause);
            pause();
        } else {
            // In the foreground, a video the user had paused is only redrawn through virtualPlay;
            // otherwise playback resumes with play().
            if (intoBack) {
                if (isUserPause) {
                    virtualPlay();
                } else {
                    play();
                }
            }
            intoBack = false;
        }
    }

    /**
     * 后台切换到前台，解决画面黑屏
     * 解决方案：静音、播放、延迟后回退进度。
     */
    private void virtualPlay() {
        try {
            if (player == null) {
                return;
            }
            // State code 16 is the one switchStateCode maps to STATE_PAUSE.
            if (player.getPlayerState() != 16) {
                //只处理状态码为16的视频
                return;
            }
            PLog.log("后台切换前台,解决黑屏问题");
            // The user's mute state is saved before mute is forced, so the delayed handler can
            // restore it. The player runs muted for DELAY ms to draw a frame, and the handler then
            // pauses and rewinds it.
            boolean userMute = isMute;
            setMute(true);
            player.play();
            handler.sendMessageDelayed(handler.obtainMessage(WHAT, userMute ? 1 : 0, 0), DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts pause and resume events for the Activity that owns context. A resume acts only when
     * the count is even and makes it odd, and a pause acts only when it is odd and makes it even,
     * so repeated resumes or repeated pauses are ignored. If a pause comes first, the count goes 0
     * to 1 and then back to 0, and the pause is handled as if a resume had come before it.
     */
    class InnerLifecycleCallback implements OnInnerLifecycleCallback {

        private int lifecycleNum;
        private boolean isFirstCallback;

        public InnerLifecycleCallback() {
            initData();
        }

        @Override
        public void initData() {
            lifecycleNum = 0;
            isFirstCallback = true;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Any resume, even one for another Activity, ends the window in which a first pause is
            // treated specially.
            isFirstCallback = false;
            if (activity == null) {
                return;
            }
            // Events from other Activities are ignored. If context wraps no Activity, act is null
            // and no non-null activity matches.
            Activity act = findActivity(context);
            if (activity != act) {
                return;
            }
            if (lifecycleNum % 2 != 0) {
                //当次数是偶数次，则activity处于前台；当是奇数次，activity处于后台
                return;
            }
            lifecycleNum += 1;
            switchBackground(false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == null) {
                return;
            }
            Activity act = findActivity(context);
            if (activity != act) {
                return;
            }
            if (isFirstCallback) {
                //如果进入即是后台，可能第一次回调是Pause
                lifecycleNum += 1;
                isFirstCallback = false;
            }
            if (lifecycleNum % 2 == 0) {
                //当次数是偶数次，则activity处于前台；当是奇数次，activity处于后台
                return;
            }
            lifecycleNum -= 1;
            switchBackground(true);
        }

        /**
         * 从Context中查找所属的Activity
         */
        public Activity findActivity(Context context) {
            // Unwraps ContextWrapper chains recursively until an Activity is found. A context that
            // is neither an Activity nor a wrapper returns null.
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                return findActivity(contextWrapper.getBaseContext());
            } else {
                return null;
            }
        }
    }
}
