package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Application and foreground activity for the ad SDK adapters, several of which must be
 * initialized with an Activity. Filled by init(), which the ads manager calls at its start.
 */
public class AppContext {
    private static Application application;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static synchronized void init(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * Before init() this falls back to the process's application context.
     */
    public static Application getApplication() {
        if (application == null) {
            return AppContext2.getAppContext();
        }
        return application;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Context get() {
        return getApplication();
    }

    /**
     * The most recently resumed activity that is not destroyed yet, or null.
     */
    public static Activity getActivity() {
        return topActivity.get();
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }
}
