package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;

import com.bridazo.test.module.notificationtoggle.MainUserPresentDynamicContent;
import com.bridazo.test.module.notificationtoggle.NotificationToggleCloseAlertDynamicContent;
import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;

/**
 * What the buttons of the toggle notification do, and the memory figure it shows. A button
 * pressed on the lock screen is kept until the user unlocks, and the keyguard is asked to go away.
 */
public class ToggleActions {

    public static void onHomeClicked() {
        open(new MainUserPresentDynamicContent((String) null));
    }

    public static void onBoostClicked() {
        open(new MainUserPresentDynamicContent("EXTRA_VALUE_MEMORY"));
    }

    public static void onCpuClicked() {
        open(new MainUserPresentDynamicContent("EXTRA_VALUE_CPU"));
    }

    public static void onCleanClicked() {
        open(new MainUserPresentDynamicContent("EXTRA_VALUE_JUNK"));
    }

    /** Asks whether to remove the toggle notification for good. */
    public static void onCloseClicked() {
        open(new NotificationToggleCloseAlertDynamicContent());
    }

    /** The share of RAM in use, 0 to 100; 0 when the system reports no total. */
    public static int getBoostPercent() {
        ActivityManager manager = (ActivityManager) AppContext2.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    private static void open(IUserPresentDynamicContent content) {
        if (UserPresentProvider.isUserPresented()) {
            content.show();
        } else {
            UserPresentProvider.registerDynamicContent(content);
            LockScreenActivity2.launchIfLocked(AppContext2.getContext());
        }
    }
}
