/*
 * Launch source returning fixed values and logging each query.
 */
package com.selrotor.booster;

public class LaunchInfoStub implements LaunchInfoSource {
    LaunchInfo currentLaunch = new LaunchInfo();
    LaunchInfo lastLaunch = new LaunchInfo();
    LaunchInfo previousLaunch = new LaunchInfo();

    /**
     * Launch ids 3, 2 and 1 mark current, last and previous launches; all three share app version
     * "1.0", version code 1 and OS version "7.0".
     */
    public LaunchInfoStub() {
        currentLaunch.appVersionCode = 1;
        currentLaunch.appVersion = "1.0";
        currentLaunch.launchId = 3;
        currentLaunch.osVersion = "7.0";

        lastLaunch.appVersionCode = 1;
        lastLaunch.appVersion = "1.0";
        lastLaunch.launchId = 2;
        lastLaunch.osVersion = "7.0";

        previousLaunch.appVersionCode = 1;
        previousLaunch.appVersion = "1.0";
        previousLaunch.launchId = 1;
        previousLaunch.osVersion = "7.0";
    }

    @Override
    public LaunchInfo getCurrentLaunchInfo() {
        Logger3.d("getCurrentLaunchInfo");
        // Returns the same mutable object on every call, so changes a caller makes to it persist.
        return currentLaunch;
    }

    @Override
    public LaunchInfo getLastLaunchInfo() {
        Logger3.d("getLastLaunchInfo");
        return lastLaunch;
    }
}
