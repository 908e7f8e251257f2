/*
 * Routes session tracking and user settings to AdSdk through up to three tiers: direct calls when
 * the classes link, reflection on a named session class, and finally a content-provider call
 * through ProviderCaller2. The availability checks touch a class literal and treat any linkage
 * Error as absence. SessionTracker holds the single ResponseBridge listener that
 * enableManualSession creates and hands to AdSdk.initialize. The start, end, pause and resume
 * methods then drive that listener, so when the session classes are present enableManualSession
 * must run before them.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Method;

public class AutopilotBridge {
    private static final String TAG = AutopilotBridge.class.getSimpleName();

    /**
     * Touching AdSdk.class throws a linkage Error such as NoClassDefFoundError when the class
     * can't be loaded; that is logged and reported as false.
     */
    private static boolean isCoreAvailable() {
        boolean available = true;

        try {
            AdSdk.class.getName();
        } catch (Error e) {
            Logger3.error(TAG, e.getMessage());
            available = false;
        }

        return available;
    }

    /**
     * Same check as isCoreAvailable, applied to ResponseBridge, the type SessionTracker subclasses
     * for its listener.
     */
    private static boolean isSessionAvailable() {
        boolean available = true;

        try {
            ResponseBridge.class.getName();
        } catch (Error e) {
            Logger3.error(TAG, e.getMessage());
            available = false;
        }

        return available;
    }

    private static Uri getAutopilotUri(Context context) {
        // Built per call from the package name, so the provider authority follows whichever app
        // package runs this code.
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    /**
     * Enables manual session tracking.
     *
     * @param context application context
     */
    public static void enableManualSession(Context context) {
        if (isCoreAvailable()) {
            if (isSessionAvailable()) {
                // The cast requires context to be the Application instance itself; any other
                // Context throws ClassCastException here.
                SessionTracker.getInstance().start((Application) context);
            } else {
                try {
                    // On a successful invoke the method returns early. Linkage and class lookup
                    // errors are logged. Any other Throwable, including NoSuchMethodException from
                    // getMethod or an exception from the invoked method, is rethrown when
                    // Logger3.isDebug() is true and otherwise falls through to the provider call.
                    Class cls = Class.forName("net.vallara.autopilot.AutopilotSession");
                    Method method = cls.getMethod("enableManualSession", Context.class);
                    method.invoke(null, context);
                    return;
                } catch (NoClassDefFoundError e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (NoSuchMethodError e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (ClassNotFoundException e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (Throwable e) {
                    if (Logger3.isDebug()) {
                        throw new RuntimeException(e);
                    }
                }
                // Last resort, reached only when reflection did not return; the Bundle returned by
                // the provider is ignored. The start and end methods below follow the same three
                // tiers with their own method names and provider commands.
                ProviderCaller2.callProvider(context, getAutopilotUri(context), "CALL_MANUAL_SESSION_ENABLE", null, null);
            }
        }
    }

    /**
     * Use this method to add session start event manually
     */
    public static void startManualSession(Context context) {
        if (isCoreAvailable()) {
            if (isSessionAvailable()) {
                SessionTracker.getInstance().beginSession();
            } else {
                try {
                    Class cls = Class.forName("net.vallara.autopilot.AutopilotSession");
                    Method method = cls.getMethod("onManualSessionStart", Context.class);
                    method.invoke(null, context);
                    return;
                } catch (NoClassDefFoundError e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (NoSuchMethodError e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (ClassNotFoundException e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (Throwable e) {
                    if (Logger3.isDebug()) {
                        throw new RuntimeException(e);
                    }
                }
                ProviderCaller2.callProvider(context, getAutopilotUri(context), "CALL_MANUAL_SESSION_START", null, null);
            }
        }
    }

    /**
     * Use this method to add session end event manually
     */
    public static void endManualSession(Context context) {
        if (isCoreAvailable()) {
            if (isSessionAvailable()) {
                SessionTracker.getInstance().endSession();
            } else {
                try {
                    Class cls = Class.forName("net.vallara.autopilot.AutopilotSession");
                    Method method = cls.getMethod("onManualSessionEnd", Context.class);
                    method.invoke(null, context);
                    return;
                } catch (NoClassDefFoundError e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (NoSuchMethodError e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (ClassNotFoundException e) {
                    Logger3.error(TAG, e.getMessage());
                } catch (Throwable e) {
                    if (Logger3.isDebug()) {
                        throw new RuntimeException(e);
                    }
                }
                ProviderCaller2.callProvider(context, getAutopilotUri(context), "CALL_MANUAL_SESSION_END", null, null);
            }
        }
    }

    public static void pauseTracking() {
        // Unlike the manual-session methods, pause and resume check only isSessionAvailable and
        // have no reflection or provider fallback.
        if (isSessionAvailable()) {
            SessionTracker.getInstance().pauseSession();
        }
    }

    public static void resumeTracking() {
        if (isSessionAvailable()) {
            SessionTracker.getInstance().resumeSession();
        }
    }

    /**
     * Sets the customer user id
     */
    public static void setCustomerUserId(Context context, String customerUserID) {
        if (isCoreAvailable()) {
            try {
                // Any failure of the direct call, when not rethrown in debug, falls through to the
                // provider, which receives the id under EXTRA_KEY_CUSTOMER_USERID_VALUE.
                AdSdk.setStringOption(context, customerUserID);
                return;
            } catch (NoClassDefFoundError e) {
                Logger3.error(TAG, e.getMessage());
            } catch (NoSuchMethodError e) {
                Logger3.error(TAG, e.getMessage());
            } catch (Throwable e) {
                if (Logger3.isDebug()) {
                    throw new RuntimeException(e);
                }
            }
            Bundle extras = new Bundle();
            extras.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", customerUserID);
            ProviderCaller2.callProvider(context, getAutopilotUri(context), "CALL_SET_CUSTOMER_USERID", null, extras);
        }
    }

    /**
     * Sets the GDPR consent state
     */
    public static void setGdprConsent(Context context, boolean consent) {
        if (isCoreAvailable()) {
            try {
                AdSdk.setBooleanOption(context, consent);
                return;
            } catch (NoClassDefFoundError e) {
                Logger3.error(TAG, e.getMessage());
            } catch (NoSuchMethodError e) {
                Logger3.error(TAG, e.getMessage());
            } catch (Throwable e) {
                if (Logger3.isDebug()) {
                    throw new RuntimeException(e);
                }
            }

            // The two provider writes are independent and each swallows its own failure, so the
            // preference write below is still attempted if the first call throws.
            try {
                Bundle extras = new Bundle();
                extras.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", consent);
                ProviderCaller2.callProvider(context, getAutopilotUri(context), "CALL_SET_GDPR", null, extras);
            } catch (Throwable ignored) {
            }

            try {
                Bundle extras = new Bundle();
                extras.putString("EXTRA_FILE_NAME", "PREFS_AUTO_PILOT");
                extras.putString("EXTRA_KEY", "prefs_key_is_gdpr_consent_granted");
                extras.putBoolean("EXTRA_VALUE", consent);
                // Stores the consent as a boolean through a separate preference provider,
                // addressed by file name and key passed in the extras.
                Uri contentUri = net.vallara.land.preference.PreferenceProvider.getContentUri(context);
                ProviderCaller2.callProvider(context, contentUri, "METHOD_PUT_BOOLEAN", (String) null, extras);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Process-wide singleton around the one listener passed to AdSdk.initialize. sessionSeconds is
     * the usage-time baseline, in seconds, from which endSession measures a session.
     */
    static class SessionTracker {

        private static final SessionTracker INSTANCE = new SessionTracker();

        public static SessionTracker getInstance() {
            return INSTANCE;
        }

        private ResponseBridge listener;
        private float sessionSeconds = 0;

        private SessionTracker() {
        }

        void start(Application application) {
            // Each override only defers to the superclass; the instance exists so the same object
            // is given to AdSdk and then driven by the methods below.
            listener = new ResponseBridge() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onProgress(long millis) {
                    super.onProgress(millis);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }
            };
            AdSdk.initialize(application, listener);
        }

        void beginSession() {
            // Requires start to have run, since listener is assigned only there; the baseline
            // taken next is what endSession subtracts.
            listener.onStart();
            sessionSeconds = UsageTracker.getInstance().getTotalUsageSeconds();
        }

        void endSession() {
            // The difference is in seconds and is scaled to milliseconds: a baseline of 120 and a
            // total of 150.5 give 30.5 s, passed as onProgress(30500).
            float sessionMillis = UsageTracker.getInstance().getTotalUsageSeconds() - sessionSeconds;
            listener.onProgress((long) (sessionMillis * 1000));
        }

        void pauseSession() {
            // Pausing maps to onCancel, and resuming below maps to onFinish.
            listener.onCancel();
        }

        void resumeSession() {
            listener.onFinish();
            float totalSeconds = UsageTracker.getInstance().getTotalUsageSeconds();
            // Moves the baseline up to the current total, so usage counted while paused is left
            // out of the next endSession measurement; the baseline never moves backwards.
            if (sessionSeconds < totalSeconds) {
                sessionSeconds = totalSeconds;
            }
        }
    }
}
