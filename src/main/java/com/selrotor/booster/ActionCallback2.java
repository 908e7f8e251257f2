/*
 * Callback for an action reporting success, or failure with a code and message.
 */
package com.selrotor.booster;

public interface ActionCallback2 {
    void onSuccess();
    void onFailure(int error, String message);
}
