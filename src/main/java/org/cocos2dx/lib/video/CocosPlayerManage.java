/*
 * Base for the video managers: it holds the root view and the player index, and its constructor
 * creates the player view at once through addVideoView. Subclasses implement the playback calls
 * and report events through sendEvent, which tags each one with the index.
 */
package org.cocos2dx.lib.video;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxVideoHelper;

public abstract class CocosPlayerManage {

    protected ViewGroup rootView;
    protected int index;

    public CocosPlayerManage(ViewGroup rootView, int index) {
        this.rootView = rootView;
        this.index = index;
        // This runs before any subclass field initializer or constructor body, so addVideoView
        // cannot rely on them, and an initialized subclass field would overwrite what it set.
        addVideoView();
    }

    protected abstract void addVideoView();
    public abstract void removeVideoView();
    public abstract void setVideoUrl(int videoSource, String url);
    public abstract void setVideoRect(int left, int top, int maxWidth, int maxHeight);
    public abstract void startVideo();
    public abstract void pauseVideo();
    public abstract void stopVideo();
    public abstract void setVolume(float volume);
    public abstract void setVideoKeepRatioEnabled(boolean enabled);
    public abstract void setFullScreenEnabled(boolean enabled);
    public abstract void setVideoSpeed(float speed);
    public abstract void seekVideoTo(int msec);
    public abstract void setVideoVisible(boolean visible);
    public abstract float getCurrentTime();
    public abstract float getDuration();
    public abstract void swapUpToCanvasWidget();
    public abstract void nativeVideoScreenShotTaken(String url, final String savePath);

    protected void sendEvent(int eventType) {
        Cocos2dxVideoHelper.sendPlayEvent(index, eventType);
    }
}
