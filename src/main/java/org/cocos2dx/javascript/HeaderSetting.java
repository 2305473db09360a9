package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the activity for the header (avatar) settings and receives the results of its requests,
 * codes 30100 to 30102.
 */
public class HeaderSetting {

    private static Activity sActivity;
    private static Context sContext;
    private static Cocos2dxActivity sCocosActivity;

    public static void setActivity(Activity activity, Context context, Cocos2dxActivity cocosActivity) {
        sActivity = activity;
        sContext = context;
        sCocosActivity = cocosActivity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("HeaderSetting", "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
