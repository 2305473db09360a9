/*
 * Receives playback progress as a long count of milliseconds.
 */
package com.garvabex.media.callback;

public interface OnVideoProgressListener {
    void onProgressChanged(long progressMs);
}
