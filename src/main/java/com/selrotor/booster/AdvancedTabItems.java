/*
 * Builds the feature entries for an advanced tab and opens the screen behind a clicked entry. The
 * constructor picks which of four feature ids appear, based on API level and
 * FeatureSupport.isSafeBoxSupported(). Each entry's title, description and icon come from three
 * static maps keyed by the same id. getItems hands out a copy-on-write copy of that list, and two
 * create methods build single notification or safe box entries outside it. openFeature tags the
 * host activity's intent with an origin extra, starts an activity chosen by id and current state,
 * and logs a click event.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvancedTabItems {
    /**
     * These four ids key all three static maps below and select the cases in openFeature.
     */
    private static final int NOTIFICATION_ORGANIZER = 1;
    private static final int SAFE_BROWSING = 2;
    private static final int APP_LOCK = 3;
    private static final int SAFE_BOX = 4;

    /**
     * Double-brace initialisation: an anonymous HashMap subclass filled in its instance
     * initialiser when the class loads; the shown code only reads these maps afterwards.
     */
    private static Map<Integer, Integer> iconResMap = new HashMap<Integer, Integer>() {
        {
            put(NOTIFICATION_ORGANIZER, R.drawable.an);
            put(SAFE_BROWSING, R.drawable.aq);
            put(APP_LOCK, R.drawable.am);
            put(SAFE_BOX, R.drawable.ap);
        }
    };

    private static Map<Integer, Integer> titleResMap = new HashMap<Integer, Integer>() {
        {
            put(NOTIFICATION_ORGANIZER, R.string.ez);
            put(SAFE_BROWSING, R.string.a72);
            put(APP_LOCK, R.string.adc);
            put(SAFE_BOX, R.string.a6a);
        }
    };

    private static Map<Integer, Integer> descResMap = new HashMap<Integer, Integer>() {
        {
            put(NOTIFICATION_ORGANIZER, R.string.vx);
            put(SAFE_BROWSING, R.string.vy);
            put(APP_LOCK, R.string.vv);
            put(SAFE_BOX, R.string.vz);
        }
    };

    /**
     * Filled once by the constructor in display order: notification organizer (API 18+ only), safe
     * browsing, safe box (only when supported), app lock, so it holds two to four entries.
     */
    private List<AdvanceInfo> items = new ArrayList<>();
    private HomeActivity activity;

    AdvancedTabItems(HomeActivity hostActivity) {
        activity = hostActivity;
        // JELLY_BEAN_MR2 is API 18. Below it the notification entry is left out, and openFeature
        // repeats the same check before starting its screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            items.add(new AdvanceInfo(NOTIFICATION_ORGANIZER, titleResMap.get(NOTIFICATION_ORGANIZER), descResMap.get(NOTIFICATION_ORGANIZER), iconResMap.get(NOTIFICATION_ORGANIZER), 0));
        }
        items.add(new AdvanceInfo(SAFE_BROWSING, titleResMap.get(SAFE_BROWSING), descResMap.get(SAFE_BROWSING), iconResMap.get(SAFE_BROWSING), 0));
        if (FeatureSupport.isSafeBoxSupported()) {
            items.add(new AdvanceInfo(SAFE_BOX, titleResMap.get(SAFE_BOX), descResMap.get(SAFE_BOX), iconResMap.get(SAFE_BOX), 0));
        }
        items.add(new AdvanceInfo(APP_LOCK, titleResMap.get(APP_LOCK), descResMap.get(APP_LOCK), iconResMap.get(APP_LOCK), 0));
    }

    /**
     * Each call returns a new CopyOnWriteArrayList copy, so callers can change or iterate it
     * without touching items.
     */
    public List<AdvanceInfo> getItems() {
        return new CopyOnWriteArrayList<>(items);
    }

    /**
     * Same resources as the constructor's notification entry, but with the caller's progress value
     * where the constructor passes 0. The result is not added to items.
     */
    public AdvanceInfo createNotificationItem(int progress) {
        return new AdvanceInfo(NOTIFICATION_ORGANIZER, titleResMap.get(NOTIFICATION_ORGANIZER), descResMap.get(NOTIFICATION_ORGANIZER),
                iconResMap.get(NOTIFICATION_ORGANIZER),
                progress);
    }

    /**
     * Builds the safe box entry with 0 as the last argument; unlike the constructor it does not
     * check isSafeBoxSupported.
     */
    public AdvanceInfo createSafeBoxItem() {
        return new AdvanceInfo(SAFE_BOX, titleResMap.get(SAFE_BOX), descResMap.get(SAFE_BOX),
                iconResMap.get(SAFE_BOX),
                0);
    }

    /**
     * The origin extra goes into the host activity's own intent, not into the intents started
     * below. Ids outside the four constants only set this extra and do nothing else.
     */
    public void openFeature(int featureId) {
        activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "TabAdvaced");
        switch (featureId) {
            case SAFE_BROWSING:
                // If browsing has already started, BrowserActivity is brought forward; CLEAR_TOP
                // with SINGLE_TOP reuses an existing instance rather than stacking a new one.
                // Otherwise the start screen opens.
                if (SafeBrowsingUtils.isBrowsingStarted()) {
                    Intent senseANR = new Intent(activity, BrowserActivity.class);
                    senseANR.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    senseANR.setAction("android.intent.action.MAIN");
                    activity.startActivity(senseANR);
                } else {
                    Intent intent = new Intent(activity, SafeBrowsingStartActivity.class);
                    activity.startActivity(intent);
                }
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "safe browsing");
                break;
            case APP_LOCK:
                // A configured lock goes straight to AppLockActivity; otherwise the entrance
                // screen opens, told by its extra that it came from the bottom tab.
                if (LockSettings.isLockConfigured()) {
                    activity.startActivity(new Intent(activity, AppLockActivity
                            .class));
                } else {
                    Intent intent = new Intent(activity, AppLockEntranceActivity
                            .class);
                    intent.putExtra("INTENT_EXTRA_ENTRANCE", "ENTRANCE_VALUE_BOTTOM_TAB_ADVANCE");
                    activity.startActivity(intent);

                }
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "app lock");
                break;
            case NOTIFICATION_ORGANIZER:
                // Below API 18 no screen starts, but the click event below is still logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent intent1;
                    // Notification access decides between the organizer itself and its guide
                    // screen.
                    if (NotificationUtils.hasNotificationAccess()) {
                        intent1 = new Intent(activity, NotificationOrganizerActivity.class);
                    } else {
                        intent1 = new Intent(activity, NotificationOrganizerGuideActivity.class);
                    }
                    activity.startActivity(intent1);
                }
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "notification organizer");
                break;
            case SAFE_BOX:
                activity.startActivity(new Intent(activity, SafeBoxActivity.class));
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "safe box");
                break;
        }
    }
}
