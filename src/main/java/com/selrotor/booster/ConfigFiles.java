package com.selrotor.booster;

/**
 * Names of the ad framework's config files. Each is bundled in the assets under ads/; a
 * downloaded copy of the same name in the app's files folder takes its place.
 */
public class ConfigFiles {

    public static class FILES {
        /** The app's ad settings: bundle ids, config service, default placements. */
        public static final String app = "ads/app.json";
        /** The placements config, as last downloaded. */
        public static final String adconfig = "ads/adconfig.json";
        /** The vendors' SDK settings (app ids, keys) by adapter. */
        public static final String version = "ads/version.json";
    }
}
