/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project): an
 * Activity holding the frame layout with the GL view, a GL "thread" that is the main looper, and
 * the helpers the engine sets up at create (Cocos2dxHelper, Cocos2dxVideoHelper).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    protected FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private Cocos2dxVideoHelper mVideoHelper;
    private OrientationEventListener mOrientationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        mVideoHelper = new Cocos2dxVideoHelper(this, mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** The engine runs script work on its GL thread; here that is the main looper. */
    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    public static Context getContext() {
        return sContext;
    }

    /** Follows the device's rotation for the engine's view. */
    public void createOrientationhelper() {
        if (mOrientationHelper == null) {
            mOrientationHelper = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                }
            };
            mOrientationHelper.enable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }
}
