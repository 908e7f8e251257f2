package com.selrotor.booster;

import android.content.Context;

/**
 * Set-up of crash handling, made with Builder and installed with init(): installing it makes its
 * event client the shared AnswersClient and then reports the config to the callback, which goes
 * on to start the crash reporter.
 */
public class CrashHandlerConfig {
    private final Context context;
    private final AnswersConfig answersConfig;
    private final AnswersClient answersClient;
    private final Callback callback;

    public interface Callback {
        void onSuccess(CrashHandlerConfig config);

        void onFailure(Exception error);
    }

    private CrashHandlerConfig(Builder builder) {
        context = builder.context;
        answersConfig = builder.answersConfig;
        answersClient = builder.answersClient;
        callback = builder.callback;
    }

    public static void init(CrashHandlerConfig config) {
        if (config == null) {
            return;
        }
        try {
            if (config.context == null || config.answersConfig == null || config.answersClient == null) {
                throw new IllegalStateException("crash handler config is incomplete");
            }
            AnswersClient.install(config.answersClient);
        } catch (Exception e) {
            if (config.callback != null) {
                config.callback.onFailure(e);
            }
            return;
        }
        if (config.callback != null) {
            config.callback.onSuccess(config);
        }
    }

    public static class Builder {
        private final Context context;
        private AnswersConfig answersConfig;
        private AnswersClient answersClient;
        private Callback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfigs(AnswersConfig config, AnswersClient client) {
            answersConfig = config;
            answersClient = client;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public CrashHandlerConfig build() {
            return new CrashHandlerConfig(this);
        }
    }
}
