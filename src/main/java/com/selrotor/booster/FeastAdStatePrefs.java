/*
 * Stores an integer ad state per cpid through PrefsHelper, passing "FeastAdState" together with a
 * per-cpid key; an unset state reads as 0.
 */
package com.selrotor.booster;

import android.content.Context;

public class FeastAdStatePrefs {

    public static void setAdState(Context context, int cpid, int state) {
        PrefsHelper.putInt(context, "FeastAdState", getAdStateKey(cpid), state);
    }

    public static int getAdState(Context context, int cpid) {
        return PrefsHelper.getInt(context, "FeastAdState", getAdStateKey(cpid), 0);
    }

    /**
     * E.g. cpid 42 gives the key "FeastAdState42".
     */
    private static String getAdStateKey(int cpid) {
        return "FeastAdState" + cpid;
    }
}
