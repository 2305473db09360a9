/*
 * Declares the controls a video view offers its UI on top of IPlayer: choosing a line and a
 * quality, retry, teardown, mute and volume, looping, seeking, speed, status and time queries, and
 * a quality-change listener.
 */
package com.garvabex.media.view;

import com.garvabex.media.callback.OnQualityChangedListener;
import com.garvabex.media.data.VideoTrackInfo;
import com.garvabex.media.player.IPlayer;
import com.garvabex.media.video.VideoStatus;

import java.util.List;

/**
 * @Description UI层控制
 */
public interface VideoPlayerControl extends IPlayer {

    /**
     * 选择播放线路
     */
    void selectVideoLine(String lineName);

    /**
     * 设置播放业务名称
     */
    void setBusinessName(String name);

    /**
     * 切换清晰度
     */
    void selectVideoQuality(int quality);

    /**
     * 出错后重试
     */
    void retry();

    /**
     * 释放资源
     */
    void onDestroy();

    void setMute(boolean isMute);

    boolean isMute();

    float getVolume();

    VideoStatus getVideoStatus();

    float getCurrentTime();

    float getDuration();

    String getUrl();

    void setLoop(boolean isLoop);

    boolean isLoop();

    /**
     * SimpleVideoView checks its render view before starting this URL.
     */
    void playVideo(String playUrl);

    void enableChangeQuality(boolean enable);

    List<VideoTrackInfo> getVideoQualitys();

    /**
     * Takes a float time that SimpleVideoView hands to its player unchanged.
     */
    void seekTo(float time);

    float getSpeed();

    void setOnQualityChangedListener(OnQualityChangedListener listener);

    void setPlayWhenReady(boolean isPlayReady);
}
