/*
 * Builds the shared AdsManager from a config builder and starts it; each init call replaces the
 * stored instance.
 */
package com.selrotor.booster;

import android.content.Context;

public class SdkStarter {

    static AdsManager sdk = null;

    public static void init(Context context, SdkConfigBuilder config){
        sdk = new AdsManager(context, config.getAppKey(), config.isTestMode(), config.isLogEnabled());
        sdk.start();
    }

}
