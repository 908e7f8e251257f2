/*
 * Holds the app key and the test and log flags that SdkStarter.init reads. Its setters return this
 * so calls can be chained.
 */
package com.selrotor.booster;

public class SdkConfigBuilder {

    private String appKey = "";
    private boolean testMode = false;
    /**
     * Passed unchanged to the AdsManager constructor by SdkStarter.init.
     */
    private boolean logEnabled = false;


    public String getAppKey() {
        return appKey;
    }

    public SdkConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public SdkConfigBuilder setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }


}
