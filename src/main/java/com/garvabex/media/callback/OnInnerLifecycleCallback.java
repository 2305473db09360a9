/*
 * Lets an owner set up its data and react to activity resume and pause.
 */
package com.garvabex.media.callback;

import android.app.Activity;

public interface OnInnerLifecycleCallback {
    void initData();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
