/*
 * Persists two integer settings, a ratio and a current ratio, through PrefsHelper under fixed
 * keys.
 */
package com.selrotor.booster;

import android.content.Context;

public class EventRatioPrefs {

    public static void setRatio(Context context, int ratio) {
        PrefsHelper.putInt(context, "sp_event_event_ratio", ratio);
    }

    public static void setCurrentRatio(Context context, int ratio) {
        PrefsHelper.putInt(context, "sp_event_event_current_ratio", ratio);
    }

    public static int getRatio(Context context) {
        // An unset ratio reads as 100, while an unset current ratio reads as 0.
        int theRatio =PrefsHelper.getInt(context, "sp_event_event_ratio", 100);
        return theRatio;
    }

    public static int getCurrentRatio(Context context) {
        return PrefsHelper.getInt(context, "sp_event_event_current_ratio", 0);
    }
}
