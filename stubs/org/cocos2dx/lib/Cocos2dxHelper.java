/*
 * Stand-in for the cocos2d-x engine's helper: the activity, its GL thread and the writable path.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    private static Cocos2dxActivity sActivity;

    static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    public static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnGLThread(runnable);
    }

    /** The engine writes its files under the app's files folder. */
    public static String getWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
