package com.garvabex.media.video;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.garvabex.media.callback.OnVideoPlayerListener;
import com.garvabex.media.view.VideoPlayerControl;

/**
 * A video player without a view: the controls plus where it draws and whom it tells.
 */
public interface IVideoPlayer extends VideoPlayerControl {
    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setOnVideoPlayerListener(OnVideoPlayerListener videoPlayerListener);
}
