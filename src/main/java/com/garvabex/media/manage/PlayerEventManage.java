/*
 * Turns player lifecycle callbacks into analytics events sent through an EventsInterceptor.
 * prepare fills a shared map of base properties, and changeStatus and changeVideoProgress keep it
 * current. start, finish, quit, error, stopSeek and stopLoading each copy that map, add their own
 * keys and send one event. The expected order is prepare, ready, start, then seeks and loading,
 * ending with finish or quit. Timestamps set by earlier calls gate what later calls report.
 */
package com.garvabex.media.manage;

import com.garvabex.media.interceptors.EventsInterceptor;
import com.garvabex.media.video.VideoStatus;
import com.garvabex.media.video.VideoTimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 播放器数据打点统计管理类
 */
public class PlayerEventManage {

    private EventsInterceptor interceptor;
    /**
     * Holds only the base properties; event-specific keys go into copies, so they never leak into
     * later events.
     */
    private Map<String, Object> map = new HashMap<>();

    /**
     * 统计业务名称
     */
    private String businessName;
    /**
     * 标记是否准备成功
     */
    private boolean isPrepareSuccess;
    /**
     * 标记是否结束播放
     */
    private boolean isFinish;
    /**
     * 准备开始时间
     */
    private long prepareStartTime;
    /**
     * 准备花费时间
     */
    private long prepareTime;
    /**
     * 跳转视频时间开始
     */
    private long seekStartTime;
    /**
     * 视频跳转起始位置
     */
    private float seekVideoPosition;
    /**
     * 开始加载时间
     */
    private long loadingStartTime;
    /**
     * 加载次数
     */
    private int loadingNum;
    /**
     * 错误次数
     */
    private int errorNum;

    public void setEventsInterceptor(EventsInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    private void resetData() {
        map.clear();
        isFinish = false;
        isPrepareSuccess = false;
        prepareStartTime = 0L;
        seekStartTime = 0L;
        seekVideoPosition = 0;
        loadingStartTime = 0L;
        loadingNum = 0;
        errorNum = 0;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * 准备阶段数据跟踪
     */
    public void prepare(String url, String videoMode, float speed) {
        // Starts a new playback session: counters, flags and timestamps go back to zero before the
        // base properties are filled in.
        resetData();

        map.clear();
        map.put("context_module_name", businessName);
        map.put("context_version", "2.0.2");
        map.put("context_video_url", url);
        map.put("context_status", VideoStatus.STATE_PREPARE.getValue());
        map.put("context_video_videoMode", videoMode);
        map.put("context_speed", speed);
        map.put("data_context_videoProgress", 0);
        map.put("totalDurationTime", 0);
        prepareStartTime = System.currentTimeMillis();
    }

    /**
     * 视频加载准备好
     */
    public void ready(float totalDuration) {
        if (map != null) {
            map.put("totalDurationTime", totalDuration);
        }
        isPrepareSuccess = true;
        // Example: prepare at 1000 ms and ready at 1800 ms give prepareTime 800, which start
        // reports as loadingTime.
        prepareTime = System.currentTimeMillis() - prepareStartTime;
    }

    /**
     * 开始视频播放
     */
    public void start() {
        trackVVSTART(true, prepareTime);
    }

    /**
     * 视频播放结束
     */
    public void finish() {
        if (map == null) {
            return;
        }
        // Setting isFinish stops quit from sending a second end event for the same session.
        isFinish = true;
        trackVVEND(true, loadingNum, errorNum);
    }

    /**
     * 跳转视频开始
     */
    public void startSeek(float videoPosition) {
        this.seekVideoPosition = videoPosition;
        seekStartTime = System.currentTimeMillis();
    }

    /**
     * 结束跳转
     */
    public void stopSeek(float videoPosition) {
        // A stop without a matching startSeek is ignored, because seekStartTime is still 0.
        if (seekStartTime <= 0) {
            return;
        }
        long seekTime = System.currentTimeMillis();
        trackSeek(seekVideoPosition, videoPosition, seekTime - seekStartTime);
        seekVideoPosition = 0;
        seekStartTime = 0L;
    }

    /**
     * 加载视频开始
     */
    public void startLoading() {
        loadingStartTime = 0L;
        // Only stalls during playback are timed. prepareStartTime stays non-zero until the begin
        // event is sent, and seekStartTime stays non-zero during a seek, so buffering in either
        // phase is not counted here.
        if (seekStartTime <= 0 && prepareStartTime <= 0) {
            loadingStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 加载视频结束
     */
    public void stopLoading() {
        //记录停止加载视频时间
        long endLoadingTime = System.currentTimeMillis();
        if (loadingStartTime <= 0 || loadingStartTime >= endLoadingTime) {
            return;
        }
        //记录加载视频耗时
        long loadingTime = endLoadingTime - loadingStartTime;
        // Stalls of 200 ms or less count as nothing. For example, a start at 10000 and a stop at
        // 10150 give 150, so there is no event and loadingNum stays the same.
        if (loadingTime <= VideoProgressTimer.MIN_UPDATE_INTERVAL_MS) {
            return;
        }
        loadingNum++;
        trackLoading(loadingTime);
        //重置默认值
        loadingStartTime = 0L;
    }

    /**
     * 错误回调
     */
    public void error(boolean isTips, int code, String msg) {
        // Before ready, only an error shown to the user ends the session, as a failed begin event
        // with the time spent preparing; other early errors are dropped. isPrepareSuccess stays
        // false afterwards, so quit sends no end event.
        if (!isPrepareSuccess) {
            if (isTips) {
                prepareTime = System.currentTimeMillis() - prepareStartTime;
                trackVVSTART(false, prepareTime);
            }
        } else {
            errorNum++;
            trackVVERROR(isTips, code, msg);
        }
    }

    /**
     * 播放器退出
     */
    public void quit() {
        // Sessions that never became ready send no end event.
        if (!isPrepareSuccess) {
            return;
        }
        //已播放结束的在 finish 中上报过
        if (isFinish) {
            return;
        }
        trackVVEND(false, loadingNum, errorNum);
    }


    /**
     * 视频结束时长
     */
    public void setVideoDuration(float videoDuration) {
    }


    /**
     * 视频当前时间
     */
    public void changeVideoProgress(float progress) {
        if (map == null) {
            return;
        }
        map.put("data_context_videoProgress", progress);
    }

    public void changeStatus(VideoStatus status) {
        if (map == null) {
            return;
        }
        map.put("context_status", status.getValue());
    }


    private void trackVVSTART(boolean isSucceed, long prepareTime) {
        final Map map = new HashMap(this.map);
        map.put("context_is_success", isSucceed);
        map.put("loadingTime", VideoTimeUtils.msToSecond(prepareTime));
        // Zeroing prepareStartTime here is what lets startLoading begin timing stalls once the
        // begin event has gone out.
        this.prepareTime = 0L;
        prepareStartTime = 0L;
        track("sdk_video_begin", map);
    }

    private void trackVVEND(boolean isFinish, int loadingNum, int errorNum) {
        final Map map = new HashMap(this.map);
        map.put("context_isFinish", isFinish);
        map.put("context_loaderTimes", loadingNum);
        map.put("questionCount", errorNum);
        track("sdk_video_end", map);
    }

    private void trackVVERROR(boolean isTips, int code, String msg) {
        final Map map = new HashMap(this.map);
        map.put("context_errorCode", code);
        map.put("context_errorMsg", msg);
        map.put("context_isTips", isTips);
        track("sdk_video_error", map);
    }

    private void trackSeek(float ago, float later, long loadingTime) {
        final Map map = new HashMap(this.map);
        map.put("loadingTime", VideoTimeUtils.msToSecond(loadingTime));
        map.put("videoSeekAgo", ago);
        map.put("videoSeekLater", later);
        track("sdk_video_seek", map);
    }

    private void trackLoading(long loadingTime) {
        final Map map = new HashMap(this.map);
        map.put("loadingTime", VideoTimeUtils.msToSecond(loadingTime));
        track("sdk_video_load", map);
    }


    /**
     * Events are dropped when no interceptor is set. Failures while building the JSONObject are
     * caught and only printed.
     */
    private void track(String eventName, Map<String, Object> map) {
        try {
            if (interceptor != null) {
                interceptor.trackEvent(eventName, new JSONObject(map));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
