package com.selrotor.booster;

import com.tormerio.device.common.HSAppFilter;

/**
 * Which apps a security scan goes through: every installed app, system apps and apps without a
 * launcher entry included, since a threat need not show an icon.
 */
public class ScanConfigFactory {

    public static HSAppFilter getScanConfig() {
        return new HSAppFilter().withAllApps();
    }
}
