package com.selrotor.booster;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Offers App Lock for a newly installed app with private content (social, photo or video, as its
 * developer declares it from Android O on) that is not locked, when config enables the App Lock
 * reminder.
 */
public class AppInstallContent implements InstallationPlacementItem {

    @Override
    public String getName() {
        return "AppLockExternal";
    }

    @Override
    public void getValueAsync(String packageName, ValueCallback callback) {
        boolean offered = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !LockSettings.isAppLocked(packageName)
                && RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "ExternalContent", "AppLock", "Enable")) {
            try {
                int category = AppContext2.getContext().getPackageManager().getApplicationInfo(packageName, 0).category;
                offered = category == ApplicationInfo.CATEGORY_SOCIAL || category == ApplicationInfo.CATEGORY_IMAGE
                        || category == ApplicationInfo.CATEGORY_VIDEO;
            } catch (PackageManager.NameNotFoundException e) {
                // Removed again before the check.
            }
        }
        if (offered) {
            ExternalPromotionContent.show(packageName, "AppInstall", true);
        }
        callback.onResult(offered);
    }
}
