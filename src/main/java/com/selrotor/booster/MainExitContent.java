/*
 * Content that MainExitPlacement can validate and show on an activity.
 */
package com.selrotor.booster;

public interface MainExitContent extends ValidatableContent {
    void show(BoosterBaseActivity activity);
}
