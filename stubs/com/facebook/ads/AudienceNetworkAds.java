// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds: SDK initialization, which
// here completes at once and successfully, without a network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Builds the init settings and reports a finished init on the main thread.
 */
public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    /** Receives the outcome of initialize(). */
    public interface InitListener {
        void onInitialized(InitResult initResult);
    }

    /** Outcome of an init; the stand-in's init always succeeds. */
    public static class InitResult {
        private InitResult() {
        }
    }

    /** Collects the listener and starts the init. */
    public static class InitSettingsBuilder {
        private InitListener listener;

        private InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            final InitListener initListener = listener;
            if (initListener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInitialized(new InitResult());
                }
            });
        }
    }
}
