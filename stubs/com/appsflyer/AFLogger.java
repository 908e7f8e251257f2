// Stand-in for the AppsFlyer SDK's logger (com.appsflyer.AFLogger); only its level type is used.
package com.appsflyer;

/**
 * AppsFlyer's logger.
 */
public class AFLogger {
    /** How much the SDK logs. */
    public enum LogLevel {
        VERBOSE
    }
}
