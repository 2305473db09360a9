/*
 * Hosts an embedded UnityPlayer inside a caller-supplied FrameLayout and passes Android lifecycle,
 * focus, configuration, memory and input events on to it. startUnity first writes the launch
 * argument to the player's shared preferences. On first use it creates the player and adds it to
 * the frame; on later uses it re-attaches the existing player, rebuilds its GL surface and sends a
 * Restart message. setOldActivityBack detaches and pauses the player, removing its surface by
 * reflection, and onDestroy destroys it. mIsShow guards the lifecycle forwards, so these events
 * are ignored while the view is hidden.
 */
package com.garvabex.unitylive;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UnityCustomView implements IUnityPlayerLifecycleEvents {

    protected Context mContext;
    protected UnityPlayer mUnityPlayer;
    protected boolean mIsShow = false;
    protected FrameLayout mOldFrame;
    private String _TAG = "UnityCustomView";
    /**
     * Starts true, so the first setSurfaceViewStatus(true) is skipped and the first
     * setSurfaceViewStatus(false) removes the surface.
     */
    private boolean currTopState = true;

    /**
     * Returns at once while already shown. After setOldActivityBack has run, a further call takes
     * the reuse branch, because mUnityPlayer is kept; after onDestroy it creates a new player.
     */
    public void startUnity(FrameLayout unityFrame,Context context,String startData) {
        if(mIsShow){
            return;
        }
        mContext = context;
        mIsShow = true;
         Log.d("AppActivity", "hetaolive_startLive");
        setStartParam(context,startData);
        if(mUnityPlayer == null){
            mUnityPlayer = new UnityPlayer(context, this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            mOldFrame = unityFrame;
            if(unityFrame==null){
                Log.d(_TAG, "unitContainer is null!!");
            }else {
                Log.d(_TAG, "unitContainer is exist!!");
            }
            mOldFrame.addView(mUnityPlayer,params);
            mUnityPlayer.requestFocus();
            getSurfaceView();

            //延时走一遍暂停、恢复流程，刷新Unity的焦点与配置状态
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityCustomView.this.onPause();
                        UnityCustomView.this.onStop();
                        UnityCustomView.this.onWindowFocusChanged(false);
                    }
                },500);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityCustomView.this.onResume();
                        UnityCustomView.this.onWindowFocusChanged(true);
                        // A null Configuration is passed through to the player unchanged.
                        UnityCustomView.this.onConfigurationChanged(null);
                    }
                },1000);

        }else{
            // The existing player is added with the frame's default layout params.
            // setSurfaceViewStatus(true) rebuilds the surface that setOldActivityBack removed,
            // before the player resumes and the "Launcher" object receives "Restart".
            unityFrame.addView(mUnityPlayer);
            setSurfaceViewStatus(true);
            if(mUnityPlayer != null){
                mUnityPlayer.resume();
            }
            UnityPlayer.UnitySendMessage("Launcher", "Restart", "") ;
        }
    }

    /**
     * Stores the argument, with null stored as "", under "HTLiveSDKLaunchArgs" in the file named
     * "<package>.v2.playerprefs". commit writes synchronously, so the value is saved before
     * startUnity creates or restarts the player.
     */
    private void setStartParam(Context context,String arg){
        String sArg = "";
        if(arg!=null){
            sArg = arg;
        }
        Log.d(_TAG, "setUnityStartParam:"+sArg);
        String packageName = context.getPackageName();
        // 打印当前的包名
        Log.d(_TAG, "当前包名: " + packageName);
        String SHARED_PREFS = packageName + ".v2.playerprefs";

        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("HTLiveSDKLaunchArgs",sArg);
        editor.commit();
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    public boolean getIsUnityShow(){
        return mIsShow;
    }

    /**
     * Reads the private field mGlView and calls CreateGlView by reflection. getDeclaredField looks
     * only at the exact runtime class, so a subclass of UnityPlayer fails with
     * NoSuchFieldException, which is caught and logged. currTopState is updated whenever no
     * exception occurs, even if no surface was found.
     */
    protected void setSurfaceViewStatus(boolean bShow){
        try {
            if (mUnityPlayer==null){
                return ;
            }
            if(currTopState==bShow){
                return;
            }
            Field mGlViewfield = mUnityPlayer.getClass().getDeclaredField("mGlView");
            mGlViewfield.setAccessible(true);
            if (bShow){
                //重新创建GlView并添加回unityPlayer
                Method method = mUnityPlayer.getClass().getDeclaredMethod("CreateGlView");
                method.setAccessible(true);
                SurfaceView tempsurface = (SurfaceView)method.invoke(mUnityPlayer);
                if(tempsurface!=null){
                    mGlViewfield.set(mUnityPlayer,tempsurface);
                    mUnityPlayer.addView(tempsurface);
                    Log.d(_TAG, "===>切换unityPlayer:添加成功");
                }
            }else {
                //将顶层对象取消
                SurfaceView tempsurface = (SurfaceView)mGlViewfield.get(mUnityPlayer);
                if(tempsurface!=null){
                    mUnityPlayer.removeView(tempsurface);
                    mGlViewfield.set(mUnityPlayer,null);
                    Log.d(_TAG, "===>切换unityPlayer:移除成功");
                }
            }
            currTopState = bShow;
            Log.d(_TAG, "===>切换unityPlayer:"+bShow);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(_TAG, "===>切换unityPlayer:Exception="+e.getMessage());
        }
    }

    public UnityPlayer getUnityPlayer(){
        return mUnityPlayer;
    }

    /**
     * Returns the player's current mGlView, or null when there is no player or reflection fails.
     */
    protected SurfaceView getSurfaceView(){
        try{
            if (mUnityPlayer==null){
                return null;
            }
            Field mGlViewfield = mUnityPlayer.getClass().getDeclaredField("mGlView");
            mGlViewfield.setAccessible(true);
            return (SurfaceView) mGlViewfield.get(mUnityPlayer);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * The surface is removed before the player pauses and leaves its parent. mIsShow then turns
     * false, so lifecycle forwards are ignored until the next startUnity.
     */
    public void setOldActivityBack(){
        Log.d(_TAG, "setOldActivityBack:");
        setSurfaceViewStatus(false);
        if(mUnityPlayer != null){
            mUnityPlayer.pause();
        }
        if(mUnityPlayer!=null && mUnityPlayer.getParent()!=null){
            ((ViewGroup)mUnityPlayer.getParent()).removeView(mUnityPlayer);
        }
        mIsShow = false;

    }

    /**
     * Not guarded by mIsShow; it needs a player created by startUnity and not yet destroyed.
     */
    public void onNewIntent(Intent intent) {
        Log.d(_TAG, "onStop");
        mUnityPlayer.newIntent(intent);
    }

    public void onDestroy() {
        Log.d(_TAG, "onDestroy");
        // A destroyed player is let go, so the start's delayed calls find nothing to resume.
        if (mUnityPlayer != null) {
            mUnityPlayer.destroy();
        }
        mUnityPlayer = null;
        mIsShow = false;
    }

    /**
     * Stop and pause both map to pause, while start and resume both map to resume.
     */
    public void onStop() {
        Log.d(_TAG, "onStop");
        if(!mIsShow){
            return;
        }

        mUnityPlayer.pause();
    }

    public void onStart() {
        Log.d(_TAG, "onStart");
        if(!mIsShow){
            return;
        }
        mUnityPlayer.resume();
    }

    public void onPause() {
        Log.d(_TAG, "onPause");
        if(!mIsShow){
            return;
        }

        mUnityPlayer.pause();
    }

    public void onResume() {
        Log.d(_TAG, "onResume");
        if(!mIsShow){
            return;
        }

        mUnityPlayer.resume();
    }

    public void onLowMemory() {
        if(!mIsShow){
            return;
        }
        mUnityPlayer.lowMemory();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player; all other levels are ignored.
     */
    public void onTrimMemory(int level) {
        if(!mIsShow){
            return;
        }
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(_TAG, "onConfigurationChanged");
        if(!mIsShow){
            return;
        }
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(_TAG, "onWindowFocusChanged:"+hasFocus);
        if(!mIsShow){
            return;
        }

        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Only ACTION_MULTIPLE events are forwarded; any other event returns false and is left to the
     * caller.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_MULTIPLE){
            return mUnityPlayer.injectEvent(event);
        }
        return false;
    }

    /**
     * Input forwards are not guarded by mIsShow and need an existing player.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    //----UnityPlayerEvent---
    @Override
    public void onUnityPlayerUnloaded() {
    }

    /**
     * Both player callbacks are empty, so unloading or quitting the player changes no state here.
     */
    @Override
    public void onUnityPlayerQuitted() {

    }
}
