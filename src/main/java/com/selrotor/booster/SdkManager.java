package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;

/**
 * The in-app SDK's process state: the application context and the listener that its tracked
 * activities report their lifecycle to (none until the SDK sets one).
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private volatile ActivityListener activityListener;

    /** Lifecycle of the SDK's own activities. */
    public interface ActivityListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity, boolean backPressed);

        void onActivityDestroyed(Activity activity);
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContext2.getContext();
    }

    public ActivityListener getActivityListener() {
        return activityListener;
    }
}
