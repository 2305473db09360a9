/* Replacement for the maker's config-centre SDK (see HTConfigManager): its settings. */
package com.garvabex.configCenter;

public class SDKConfig {
    final String appId;
    boolean debugMode;

    public SDKConfig(String appId) {
        this.appId = appId;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
