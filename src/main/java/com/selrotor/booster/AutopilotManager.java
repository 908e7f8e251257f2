/*
 * Sets up shared process-wide state once, then hands out stores and sinks built on the application
 * context. initialize must run before any create method, because each one passes appContext, which
 * stays null until the first initialize. Later initialize calls find appContext already set and do
 * nothing. Every topic store returned by createSession shares the one TopicUpdateReceiver made
 * during setup.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import net.vallara.autopilot.core.AutopilotProvider;

/**
 * Singleton that initializes Autopilot and creates its stores and sinks.
 */
public class AutopilotManager {
    /**
     * Set once by initSession and never cleared; a non-null value is what marks setup as done.
     */
    private Context appContext;
    private TopicUpdateReceiver sessionTracker;
    private AutopilotManager() {}

    public static AutopilotManager getInstance() {
        return AutopilotManager.Holder.INSTANCE;
    }

    /**
     * Only the first call binds a sink. If the config carries a ResponseBridge, that bridge gets
     * the sink directly. Otherwise lifecycle callbacks built from the extras are registered, and
     * the SessionController instance gets the sink.
     */
    public void initialize(AdInitConfig adInitConfig) {
        final Application application = adInitConfig.getApplication();
        if (initSession(application)) {
            if (adInitConfig.getConfig() != null) {
                bindListener(application, adInitConfig.getConfig());
            } else {
                application.registerActivityLifecycleCallbacks(new SessionLifecycleCallbacks(adInitConfig.getExtras()));
                bindListener(application, SessionController.getInstance(application));
            }
        }
    }

    /**
     * Returns true only when no context was stored yet, so only the first caller goes on to bind a
     * listener.
     */
    private boolean initSession(Context context) {
        ErrorLog.log("SafeBox Log AutopilotSDK initialize default session :" + System.currentTimeMillis());
        boolean shouldInit = true;
        if (appContext != null) {
            ErrorLog.log("AutoPilot has inited.");
            shouldInit = false;
        } else {
            appContext = context.getApplicationContext();
            ContextHolder.setContext(appContext);
            if (CommonUtils.isDebuggable(appContext)) {
                Logger2.setEnabled(true);
            }
            sessionTracker = new TopicUpdateReceiver(appContext);

            // The provider call is asynchronous, so initialize returns without waiting for the
            // provider to finish.
            ContentCaller.callProviderAsync(appContext, AutopilotProvider.getUri(appContext), "CALL_INITIALIZE", null, null);
        }
        return shouldInit;
    }

    private void bindListener(final Application application, ResponseBridge simpleSessionTracker2) {
        simpleSessionTracker2.setSink(new SessionTracker2(application));
    }

    public PreferenceStore createSession(String topicId) {
        return new AutopilotTopicStore(appContext, topicId, sessionTracker);
    }

    public EventLogger2 createStore() {
        return new CallLogReporter(appContext);
    }

    public SettingSink createEventSink() {
        return new UserSettings(appContext);
    }

    public AdItemSource createConfigStore() {
        return new AutopilotOccasionProvider(appContext);
    }

    /**
     * Holder idiom: INSTANCE is built when Holder is first touched, on the first getInstance call,
     * and JVM class initialization makes that creation thread-safe.
     */
    static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static final AutopilotManager INSTANCE = new AutopilotManager();
    }

}
