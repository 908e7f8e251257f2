package com.selrotor.booster;

/**
 * Trace ids of the first loads of the ad config: begun once per install by AdsManager2, ended by
 * AdConfig when the bundled config has been read. The remote one stays open while no config is
 * downloaded.
 */
public class TraceConfig {
    public static volatile String localConfig;
    public static volatile String remoteConfig;
}
