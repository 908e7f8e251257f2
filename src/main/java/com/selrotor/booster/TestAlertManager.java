/*
 * Shows an alert activity at most once, described by a config JSON string, when a session starts.
 * register keeps the first context it receives and adds a session-start listener; while enabled,
 * the listener queues showAlertIfNeeded on TaskExecutor's serial queue. showAlertIfNeeded needs an
 * unset shown flag, a non-empty alert string, a time window that is incomplete or contains the
 * current time, and a non-empty body. It then starts the activity, logs a "show" event and sets
 * the flag so later sessions skip it.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import net.vallara.autopilot.rtot.TestAlertActivity;

public class TestAlertManager {
    @SuppressLint("StaticFieldLeak")
    private static final TestAlertManager INSTANCE = new TestAlertManager();
    /**
     * Read anew at each session start, so setEnabled(false) stops later sessions from posting work
     * but does not cancel tasks already queued.
     */
    private static boolean enabled = true;

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static TestAlertManager getInstance() {
        return INSTANCE;
    }

    private TestAlertManager() {
        // empty constructor
    }

    public static void showAlertIfNeeded(Context context) {
        if (context != null) {
            if (!AutoPilotPrefs.isRtotShown(context)) {
                String alert = getAlertJson(context);

                if (!TextUtils.isEmpty(alert)) {
                    String startTime = "";
                    String endTime = "";
                    // If reading either time fails, both keep their empty defaults, which the
                    // check below treats as having no window.
                    try {
                        startTime = AutopilotConfig.getInstance().getStringValue(alert, "start_time");
                        endTime = AutopilotConfig.getInstance().getStringValue(alert,"end_time");
                    } catch (Throwable t) {
                        //noop
                    }
                    // Example: a start_time with an empty end_time shows the alert whatever the
                    // current time is.
                    if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)
                            || TimeSectionUtils.isWithinSection(startTime, endTime)) {
                        String body = AutopilotConfig.getInstance().getStringValue(alert, "body");
                        if (body.isEmpty()) {
                            return;
                        }
                        TestAlertActivity.start(context, alert);
                        AutopilotManager2.getInstance().logEventAsync(context, alert, "show", null);
                        // The flag is set only after the activity has been started and the event
                        // logged, so a return above leaves it unset for the next session.
                        AutoPilotPrefs.setRtotShown(context, true);
                    }
                }
            }
        }
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    private static String getAlertJson(Context context) {
        return RemoteConfigManager.getInstance().findRpTopicId();
    }

    public void register(Context context) {
        // Only the first call stores a context and adds the listener; later calls do nothing, so a
        // repeated register never adds a duplicate listener.
        if (TestAlertManager.context == null) {
            TestAlertManager.context = context;
            SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
                @Override
                public void onSessionStart() {
                    if (enabled) {
                        TaskExecutor.postSerial(new Runnable() {
                            @Override
                            public void run() {
                                showAlertIfNeeded(TestAlertManager.context);
                            }
                        });
                    }
                }
            });
        }
    }
}
