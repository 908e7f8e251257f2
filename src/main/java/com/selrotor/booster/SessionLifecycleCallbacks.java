/*
 * Application-wide activity callbacks that report each activity start and stop to a session
 * provider. Activities whose class name is in the constructor's list are skipped. Each activity is
 * identified by its class name plus its identity hash, so two instances of one class are reported
 * separately. Only the started and stopped callbacks do anything; the others are empty.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;

import net.vallara.autopilot.session.SessionProvider;

public final class SessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Compared against Class.getName(), so entries must be fully qualified class names; duplicates
     * in the list collapse into one.
     */
    private HashSet<String> activityClassNames;

    public SessionLifecycleCallbacks(List<String> list) {
        // Copied into a HashSet for constant-time lookup; later changes to the caller's list have
        // no effect here.
        activityClassNames = new HashSet<>(list);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        final String activityName = activity.getClass().getName();
        String activityUniqueName = describeActivity(activity);
        Logger2.logDebug("AutopilotActivityLifecycleCallbacks", "onActivityStart()  activity name = " + activityName);
        // Excluded classes are only logged and never reach the provider.
        if (activityClassNames.contains(activity.getClass().getName())) {
            Logger2.logDebug("AutopilotActivityLifecycleCallbacks", "onActivityStarted() mActivityClassNames contain this activity name = " + activityUniqueName);
        } else {
            Bundle extras = new Bundle();
            // Uses the same extras key and the same name format as onActivityStopped, so the start
            // and stop of one instance carry matching values.
            extras.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", activityUniqueName);
            ContentCaller.callProvider(activity, SessionProvider.getContentUri(activity),
                    "CALL_SESSION_ON_ACTIVITY_START", null, extras);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        final String activityName = activity.getClass().getName();
        String activityUniqueName = describeActivity(activity);
        Logger2.logDebug("AutopilotActivityLifecycleCallbacks", "onActivityStopped()  activity name = " + activityName);
        // Checked the same way as in onActivityStarted, so an excluded activity produces neither
        // event.
        if (activityClassNames.contains(activity.getClass().getName())) {
            Logger2.logDebug("AutopilotActivityLifecycleCallbacks", "onActivityStopped() mActivityClassNames contain this activity name = " + activityUniqueName);
        } else {
            Bundle extras = new Bundle();
            extras.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", activityUniqueName);
            ContentCaller.callProvider(activity, SessionProvider.getContentUri(activity),
                    "CALL_SESSION_ON_ACTIVITY_STOP", null, extras);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private static String describeActivity(Activity activity) {
        StringBuilder sb = new StringBuilder();

        sb.append(activity.getClass().getName());

        sb.append("@");
        // The hex identity hash separates instances of one class, e.g. "a.b.MainActivity@1f3e". It
        // is not guaranteed unique among all live objects.
        sb.append(Integer.toHexString(System.identityHashCode(activity)));

        return sb.toString();
    }

}
