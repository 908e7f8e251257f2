package com.selrotor.booster;

import android.content.Intent;

/**
 * Prepares the screen for a lock page: the notification shade and the recent-apps list are closed
 * so the page is not shown underneath them.
 */
public class LockStateManager {

    private static final LockStateManager INSTANCE = new LockStateManager();

    public static LockStateManager getInstance() {
        return INSTANCE;
    }

    public void onPerformLock() {
        try {
            AppContext2.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (SecurityException e) {
            // Newer releases keep this broadcast to the system; the lock page shows anyway.
            Logger3.log("LockLog.LockStateManager", "close system dialogs refused");
        }
    }
}
