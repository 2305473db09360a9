/* Replacement for the Rong IM service (see RongCoreClient): init options. */
package io.rong.imlib.model;

public class InitOption {
    /**
     * Only the push flag is kept, and nothing reads it.
     */
    private final boolean enablePush;

    private InitOption(boolean enablePush) {
        this.enablePush = enablePush;
    }

    public static class Builder {
        private boolean enablePush;

        public Builder enablePush(boolean enablePush) {
            this.enablePush = enablePush;
            return this;
        }

        public InitOption build() {
            return new InitOption(enablePush);
        }
    }
}
