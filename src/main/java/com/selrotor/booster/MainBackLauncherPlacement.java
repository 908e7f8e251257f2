/*
 * Decides whether a full-screen item is shown when the main page's back button is pressed. Valid
 * unconditional content from the holder is tried first and is shown without any limit. Otherwise
 * isPlacementAvailable must pass three checks before normal content is taken: a minimum interval
 * since the stored last-show time, an in-memory once-per-session flag, and
 * UnexpectedPlacementsManager's own check. Every successful show sets the session flag and calls
 * recordShow, and a broadcast receiver clears the flag when the session ends. One instance exists
 * per process, created lazily through the holder class.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Content holder and show view for MainBackLauncher
 */
public class MainBackLauncherPlacement {
    /**
     * Remote-config key paths for this placement's priority, unconditional and probability
     * settings, passed to the holder that chooses which registered content is valid.
     */
    private UnconditionalContentHolder<FullScreenContent> contentQueue = new UnconditionalContentHolder<>(
            new String[]{"Application", "ContentRecommendRule", "PlacementsB", "MainBackLauncher", "Priority"},
            new String[]{"Application", "ContentRecommendRule", "PlacementsB", "MainBackLauncher", "UnConditional"},
            new String[]{"Application", "ContentRecommendRule", "PlacementsB", "MainBackLauncher", "Probability"});
    /**
     * Held in memory only, so it resets on a session-end broadcast or in a new process. It blocks
     * only normal content, not unconditional content.
     */
    private boolean shownInSession;

    private MainBackLauncherPlacement() {
        // Registered on the application context and kept for the singleton's lifetime. The action
        // check repeats what the filter already limits.
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("hs.app.session.SESSION_END".equals(action)) {
                    shownInSession = false;
                }
            }
        }, new IntentFilter("hs.app.session.SESSION_END"));
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call. JVM class initialization makes the construction
         * happen once, even under concurrent calls.
         */
        private static final MainBackLauncherPlacement INSTANCE = new MainBackLauncherPlacement();
    }

    public static MainBackLauncherPlacement getInstance() {
        return MainBackLauncherPlacement.InstanceHolder.INSTANCE;
    }

    public void addContent(FullScreenContent content) {
        contentQueue.registerContent(content);
    }

    public boolean tryToShowContent(BoosterBaseActivity activity) {
        // Logged on every call, whether or not anything is shown.
        EventLogger.logEvent("MainPage_Back_Clicked");
        FullScreenContent content = contentQueue.getValidUnconditionalContent();
        if (content != null) {
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement tryToShowContent() succeed. content is unconditional content:" + content.getContentKey());
            content.showContent(activity);
            // Unconditional shows also set the session flag and the last-show time, so they hold
            // back the next normal show.
            shownInSession = true;
            recordShow();
            return true;
        } else if (!isPlacementAvailable()) {
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement tryToShowContent() failed. placement unavailable");
            return false;
        } else {
            content = contentQueue.getValidNormalContent();
            if (content == null) {
                Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement tryToShowContent() failed. doesn't have valid normalContent");
                return false;
            }
            content.showContent(activity);
            recordShow();
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement tryToShowContent() succeed. content is normal content:" + content.getContentKey());
            shownInSession = true;
            return true;
        }
    }

    private boolean isPlacementAvailable() {
        boolean result = false;
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_main_back_launcher_placement");
        long lastShowTime = prefs.getLong("PREF_KEY_LAST_SHOW_PLACEMENT_TIME", 0L);
        float timeIntervalInMin = RemoteConfig.getFloat(60.0f, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "MainBackLauncher", "TimeIntervalInMins"});
        // With the default 60 minutes the limit is 3,600,000 ms. A show 30 minutes ago gives
        // 1,800,000, which is within it, so the placement is unavailable. With no stored time, the
        // default 0 makes the difference the whole epoch time and the check passes.
        if (System.currentTimeMillis() - lastShowTime <= (long) (timeIntervalInMin * 60.0f * 1000.0f)) {
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement  isPlacementAvailable()false  reason: MainBackLauncherPlacement can't be shown too frequently by TimeIntervalInMin limited.");
        } else if (shownInSession) {
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement  isPlacementAvailable()false  reason: MainBackLauncherPlacement has been shown in current session.");
        } else if (UnexpectedPlacementsManager.getInstance().isPlacementAvailable()) {
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement  isPlacementAvailable() true");
            result = true;
        } else {
            Logger3.log("RR_PLACEMENT", "MainBackLauncherPlacement isPlacementAvailable() false due to unexpected placements unavailable");
        }
        return result;
    }

    /**
     * Writes the shared placement record and the wall-clock time that isPlacementAvailable
     * compares against.
     */
    private void recordShow() {
        UnexpectedPlacementsManager.getInstance().recordPlacementShown();
        // Same preferences file and key that isPlacementAvailable reads; changing either on one
        // side alone breaks the interval limit.
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_main_back_launcher_placement").putLong("PREF_KEY_LAST_SHOW_PLACEMENT_TIME", System.currentTimeMillis());
    }
}
