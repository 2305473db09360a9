/*
 * Converts a millisecond count to seconds as a float.
 */
package com.garvabex.media.video;

public class VideoTimeUtils {

    /** 12500 ms gives 12.5 s. */
    public static float msToSecond(long ms) {
        return ms / 1000f;
    }
}
