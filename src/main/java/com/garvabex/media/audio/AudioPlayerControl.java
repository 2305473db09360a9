/*
 * Declares the controls an audio player adds to IPlayer's: starting a URL, seeking, mute, loop,
 * autoplay, retry and teardown, and reading back time, duration, volume, speed, URL and state.
 */
package com.garvabex.media.audio;

import com.garvabex.media.player.IPlayer;
import com.garvabex.media.video.VideoStatus;

/**
 * The controls of an audio player.
 */
public interface AudioPlayerControl extends IPlayer {
    void playAudio(String audioUrl);

    void seekTo(float seconds);

    void setMute(boolean mute);

    boolean isMute();

    float getVolume();

    float getSpeed();

    float getCurrentTime();

    float getDuration();

    String getUrl();

    void setPlayWhenReady(boolean autoPlay);

    void setLoop(boolean loop);

    boolean isLoop();

    void onDestroy();

    void retry();

    VideoStatus getVideoStatus();
}
