/*
 * A manager with no player: it adds no view, ignores every call, and returns 0 from both time
 * getters. It still goes through the base constructor, which calls its empty addVideoView.
 */
package org.cocos2dx.lib.video;

import android.view.ViewGroup;

public class EmptyPlayerManage extends CocosPlayerManage {

    public EmptyPlayerManage(ViewGroup rootView, int index) {
        super(rootView, index);
    }

    @Override
    protected void addVideoView() { }

    @Override
    public void removeVideoView() { }

    /**
     * This overload and seekVideoTo(int, int) are not declared by the base class, so only code
     * holding this exact type can reach them.
     */
    public void setVideoUrl(String url) { }

    @Override
    public void setVideoUrl(int videoSource, String url) { }

    @Override
    public void setVideoRect(int left, int top, int maxWidth, int maxHeight) { }

    @Override
    public void startVideo() { }

    @Override
    public void pauseVideo() { }

    @Override
    public void stopVideo() { }

    @Override
    public void setVolume(float volume) { }

    @Override
    public void setVideoKeepRatioEnabled(boolean enabled) { }

    @Override
    public void setFullScreenEnabled(boolean enabled) { }

    @Override
    public void setVideoSpeed(float speed) { }

    @Override
    public void seekVideoTo(int msec) { }

    public void seekVideoTo(int msec, int mode) { }

    @Override
    public void setVideoVisible(boolean visible) { }

    @Override
    public float getCurrentTime() { return 0; }

    @Override
    public float getDuration() { return 0; }

    @Override
    public void swapUpToCanvasWidget() { }

    @Override
    public void nativeVideoScreenShotTaken(String url, final String savePath) { }

}
