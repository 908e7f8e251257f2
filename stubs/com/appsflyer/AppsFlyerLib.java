// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): a plain stand-in that
// accepts the calls; no attribution data is gathered or sent.
package com.appsflyer;

/**
 * The AppsFlyer entry point, holding only its logging settings.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AFLogger.LogLevel logLevel;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(AFLogger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }
}
