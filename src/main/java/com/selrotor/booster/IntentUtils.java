/*
 * Returns true only for a non-null intent that at least one activity can handle, as reported by
 * the package manager.
 */
package com.selrotor.booster;

import android.content.Intent;

public class IntentUtils {
    public static boolean isIntentResolvable(Intent intent) {
        return intent != null && AppContextHolder.getContext().getPackageManager().queryIntentActivities(intent, 65536).size() > 0;
    }
}
