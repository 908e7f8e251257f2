/*
 * States shared by tasks and groups: INIT before start, RUNNING after it, and SUCCESS, FAILED or
 * CANCELED as end states.
 */
package com.selrotor.booster;

public enum TaskState {

    INIT,
    RUNNING,
    SUCCESS,
    FAILED,
    CANCELED;
}
