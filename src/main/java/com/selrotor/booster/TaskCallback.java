/*
 * Receives a task's outcome: onSuccess, or onFailure with the error shared by its group.
 */
package com.selrotor.booster;

public interface TaskCallback {
    void onSuccess();

    void onFailure(TaskError error);
}
