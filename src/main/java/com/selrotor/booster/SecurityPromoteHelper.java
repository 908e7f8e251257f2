/*
 * Holds the shared rules and launch paths for the security promote screen. isValid5 reads remote
 * config and SecurityPrefs to decide whether the screen may appear. Each of the three open methods
 * starts SecurityRecommendActivity, then bumps the shown count and the last-shown time that
 * isValid5 checks, all in one cross-process preference file. The open methods do not check
 * validity themselves; that is left to their callers.
 */
package com.selrotor.booster;

import android.content.Intent;

public class SecurityPromoteHelper {
    static String getPromoteName() {
        return "SecurityPromote";
    }

    static boolean isValid5() {
        boolean valid = RemoteConfig.getBoolean(false,
                "Application",
                "ContentRecommendRule",
                "Content",
                getPromoteName(),
                "Enable");
        // The enable flag defaults to false, so without config the promote is off.
        if (!valid) {
            Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() result = false. reason: is not enabled in config");
            return false;
        }

        // Once SecurityPrefs records that all issues were ever resolved, this gate fails on every
        // later check.
        valid = !SecurityPrefs.getHasEverResolvedAll(AppContextHolder.getContext());
        if (!valid) {
            Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() return false. security has resolved all");
            return false;
        }

        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_security_promote_alert");
        // The count is a lifetime total rather than a daily one, since the open methods only
        // increment it. The limit defaults to 0, so an unset DisplayCountLimit blocks every
        // showing.
        int showCount = crossProcessPrefs.getInt("PREF_KEY_ALERT_SHOWN_COUNT", 0);
        int maxDisplayCount = RemoteConfig.getInt(0,
                "Application",
                "ContentRecommendRule",
                "Content",
                getPromoteName(),
                "DisplayCountLimit"
        );
        if (showCount >= maxDisplayCount) {
            Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() return false. limited by DisplayCountLimit");
            return false;
        }

        long last = crossProcessPrefs.getLong("PREF_KEY_ALERT_LAST_SHOWN_TIME", 0);
        float interval = RemoteConfig.getFloat(0.0F,
                "Application",
                "ContentRecommendRule",
                "Content",
                getPromoteName(),
                "TimeIntervalInHour"
        );
        // Float hours become milliseconds: 1.5 gives 1.5 * 3600 * 1000 = 5,400,000 ms, and the
        // cast to long drops any fraction. A last time of 0 (never shown) leaves a large gap, so
        // this gate passes.
        interval = interval * 3600.0F * 1000.0F;
        if (System.currentTimeMillis() - last <= (long) interval) {
            Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() return false. limited by TimeIntervalInHour");
            return false;
        }

        int riskCount = SecurityPrefs.getSecurityIssueCount(AppContextHolder.getContext());
        int appCount = SecurityPrefs.getMaliciousAppCount(AppContextHolder.getContext());
        // Only a completed scan that found neither issues nor malicious apps blocks the promote;
        // never having scanned, or any positive count, lets it through.
        if (riskCount <= 0 && appCount <= 0 && SecurityPrefs.hasScanned(AppContextHolder.getContext())) {
            Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() return false. security has ever scanned and no issue detected");
            return false;
        }
        Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() return true.");


        return true;
    }

    static void openPromoteActivity(BoosterBaseActivity toActivity) {
        Intent intent = new Intent(toActivity, SecurityRecommendActivity.class);
        toActivity.startActivity(intent);
        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(toActivity, "optimizer_security_promote_alert");
        int showCount = crossProcessPrefs.getInt("PREF_KEY_ALERT_SHOWN_COUNT", 0);
        crossProcessPrefs.putInt("PREF_KEY_ALERT_SHOWN_COUNT", showCount + 1);
        crossProcessPrefs.putLong("PREF_KEY_ALERT_LAST_SHOWN_TIME", System.currentTimeMillis());
    }

    static void openAlert(BoosterBaseActivity toActivity) {
        Intent intent = new Intent(toActivity, SecurityRecommendActivity.class);
        toActivity.startActivity(intent);
        // Same as openPromoteActivity, except that the transition animation is suppressed.
        toActivity.overridePendingTransition(0, 0);
        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(toActivity, "optimizer_security_promote_alert");
        int showCount = crossProcessPrefs.getInt("PREF_KEY_ALERT_SHOWN_COUNT", 0);
        crossProcessPrefs.putInt("PREF_KEY_ALERT_SHOWN_COUNT", showCount + 1);
        crossProcessPrefs.putLong("PREF_KEY_ALERT_LAST_SHOWN_TIME", System.currentTimeMillis());

    }

    static void openPromote(BoosterBaseActivity toActivity) {
        Intent intent = new Intent(toActivity, SecurityRecommendActivity.class);
        toActivity.startActivity(intent);
        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(toActivity, "optimizer_security_promote_alert");
        int showCount = crossProcessPrefs.getInt("PREF_KEY_ALERT_SHOWN_COUNT", 0);
        crossProcessPrefs.putInt("PREF_KEY_ALERT_SHOWN_COUNT", showCount + 1);
        crossProcessPrefs.putLong("PREF_KEY_ALERT_LAST_SHOWN_TIME", System.currentTimeMillis());
    }


}
