/*
 * Process-wide singleton that forwards activity resume and pause events from an Application to
 * every registered OnInnerLifecycleCallback. One shared DefaultActivityLifecycleCallbacks is
 * attached and detached by the register methods, and addCallback and removeCallback maintain the
 * list it walks.
 */
package com.garvabex.media.view;

import android.app.Activity;
import android.app.Application;

import com.garvabex.media.callback.DefaultActivityLifecycleCallbacks;
import com.garvabex.media.callback.OnInnerLifecycleCallback;

import java.util.ArrayList;
import java.util.List;

public class PlayerLifecycleManage {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile PlayerLifecycleManage instance;

    /**
     * Callbacks must not add or remove entries while being notified, because ArrayList's for-each
     * iterator then throws ConcurrentModificationException.
     */
    private final List<OnInnerLifecycleCallback> callbacks = new ArrayList<>();

    DefaultActivityLifecycleCallbacks lifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (null != callbacks) {
                // Runs callbacks in the order they were added; a callback added twice is notified
                // twice.
                for (OnInnerLifecycleCallback listener : callbacks) {
                    listener.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            if (null != callbacks) {
                for (OnInnerLifecycleCallback listener : callbacks) {
                    listener.onActivityPaused(activity);
                }
            }
        }
    };

    private PlayerLifecycleManage() {
    }

    public static PlayerLifecycleManage getInstance() {
        if (instance == null) {
            // The second check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (PlayerLifecycleManage.class) {
                if (null == instance) {
                    instance = new PlayerLifecycleManage();
                }
            }
        }
        return instance;
    }

    public void registerActivityLifecycleCallbacks(Application application) {
        if (application == null) {
            return;
        }
        try {
            // The same lifecycleCallbacks object goes to register and unregister, which lets
            // unregister find it.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterActivityLifecycleCallbacks(Application application) {
        if (application == null) {
            return;
        }
        try {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCallback(OnInnerLifecycleCallback callback) {
        if (callback != null) {
            // initData runs before the callback is listed, so it is set up before any event can
            // reach it.
            callback.initData();
            callbacks.add(callback);
        }
    }

    public void removeCallback(OnInnerLifecycleCallback callback) {
        if (callback != null) {
            // Removes only the first matching entry.
            callbacks.remove(callback);
        }
    }
}
