/*
 * Acts as the install placement named "SecurityReport": when the notification switch is on, the
 * package goes to SecurityReportTracker; otherwise the callback receives false.
 */
package com.selrotor.booster;

public class SecurityReportFeature implements InstallationPlacementItem {
    @Override
    public String getName() {
        return "SecurityReport";
    }

    @Override
    public void getValueAsync(String packageName, ValueCallback valueCallback) {
        if (!SecurityReportSettings.isNotificationEnabled()) {
            valueCallback.onResult(false);
        } else {
            SecurityReportTracker.getInstance().addPackage(packageName);
        }
    }
}
