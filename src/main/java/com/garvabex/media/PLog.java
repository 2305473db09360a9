package com.garvabex.media;

import android.util.Log;

/**
 * The player library's log: log for the library's flow, d for details, e for errors.
 */
public class PLog {

    private static final String TAG = "HTPlayer";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
