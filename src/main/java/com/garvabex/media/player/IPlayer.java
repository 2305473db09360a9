package com.garvabex.media.player;

/**
 * The controls every player layer offers, from BasePlayer up to the video view.
 */
public interface IPlayer {
    void play();

    void pause();

    void stop();

    void reset();

    boolean isPlaying();

    void enableHardwareDecoder(boolean enable);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoRotate();

    void setVolume(float volume);

    void setSpeed(float speed);
}
