/*
 * On device unlock, checkValidity answers false unless the foreground package is a home app.
 * Otherwise it passes on the notification manager's timing decision. actForUserPresent sends the
 * timing notification without repeating either check.
 */
package com.selrotor.booster;

/**
 * Defers to the evening push of SafeBoxNotificationManager, but only while a home app is in front.
 */
public class SafeBoxUserPresentHandler implements ContentChecker {

    @Override
    public void actForUserPresent() {
        Logger3.log("SafeBoxUserPresentExternalContent", "actForPresent");
        SafeBoxNotificationManager.getInstance().sendTimingNotification();
    }

    @Override
    public void checkValidity(CheckCallback callback) {
        // The package reported by TopAppMonitor decides the result; any package that is not a home
        // app gives false before the timing check is consulted.
        String homePackageName = TopAppMonitor.getInstance().getTopAppPackage();
        if (!PackageUtils.isHomeApp(homePackageName)) {
            Logger3.log("SafeBoxUserPresentExternalContent", "no at launcher");
            callback.onResult(false);
        } else {
            callback.onResult(SafeBoxNotificationManager.getInstance().shouldSendTimingNotification());
        }
    }

    @Override
    public String getContentKey() {
        return "SafeBox";
    }
}
