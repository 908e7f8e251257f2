package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tormerio.device.permanent.foreground.ForegroundActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * On devices whose recent-apps screen kills the background processes it lists, keeps this process
 * in the foreground (with a one-pixel activity) while that screen is open.
 */
public class RecentAppsController {
    /** Makers whose recent-apps screen is known to stop background processes. */
    private static final List<String> KILLING_RECENTS = Arrays.asList("xiaomi", "huawei", "oppo", "vivo", "meizu");

    private final Context context;

    public RecentAppsController(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isBuggyDevice() {
        return KILLING_RECENTS.contains(Build.MANUFACTURER.toLowerCase(Locale.ENGLISH));
    }

    /**
     * For ACTION_CLOSE_SYSTEM_DIALOGS: starts the one-pixel activity when the recent-apps screen
     * opens.
     */
    public void onIntentReceived(Intent intent) {
        if ("recentapps".equals(getCloseReason(intent))) {
            ForegroundActivity.start(context);
        }
    }

    /**
     * Why the system dialogs were closed ("homekey", "recentapps", ...); empty when not given.
     */
    public static String getCloseReason(Intent intent) {
        String reason = intent == null ? null : intent.getStringExtra("reason");
        return reason == null ? "" : reason;
    }
}
