// Stand-in for the Pangle (TikTok) SDK's TTAdConfig: the settings TTAdSdk.init takes.
package com.bytedance.sdk.openadsdk;

/**
 * App id and name plus display options, built with {@link Builder}. The blank ads depend on none of
 * them, so the built config keeps nothing.
 */
public class TTAdConfig {

    private TTAdConfig() {
    }

    /** Takes the settings in the SDK's builder form. */
    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
