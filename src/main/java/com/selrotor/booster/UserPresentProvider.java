package com.selrotor.booster;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the user is at the device now, and the one-off reminders queued for the next unlock.
 * The queue lives in the work process, where both the features that queue reminders and the
 * user-present placement that shows them run.
 */
public class UserPresentProvider {
    private static final List<IUserPresentDynamicContent> pending = new ArrayList<>();

    /** True while the screen is on and unlocked. */
    public static boolean isUserPresented() {
        Context context = AppContext2.getContext();
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean interactive = power == null || (Build.VERSION.SDK_INT >= 20 ? power.isInteractive() : power.isScreenOn());
        boolean locked = keyguard != null && keyguard.inKeyguardRestrictedInputMode();
        return interactive && !locked;
    }

    /**
     * Queues a reminder for the next unlock. A reminder of the same name replaces the one queued
     * before it.
     */
    public static synchronized void registerDynamicContent(IUserPresentDynamicContent content) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i).getName().equals(content.getName())) {
                pending.remove(i);
            }
        }
        pending.add(content);
    }

    /** The oldest queued reminder, taken off the queue; null when none waits. */
    static synchronized IUserPresentDynamicContent takeDynamicContent() {
        return pending.isEmpty() ? null : pending.remove(0);
    }
}
