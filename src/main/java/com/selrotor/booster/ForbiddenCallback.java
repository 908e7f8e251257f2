package com.selrotor.booster;

import java.util.List;

/**
 * Receives the list of forbidden package names and tells whether the app counts as forbidden.
 */
public interface ForbiddenCallback {
    void onForbiddenListReceived(List<String> packageNameList);

    boolean isForbidden();
}
