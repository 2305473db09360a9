/*
 * Stand-in for the Unity engine's player view (a whole engine, not rebuilt here): a FrameLayout
 * holding a plain SurfaceView in mGlView, made by CreateGlView, that takes the lifecycle calls the
 * app passes on and prints the messages sent to the scene.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private final IUnityPlayerLifecycleEvents lifecycleEvents;
    private SurfaceView mGlView;
    private boolean running;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        mGlView = CreateGlView();
        addView(mGlView);
    }

    private SurfaceView CreateGlView() {
        return new SurfaceView(getContext());
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[unity] " + gameObject + "." + method + "(" + message + ")");
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
        removeAllViews();
        lifecycleEvents.onUnityPlayerQuitted();
    }

    public void newIntent(Intent intent) {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return mGlView != null && running;
    }
}
