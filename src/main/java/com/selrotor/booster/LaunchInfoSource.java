/*
 * Supplies launch details for the current launch and the one before it.
 */
package com.selrotor.booster;

public interface LaunchInfoSource {
    LaunchInfo getLastLaunchInfo();

    LaunchInfo getCurrentLaunchInfo();
}
