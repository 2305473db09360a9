/*
 * Shared state and control logic for an audio player built on a BasePlayer that a subclass
 * supplies through getPlayer(), which the constructor calls once and stores. playAudio stores the
 * URL and hands off to the subclass's prepare(). getProxyUrl sends remote sources through an
 * HttpProxyCacheServer and returns local ones unchanged. Control calls such as play, pause, seekTo
 * and setVolume forward to the player after a null check, while volume, speed, mute, loop and
 * auto-play flags are kept here. switchStateCode maps the player's integer state codes to
 * VideoStatus and adds or removes an inner lifecycle callback. That callback pauses audio when the
 * hosting Activity goes to the background and resumes it on return unless it was already paused.
 */
package com.garvabex.media.audio;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.garvabex.media.HTPlayerHelper;
import com.garvabex.media.PLog;
import com.garvabex.media.callback.OnAudioPlayerListener;
import com.garvabex.media.callback.OnInnerLifecycleCallback;
import com.garvabex.media.manage.VideoQualityManage;
import com.garvabex.media.net.NetworkUtils;
import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.video.VideoStatus;
import com.garvabex.media.video.VideoTimeUtils;
import com.garvabex.media.view.PlayerLifecycleManage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAudioPlayer implements AudioPlayerControl{

    //上下文对象
    protected Context context;
    //当前的音量
    private float volume;
    //当前的速度
    private float speed;
    //是否刚准备完成，尚未调用播放
    protected boolean isFirstReady;
    //是否静音
    private boolean isMute;
    //是否自动准备播放
    private boolean isAutoPlay;
    //是否循环
    private boolean isLoop;
    //当前的加载百分比
    private int bufferPercent;
    //播放器
    protected final BasePlayer player;

    //缓存代理服务器
    protected HttpProxyCacheServer cacheServer;
    //监听
    protected List<OnAudioPlayerListener> audioPlayerListenerList;

    /**
     * Set when switchBackground(true) has paused playback, so the return to the foreground knows a
     * resume may be due; cleared on that return.
     */
    private boolean intoBack = false;
    /**
     * Records whether playback was already stopped on entering the background, so
     * switchBackground(false) won't restart audio that was paused beforehand.
     */
    private boolean isUserPause;
    /**
     * Last source given to playAudio; reset() sets it to an empty string, which makes
     * switchBackground return early.
     */
    private String audioUrl;
    protected Handler handler;
    //内部监听器用于切换后台音频
    private final InnerLifecycleCallback lifecycleCallback;

    /**
     * getPlayer() runs here, before any subclass constructor body or field initializer, so an
     * override must not rely on subclass fields already being set; the cache file-count limit
     * comes from HTPlayerHelper.
     */
    public BaseAudioPlayer(Context context){
        //赋值上下文
        this.context = context;
        //设置当前音量
        this.volume = 1;
        //设置当前倍速
        this.speed = 1;
        //赋值准备
        this.isFirstReady = false;
        //初始化默认播放非静音
        this.isMute = false;
        //初始化默认准备后自动播放
        this.isAutoPlay = true;
        //初始化默认不开启循环播放
        this.isLoop = false;
        //赋值监听器
        this.audioPlayerListenerList = new ArrayList<>();
        //创建handler
        this.handler = new Handler();
        //创建播放器
        this.player = getPlayer();
        //创建缓存代理服务器
        this.cacheServer = new HttpProxyCacheServer.Builder(context)
                .maxCacheFilesCount(HTPlayerHelper.getInstance().getMaxCacheCount())
                .build();
        //创建监听
        this.lifecycleCallback = new InnerLifecycleCallback();
    }

    /**
     * 获取一个Player对象
     * @return Player
     */
    protected abstract BasePlayer getPlayer();

    /**
     * 获取缓存的URL
     * @return String
     */
    protected String getProxyUrl() {
        String url = getUrl();
        // Local sources skip the proxy; anything else is rewritten to a proxy URL so the cache
        // server can store it, falling back to the raw URL if no server exists.
        if (VideoQualityManage.isLocalVideo(url)) {
            return url;
        }
        return cacheServer != null ? cacheServer.getProxyUrl(url) : url;
    }

    /**
     * Audio has no picture, so width, height and rotation all report 0.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void playAudio(String audioUrl) {
        PLog.log("设置播放源,url="+audioUrl);
        // A null or empty URL is ignored and leaves the previous source and buffer percentage in
        // place.
        if(TextUtils.isEmpty(audioUrl)){
            return;
        }
        this.audioUrl = audioUrl;
        //设置缓冲比例重置
        this.bufferPercent = 0;
        //准备播放
        prepare();
    }

    /**
     * 准备播放
     */
    protected abstract void prepare();

    @Override
    public void play() {
        if(player == null){
            return;
        }
        PLog.log("调用play()");
        // Clearing isFirstReady marks that playback has been started since the last prepare or
        // completion set it.
        if(isFirstReady){
            isFirstReady = false;
        }
        player.play();
    }

    @Override
    public int getVideoRotate() {
        return 0;
    }

    @Override
    public void pause() {
        if(player == null){
            return;
        }
        PLog.log("调用pause()");
        player.pause();
    }

    @Override
    public void seekTo(float seconds) {
        seekTo(true, seconds);
    }

    /**
     * isUserTouch is not read here; seconds become milliseconds, e.g. 12.5 becomes 12500.
     */
    protected void seekTo(boolean isUserTouch, float seconds){
        if(player == null){
            return;
        }
        player.seekTo((long) (seconds * 1000));
    }

    @Override
    public void stop() {
        if(player == null){
            return;
        }
        PLog.log("调用stop()");
        player.stop();
    }

    @Override
    public void setMute(boolean mute){
        this.isMute = mute;
        // Mute is tracked apart from volume, so e.g. volume 0.6, mute, then unmute sends 0.6 to
        // the player again.
        if(mute){
            //以特殊音量值通知播放器静音，不覆盖保存的音量
            setVolume(Integer.MIN_VALUE);
        }else{
            //恢复播放器音量为原始值
            setVolume(volume);
        }
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    @Override
    public void setVolume(float volume) {
        if(player == null){
            return;
        }
        player.setVolume(volume);
        // Integer.MIN_VALUE is the mute marker from setMute: it reaches the player but is never
        // stored, so the field keeps the last real level; with no player nothing is stored at all.
        if(volume!=Integer.MIN_VALUE){
            this.volume = volume;
        }
    }

    @Override
    public float getVolume() {
        // While muted this reports 0 even though the stored level is unchanged.
        return isMute?0:volume;
    }

    @Override
    public void setSpeed(float speed){
        if(player == null){
            return;
        }
        // Speed is stored only when a player exists, so getSpeed keeps the old value otherwise.
        this.speed = speed;
        player.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    /**
     * 获取缓冲的秒数
     * @return float
     */
    public float getBufferTime() {
        // Scales the duration by the buffered percentage, e.g. a 200 s track at 35 gives 70 s.
        float duration = getDuration();
        return (duration * bufferPercent / 100F);
    }

    @Override
    public float getCurrentTime() {
        if(player == null){
            return 0;
        }
        return VideoTimeUtils.msToSecond(player.getCurrentPosition());
    }

    @Override
    public float getDuration() {
        if(player == null){
            return 0;
        }
        return VideoTimeUtils.msToSecond(player.getDuration());
    }

    @Override
    public String getUrl() {
        return audioUrl;
    }

    @Override
    public boolean isPlaying() {
        if(player == null){
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public void setPlayWhenReady(boolean autoPlay) {
        this.isAutoPlay = autoPlay;
    }

    protected boolean isAutoPlay() {
        return isAutoPlay;
    }

    @Override
    public void setLoop(boolean loop) {
        this.isLoop = loop;
    }

    @Override
    public boolean isLoop() {
        return isLoop;
    }

    protected void sendError(int code, String msg) {
        // When the device is offline, the player's code and message are replaced by code 2000 and
        // a network message, so listeners see one offline error.
        if(!NetworkUtils.isConnected(context)){
            code = 2000;
            msg = "检测到网络未连接";
        }
        PLog.log("视频错误,SDK无法处理,提示用户url="+getUrl()+" errorCode="+code+" errorMsg="+msg);
        if(audioPlayerListenerList==null){
            return;
        }
        for(OnAudioPlayerListener listener:audioPlayerListenerList) {
            listener.onError(code, msg);
        }
    }

    @Override
    public void reset() {
        PLog.log("重置播放器");
        if(player == null){
            return;
        }
        player.reset();
        // With the URL cleared, switchBackground returns early until a new source is played.
        audioUrl = "";
    }

    @Override
    public void onDestroy() {
        PLog.log("释放播放器");
        // Listeners are dropped before the null check, so they are cleared even without a player;
        // the player listener is then detached before release so later player events no longer
        // reach this object.
        if(this.audioPlayerListenerList!=null){
            //清空监听
            this.audioPlayerListenerList.clear();
        }
        if(player == null){
            return;
        }
        //重置
        reset();
        //释放监听
        player.setOnPlayerListener(null);
        //释放播放器
        player.release();
        // The cache server is shut down only after the player reading from it has been released.
        if(cacheServer!=null){
            //销毁缓存服务
            cacheServer.shutdown();
        }
    }

    /**
     * 处理播放状态
     * @param status int
     * @return VideoStatus
     */
    protected VideoStatus switchStateCode(int status) {

        // Code 8 also registers the lifecycle callback, while 20 and 26 remove it, so background
        // handling is active only between prepare and stop or error; unlisted codes return null,
        // which callers treat as no status change.
        switch (status) {
            case 8:
                PlayerLifecycleManage.getInstance().addCallback(lifecycleCallback);
                return VideoStatus.STATE_PREPARE;
            case 24:
                return VideoStatus.STATE_COMPLETED;
            case 10:
                return VideoStatus.STATE_READY;
            case 12:
                return VideoStatus.STATE_START;
            case 16:
                return VideoStatus.STATE_PAUSE;
            case 20:
                PlayerLifecycleManage.getInstance().removeCallback(lifecycleCallback);
                return VideoStatus.STATE_STOP;
            case 26:
                PlayerLifecycleManage.getInstance().removeCallback(lifecycleCallback);
                return VideoStatus.STATE_ERROR;
        }
        return null;
    }

    public void addAudioPlayerListener(final OnAudioPlayerListener listener) {
        if(listener == null){
            return;
        }
        // Duplicates are not checked, so adding one listener twice delivers each event twice.
        this.audioPlayerListenerList.add(listener);
    }

    public void removeAudioPlayerListener(final OnAudioPlayerListener listener) {
        if(listener == null){
            return;
        }
        this.audioPlayerListenerList.remove(listener);
    }

    public void switchBackground(boolean isBackground){
        if(TextUtils.isEmpty(getUrl())){
            return;
        }if (isBackground) {
            intoBack = true;
            // isPlaying() is read before pause(), so a track that was already paused is remembered
            // and stays paused on return.
            isUserPause = !isPlaying();
            PLog.log("进入后台,需要暂停播放,判断当前是否暂停="+isUserPause);
            pause();
        } else {
            // Resumes only if this method itself paused the track; a foreground event without a
            // prior background event just clears the flag.
            if (intoBack && !isUserPause) {
                play();
            }
            intoBack = false;
        }
    }

    /**
     * Activity生命周期监听，用于切换前后台
     */
    class InnerLifecycleCallback implements OnInnerLifecycleCallback {
        /**
         * Set until the first resume or pause of the owning Activity is seen.
         */
        private boolean isFirstCallback;
        /**
         * Parity counter: odd means the Activity is in the foreground and a pause is expected,
         * even means it is in the background and a resume is expected.
         */
        private int lifecycleNum;

        public InnerLifecycleCallback() {
            this.initData();
        }

        @Override
        public void initData() {
            this.lifecycleNum = 0;
            this.isFirstCallback = true;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Any resume, even one for another Activity, ends the first-callback window, so the
            // pause-time adjustment applies only when a pause comes first.
            this.isFirstCallback = false;
            if(activity==null){
                return;
            }
            // Only the Activity owning this player's context counts; events from other Activities
            // are ignored.
            if(activity != findActivity(context)){
                return;
            }
            // An odd count means a resume was already handled, so a repeated resume is skipped.
            if (this.lifecycleNum %2 !=0) {
                return;
            }
            this.lifecycleNum++;
            switchBackground(false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if(activity==null){
                return;
            }
            if(activity != findActivity(context)){
                return;
            }
            // If registration happened while the Activity was already resumed, no resume was seen;
            // bumping the count lets this first pause through, e.g. 0 becomes 1, then drops back
            // to 0 below.
            if(this.isFirstCallback){
                this.lifecycleNum ++;
                this.isFirstCallback = false;
            }
            if (this.lifecycleNum %2 ==0) {
                return;
            }
            this.lifecycleNum--;
            switchBackground(true);
        }

        /**
         * Unwraps ContextWrapper layers recursively until an Activity is found, returning null for
         * a context with no Activity underneath.
         */
        public Activity findActivity(Context context) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                return findActivity(((ContextWrapper) context).getBaseContext());
            }
            return null;
        }
    }
}
