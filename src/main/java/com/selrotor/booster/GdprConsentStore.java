/*
 * Stores GDPR consent in the shared AutoPilotPrefs preferences as a three-state value plus a
 * sticky "once declined" flag. Both the setter and isGdprOnceDeclined first derive that flag from
 * an already stored refusal, so it is correct even if the flag key was never written.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gdpr consent helper class
 */
public class GdprConsentStore {

    /**
     * Returns null when consent was never recorded, distinct from a stored false.
     */
    public static Boolean getGdprConsent(Context context) {
        SharedPreferences prefs = AutoPilotPrefs.getPrefs(context);
        if (!prefs.contains("prefs_key_is_gdpr_consent_granted")) {
            return null;
        }
        return prefs.getBoolean("prefs_key_is_gdpr_consent_granted", false);
    }

    public static void setGdprConsent(Context context, boolean consent) {
        // Runs first so a refusal already stored is recorded in the flag before it is overwritten.
        migrateGdprDeclined(context);
        SharedPreferences.Editor editor = AutoPilotPrefs.getPrefs(context).edit();
        // Only a refusal sets the flag and granting never clears it: setGdprConsent(false) then
        // setGdprConsent(true) leaves consent true and once-declined true.
        if (!consent) {
            editor.putBoolean("prefs_key_gdpr_once_declined", true);
        }
        editor.putBoolean("prefs_key_is_gdpr_consent_granted", consent);
        editor.apply();
    }

    public static boolean isGdprOnceDeclined(Context context) {
        migrateGdprDeclined(context);
        return AutoPilotPrefs.getPrefs(context).getBoolean("prefs_key_gdpr_once_declined", false);
    }

    private static void migrateGdprDeclined(Context context) {
        // Acts only when the flag key is absent, writing true if the stored consent is false.
        if (!AutoPilotPrefs.getPrefs(context).contains("prefs_key_gdpr_once_declined")) {
            Boolean consent = getGdprConsent(context);
            if (consent != null && !consent) {
                AutoPilotPrefs.getPrefs(context).edit()
                        .putBoolean("prefs_key_gdpr_once_declined", true)
                        .apply();
            }
        }
    }


}
