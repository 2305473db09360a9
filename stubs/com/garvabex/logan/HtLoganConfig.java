/* Replacement for the maker's log SDK (see HtLogan): its settings. */
package com.garvabex.logan;

public class HtLoganConfig {
    boolean debug;
    String appVersion;
    String appId;

    public static Builder newBulider() {
        return new Builder();
    }

    public static class Builder {
        private final HtLoganConfig config = new HtLoganConfig();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public HtLoganConfig build() {
            return config;
        }
    }
}
