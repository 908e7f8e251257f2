package com.tormerio.device.common;

/**
 * Which installed apps a scan lists. By default: apps the user installed, without this app
 * itself. YP() adds the system apps; nZ() lists every app, also those without a launcher entry.
 */
public class HSAppFilter {
    boolean includeSystemApps;
    boolean includeUnlaunchable;

    public HSAppFilter YP() {
        includeSystemApps = true;
        return this;
    }

    public HSAppFilter nZ() {
        includeSystemApps = true;
        includeUnlaunchable = true;
        return this;
    }
}
