/*
 * Reports whether the device lists any x86 ABI. It reads Build.SUPPORTED_ABIS on API 21 and up, or
 * CPU_ABI and CPU_ABI2 below that, and caches the answer in a static field after the first
 * successful check.
 */
package com.selrotor.booster;

import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DeviceArchDetector {

    private static Boolean sX86Cache = null;

    public static boolean isX86() {
        if (sX86Cache != null) {
            return sX86Cache;
        }
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                final String[] socs = Build.SUPPORTED_ABIS;
                if (socs == null || socs.length <= 0) {
                    sX86Cache = false;
                    return sX86Cache;
                }

                boolean is86 = false;
                for (String soc : socs) {
                    // The check is a substring match, so both x86 and x86_64 entries count.
                    if (soc.contains("x86")) {
                        is86 = true;
                        break;
                    }
                }
                sX86Cache = is86;
                return sX86Cache;
            }

            // For SDK < 21
            if (Build.CPU_ABI.contains("x86") || Build.CPU_ABI2.contains("x86")) {
                sX86Cache = true;
            } else {
                sX86Cache = false;
            }
            return sX86Cache;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }
}
