/*
 * Opens a system settings screen from a short-lived, invisible activity. Each static launcher
 * builds an intent for this activity, wraps the real settings intent as a parcelable extra, and
 * starts it from the application context held by AppContextHolder, so it needs the NEW_TASK flag.
 * When the activity handles an intent, it either finishes at once for the finish action, or arms a
 * delayed finish through the shared handler and runnable and then starts the wrapped intent. The
 * finally block in handleIntent then finishes the activity in every path, and the lifecycle
 * methods cancel or re-arm the pending finish.
 */
package com.tormerio.device.clean.accessibility.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.selrotor.booster.AppContextHolder;

/**
 * Invisible activity that opens a settings screen and finishes itself after a timeout.
 */
public class SettingLaunchpad extends Activity {

    /**
     * Action that closeLaunchpad sets so handleIntent finishes without starting anything.
     */
    private static final String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
    /**
     * Key of the parcelable extra that carries the settings intent to forward.
     */
    private static final String EXTRA_ACTION_INTENT = "EXTRA_ACTION_INTENT";
    /**
     * Key for the finish delay in seconds, read with getLongExtra in handleIntent.
     */
    private static final String EXTRA_ACTION_TIMEOUT_IN_SECOND = "EXTRA_ACTION_TIMEOUT_IN_SECOND";

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * activity; it holds the delayed finishRunnable.
     */
    private final Handler handler;
    private final Runnable finishRunnable;

    private Intent actionIntent;
    /**
     * Delay before finishRunnable runs; it defaults to 3 in the constructor, so 3 * 1000L gives
     * 3000 ms.
     */
    private long timeoutSeconds;

    public static void launchAppDetails(String packageName) {

        Intent launchIntent = new Intent(AppContextHolder.getInstance().getContext(), SettingLaunchpad.class);
        // NEW_TASK is needed when starting from a non-activity context; together with CLEAR_TASK
        // it also clears any existing launchpad task, so a new instance handles the intent in
        // onCreate.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        launchIntent.addFlags(flags);
        launchIntent.putExtra(EXTRA_ACTION_INTENT, buildAppDetailsIntent(packageName));
        AppContextHolder.getInstance().getContext().startActivity(launchIntent);
    }

    public static void launchInternalStorageSettings() {

        Intent launchIntent = new Intent(AppContextHolder.getInstance().getContext(), SettingLaunchpad.class);
        launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent actIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        actIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Pinning the intent to the com.android.settings package means only that package may
        // resolve it.
        actIntent.setPackage("com.android.settings");
        launchIntent.putExtra(EXTRA_ACTION_INTENT, actIntent);
        AppContextHolder.getInstance().getContext().startActivity(launchIntent);
    }

    public static void launchAccessibilitySettings() {

        Intent launchIntent = new Intent(AppContextHolder.getInstance().getContext(), SettingLaunchpad.class);
        // This launcher omits the CLEAR_TOP and CLEAR_TASK flags that the other launchers set.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launchIntent.putExtra(EXTRA_ACTION_INTENT, buildAccessibilitySettingsIntent());
        AppContextHolder.getInstance().getContext().startActivity(launchIntent);
    }

    public static void closeLaunchpad() {

        Intent launchIntent = new Intent(AppContextHolder.getInstance().getContext(), SettingLaunchpad.class);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        launchIntent.addFlags(flags);
        // The finish action makes handleIntent call finish without reading any extra; CLEAR_TASK
        // means a fresh instance is created to receive it.
        launchIntent.setAction(ACTION_FINISH_ACTIVITY);
        AppContextHolder.getInstance().getContext().startActivity(launchIntent);
    }

    private static Intent buildAppDetailsIntent(String packageName) {

        // For example, com.example.app becomes the URI package:com.example.app, which selects the
        // app whose details screen opens.
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setPackage("com.android.settings");
        return intent;
    }

    private static Intent buildAccessibilitySettingsIntent() {

        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_ACTION_TIMEOUT_IN_SECOND, 30);
        return intent;
    }

    /**
     * Finishes the activity it was given; it is posted with a delay through handler and cancelled
     * by removeCallbacks with the same instance.
     */
    class FinishTaskRunnable implements Runnable {

        private final SettingLaunchpad activity;

        private FinishTaskRunnable(SettingLaunchpad activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.finish();
        }
    }

    /**
     * Creates one runnable and one handler per instance, so every removeCallbacks call matches the
     * runnable that was posted.
     */
    public SettingLaunchpad() {

        this.finishRunnable = new FinishTaskRunnable(this);
        this.handler = new Handler();
        this.timeoutSeconds = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels a pending finish so the runnable does not run against a destroyed activity; the
        // zero transition suppresses the close animation.
        handler.removeCallbacks(finishRunnable);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // No finish timer stays pending while the activity is paused.
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Clears the stored intent and restarts the timer, so each resume gives a full
        // timeoutSeconds delay before finishing, 3000 ms with the default.
        setIntent(null);
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, timeoutSeconds * 1000L);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Stores the new intent as the activity's current one, then handles it the same way
        // onCreate does.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        try {
            // The finish action short-circuits; any other intent is treated as a carrier of a
            // forwarded settings intent.
            if (ACTION_FINISH_ACTIVITY.equals(intent.getAction())) {
                finish();
            } else {
                // store the intent
                actionIntent = intent.getParcelableExtra(EXTRA_ACTION_INTENT);

                // action intent prepare
                if (actionIntent != null) {
                    // extra initialization
                    timeoutSeconds = intent.getLongExtra(EXTRA_ACTION_TIMEOUT_IN_SECOND, timeoutSeconds);

                    // schedule finishing the activity after the timeout
                    handler.removeCallbacks(finishRunnable);
                    // Removing first keeps at most one pending finish; when the extra is absent,
                    // the delay stays at the current timeoutSeconds.
                    handler.postDelayed(finishRunnable, timeoutSeconds * 1000L);

                    // fire target settings activity
                    try {
                        // Failures to start the target, such as no matching activity in a pinned
                        // package, are caught and ignored, so the activity still finishes below.
                        startActivity(actionIntent);
                        overridePendingTransition(0, 0);
                    } catch (ActivityNotFoundException | SecurityException | NullPointerException exception) {
                    }
                }
            }
        } finally {
            // Runs on every path, including the finish action and a missing action intent, so the
            // activity ends right after handling each intent.
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
