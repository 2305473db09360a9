package com.garvabex.media.video;

/**
 * A player's state as the app sees it; HTPlayerManage passes values 2 to 6 on to the engine.
 */
public enum VideoStatus {
    STATE_INIT(0),
    STATE_PREPARE(1),
    STATE_READY(2),
    STATE_START(3),
    STATE_PAUSE(4),
    STATE_STOP(5),
    STATE_COMPLETED(6),
    STATE_ERROR(7);

    private final int value;

    VideoStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
