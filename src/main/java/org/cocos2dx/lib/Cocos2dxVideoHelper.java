/*
 * Forwards the engine's video widget calls, each keyed by a widget index, to one VideoHandle built
 * over the activity's frame layout. It also posts player events back to the engine on the GL
 * thread. The constructor must run before any static call, because it sets the activity and the
 * handle that every other method reads. Building the helper again replaces both for all callers.
 */
package org.cocos2dx.lib;

import android.widget.FrameLayout;

import org.cocos2dx.lib.video.VideoHandle;

/**
 * The engine's entry for video widgets: every call goes to the VideoHandle over the activity's
 * frame layout, and player state events go back to the engine on the GL thread.
 */
public class Cocos2dxVideoHelper {

    /**
     * Public and static so other video code can reach the activity; the constructor sets it and
     * sendPlayEvent reads it.
     */
    public static Cocos2dxActivity activity;
    private static VideoHandle sVideoHandle;

    /**
     * A second construction swaps in a fresh VideoHandle, so indexes handed out by the earlier
     * handle are then looked up in the new one.
     */
    public Cocos2dxVideoHelper(Cocos2dxActivity activity, FrameLayout layout) {
        Cocos2dxVideoHelper.activity = activity;
        sVideoHandle = new VideoHandle(layout);
    }

    public static void setUserInfo(String userId, String classId) {
        sVideoHandle.setUserInfo(userId, classId);
    }

    /**
     * Runs the engine callback on the GL thread rather than the caller's thread; index and event
     * are final so the Runnable can capture them. Called before the constructor, activity is null
     * and this throws NullPointerException.
     */
    public static void sendPlayEvent(final int index, final int event) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxEngine.videoEvent(index, event);
            }
        });
    }

    /**
     * Returns the index the handle assigns; every later call passes that index back to address the
     * same widget.
     */
    public static int createVideoWidget() {
        return sVideoHandle.createVideoWidget();
    }

    public static void removeVideoWidget(int index) {
        sVideoHandle.removeVideoWidget(index);
    }

    public static void setVideoUrl(int index, int videoSource, String videoUrl) {
        sVideoHandle.setVideoUrl(index, videoSource, videoUrl);
    }

    public static void setVideoRect(int index, int left, int top, int maxWidth, int maxHeight) {
        sVideoHandle.setVideoRect(index, left, top, maxWidth, maxHeight);
    }

    public static void setVideoSpeed(int index, float rate) {
        sVideoHandle.setVideoSpeed(index, rate);
    }

    public static void startVideo(int index) {
        sVideoHandle.startVideo(index);
    }

    public static void pauseVideo(int index) {
        sVideoHandle.pauseVideo(index);
    }

    public static void stopVideo(int index) {
        sVideoHandle.stopVideo(index);
    }

    public static void seekVideoTo(int index, int msec) {
        sVideoHandle.seekVideoTo(index, msec);
    }

    public static void setVideoVisible(int index, boolean visible) {
        sVideoHandle.setVideoVisible(index, visible);
    }

    public static void setVolume(int index, float volume) {
        sVideoHandle.setVolume(index, volume);
    }

    public static float getCurrentTime(int index) {
        return sVideoHandle.getCurrentTime(index);
    }

    public static float getDuration(int index) {
        return sVideoHandle.getDuration(index);
    }

    public static void setFullScreenEnabled(int index, boolean enabled) {
        sVideoHandle.setFullScreenEnabled(index, enabled);
    }

    public static void setVideoKeepRatioEnabled(int index, boolean enabled) {
        sVideoHandle.setVideoKeepRatioEnabled(index, enabled);
    }

    public static void swapUpToCanvasWidget(int index) {
        sVideoHandle.swapUpToCanvasWidget(index);
    }

    public static void nativeVideoScreenShotTaken(int index, String videoUrl, String savePath) {
        sVideoHandle.nativeVideoScreenShotTaken(index, videoUrl, savePath);
    }
}
