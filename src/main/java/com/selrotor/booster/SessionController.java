/*
 * A process-wide singleton that tracks started activities by unique name and turns the set's size
 * into session events. All set changes run on one HandlerThread, so the set needs no locking. When
 * the first name arrives, onCancel drops any pending end and, if no session is open, opens one
 * through onStart. When the last name leaves, onFinish posts a delayed onProgress that ends the
 * session unless a new start cancels it first. The delay is fetched from the provider once, on the
 * work thread, and defaults to ten seconds.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashSet;
import java.util.Set;

import net.vallara.autopilot.core.AutopilotProvider;

public final class SessionController extends ResponseBridge {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile SessionController mInstance;

    /**
     * Wall-clock start of the current session; zero after onProgress ends it.
     */
    private long mSessionStartMs;
    private boolean mInSession = false;

    /**
     * Milliseconds to wait after the last activity stops before the session is ended.
     */
    private long mSessionEndDelay = 10000;

    /**
     * Read and changed only on mWorkHandler's thread.
     */
    private Set<String> mActivityClassNamesSet = new HashSet<>();

    private Handler mWorkHandler;
    private Handler mDelayedExecutorHandler;
    private Context mContext;

    private SessionController(Context context) {
        mContext = context.getApplicationContext();

        String handleThreadName = "AutopilotSessionControl";
        HandlerThread thread = new HandlerThread(handleThreadName);
        thread.start();

        mWorkHandler = new Handler(thread.getLooper());
        // Both handlers share one looper, so removeCallbacksAndMessages(null) on the delayed
        // handler drops only the pending session end, not queued activity events.
        mDelayedExecutorHandler = new Handler(thread.getLooper());

        // Activity events posted later run after this fetch, because the looper handles its queue
        // in order.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshEndDelay();
            }
        });

    }

    /**
     * Double-checked locking: the unlocked read is cheap once the instance exists, and the second
     * check inside the lock stops two threads from both constructing it. Only the first caller's
     * context is used.
     */
    public static SessionController getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SessionController.class) {
                if (mInstance == null) {
                    mInstance = new SessionController(context);
                }
            }
        }
        return mInstance;
    }

    private void refreshEndDelay() {
        Bundle extras = new Bundle();
        Bundle result = ContentCaller.callProvider(mContext, AutopilotProvider.getUri(mContext),
                "CALL_GET_SESSION_END_DELAY", null, extras);
        // A missing key keeps the current delay. A negative value is replaced by ten seconds,
        // while zero is kept, so the end is posted with no wait.
        if (result.containsKey("EXTRA_GET_SESSION_END_DELAY")) {
            mSessionEndDelay = result.getLong("EXTRA_GET_SESSION_END_DELAY");
            Logger2.logDebug("DefaultAutopilotSessionController", "updateEndDelay() config session end delay = " + mSessionEndDelay);
            if (mSessionEndDelay < 0) {
                mSessionEndDelay = 10 * 1000;
            }
        }
    }

    public void onActivityStart(String activityClassUniqueName) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty set means no tracked activity was started. onCancel runs before the
                // add, so this start resumes the session or opens a new one.
                if (mActivityClassNamesSet.size() == 0) {
                    SessionController.this.onCancel();
                }
                // A duplicate name leaves the count unchanged and is only logged.
                final boolean add = mActivityClassNamesSet.add(activityClassUniqueName);
                if (!add) {
                    Logger2.logDebug("DefaultAutopilotSessionController", "onActivityStart(), activityName = " + activityClassUniqueName
                            + " currentActivities contains this activity"
                            + "thread id = " + Thread.currentThread().getId());
                }
                Logger2.logDebug("DefaultAutopilotSessionController", "onActivityStart(), activityCounter = " + mActivityClassNamesSet.size()
                        + " activityName = " + activityClassUniqueName + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }

    public void onActivityStop(String activityClassUniqueName) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // An unknown name changes nothing. The size check below still runs, though, so
                // with an empty set it posts another session end.
                final boolean remove = mActivityClassNamesSet.remove(activityClassUniqueName);
                if (!remove) {
                    Logger2.logDebug("DefaultAutopilotSessionController", "onActivityStop()-end, activityName = " + activityClassUniqueName
                            + " currentActivities not contains this activity"
                            + "thread id = " + Thread.currentThread().getId());

                }
                if (mActivityClassNamesSet.size() == 0) {
                    SessionController.this.onFinish();
                }
                Logger2.logDebug("DefaultAutopilotSessionController", "onActivityStop(), activity counter = " + mActivityClassNamesSet.size()
                        + " activityName = " + activityClassUniqueName + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }


    @Override
    public void onStart() {
        // Records the wall-clock start and marks the session open, so onCancel will not open it
        // again.
        mSessionStartMs = System.currentTimeMillis();
        mInSession = true;
        super.onStart();
        Logger2.logDebug("DefaultAutopilotSessionController", "startSession() mSessionStartMs = " + mSessionStartMs);

    }

    @Override
    public void onProgress(long diffMillis) {
        // Reached from the delayed runnable with the measured duration. Clearing the start time
        // and flag lets the next activity start open a new session.
        mSessionStartMs = 0;
        mInSession = false;
        super.onProgress(diffMillis);
        Logger2.logDebug("DefaultAutopilotSessionController", "endSession() duration = " + diffMillis / 1000.0);
    }

    @Override
    public void onFinish() {
        // This duration is only logged. The delayed runnable measures again when it fires, so the
        // reported length includes the end delay: a start at 0 s, a last stop at 60 s and a 10 s
        // delay give onProgress about 70000 ms.
        long diffMillis = (System.currentTimeMillis() - mSessionStartMs);
        Logger2.logDebug("DefaultAutopilotSessionController", "enterBackground() duration = " + diffMillis / 1000.0);
        // Runs on the work thread, because both handlers share its looper.
        mDelayedExecutorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionController.this.onProgress(System.currentTimeMillis() - mSessionStartMs);
            }
        }, mSessionEndDelay);
        super.onFinish();
    }

    @Override
    public void onCancel() {
        if (mInSession) {
            long diffMillis = (System.currentTimeMillis() - mSessionStartMs);
            Logger2.logDebug("DefaultAutopilotSessionController", "enterForeground() duration = " + diffMillis / 1000.0);
        }

        // Dropping the pending end lets a return within the delay keep the same session and its
        // start time.
        mDelayedExecutorHandler.removeCallbacksAndMessages(null);
        // Only opens a session when none is open, so a quick return does not reset
        // mSessionStartMs.
        if (!mInSession) {
            onStart();
        }
        super.onCancel();
    }
}
