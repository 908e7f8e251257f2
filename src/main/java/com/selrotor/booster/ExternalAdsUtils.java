/*
 * Records a new-user flag in an inter-process preference file and lets callers ask whether a
 * feature should show external ads: the answer is true only when the flag is set and the remote
 * config switch for that feature is false.
 */
package com.selrotor.booster;

public class ExternalAdsUtils {
    public static void markExternalAdsNewUser() {
        if (AdsSwitch.isEnabled()) {
            InterProcessPreferences.create(AppContextHolder.getContext(), "PREF_FILE_EXTERNAL_ADS_UTILS").putBooleanInterProcess("PREF_KEY_IS_EXTERNAL_ADS_NEW_USER", true);
        }
    }

    public static boolean shouldShowExternalAds(String feature) {
        return InterProcessPreferences.create(AppContextHolder.getContext(), "PREF_FILE_EXTERNAL_ADS_UTILS").getBooleanInterProcess("PREF_KEY_IS_EXTERNAL_ADS_NEW_USER", false) && !RemoteConfig.getBoolean(false, new String[]{"Application", "ExternalAds", feature});
    }
}
