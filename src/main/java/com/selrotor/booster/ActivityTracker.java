package com.selrotor.booster;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity ads are shown over: the one the app last named, while it lives, else the one in
 * front. Held weakly, so a closed activity is not kept.
 */
public class ActivityTracker {
    private static volatile WeakReference<Activity> current = new WeakReference<>(null);

    public static void setActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        Activity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            activity = AppContext.getTopActivity();
        }
        return activity;
    }
}
