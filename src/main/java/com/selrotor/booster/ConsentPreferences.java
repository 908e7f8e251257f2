/*
 * Reads three IAB consent values from the default shared preferences into static fields.
 * loadConsent must run before those fields are read, and any key that is absent yields an empty
 * string.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentPreferences {

    public static String consentString;

    public static String subjectToGdpr;

    public static String vendorConsents;

    /**
     * The fields are static, so a call on any instance overwrites the values every caller sees.
     */
    public void loadConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        consentString = prefs.getString("IABConsent_ConsentString", "");
        subjectToGdpr = prefs.getString("IABConsent_SubjectToGDPR", "");
        vendorConsents = prefs.getString("IABConsent_ParsedVendorConsents", "");
    }

}
