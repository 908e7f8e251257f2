package com.selrotor.booster;

import android.content.Context;
import android.os.Build;

/**
 * Whether the smart dock can work here: it reads the system's usage events, which carry what it
 * needs from API 22 on.
 */
public class SmartDockCompat {

    public static boolean isVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /** The version fits and the device has the usage stats service. */
    public static boolean isSmartDockSupported() {
        return isVersionSupported()
                && AppContext2.getContext().getSystemService(Context.USAGE_STATS_SERVICE) != null;
    }
}
