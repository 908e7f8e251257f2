/*
 * Sets a flag once a non-empty package list arrives; isForbidden reports it, and nothing here
 * clears it again.
 */
package com.selrotor.booster;

import java.util.List;

public abstract class ChangeTrackingBase implements ForbiddenCallback {

    private boolean dirty = false;

    @Override
    public void onForbiddenListReceived(List<String> packageNameList) {
        // Null and empty lists leave the flag as it was.
        if (packageNameList != null && !packageNameList.isEmpty()) {
            dirty = true;
        }
    }

    @Override
    public boolean isForbidden() {
        return dirty;
    }
}
