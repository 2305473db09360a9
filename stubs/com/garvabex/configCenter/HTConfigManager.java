/*
 * Replacement for the maker's config-centre SDK, which is not served. Nothing in the app reads a
 * config value, so it only holds its settings and whether remote pulls are on.
 */
package com.garvabex.configCenter;

import android.content.Context;

public class HTConfigManager {

    private static HTConfigManager sInstance;
    private final SDKConfig config;
    private boolean pullRemote;

    private HTConfigManager(SDKConfig config) {
        this.config = config;
    }

    public static void initConfigCenter(Context context, SDKConfig config) {
        sInstance = new HTConfigManager(config);
    }

    public static HTConfigManager getInstance() {
        return sInstance;
    }

    public void enablePullRemote() {
        pullRemote = true;
    }
}
