package com.selrotor.booster;

import com.tormerio.device.clean.security.HSSecurityInfo;

/**
 * Keeps verdicts the user has seen, in the scan result cache (SecurityDataHelper), so the next
 * scan of the same APK takes the recorded verdict instead of scanning it again.
 */
public class SecurityResultManager {

    private SecurityResultManager() {
    }

    public static SecurityResultManager getInstance() {
        return Holder.INSTANCE;
    }

    public void recordResult(HSSecurityInfo info) {
        if (info != null && !SecurityDataHelper.getInstance().queryAppInfo(info)) {
            SecurityDataHelper.getInstance().insertAppInfo(info);
        }
    }

    private static class Holder {
        private static final SecurityResultManager INSTANCE = new SecurityResultManager();
    }
}
