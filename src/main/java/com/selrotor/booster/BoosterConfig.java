/*
 * Holds process-wide settings as public static fields, so any code in the package reads and writes
 * them without an instance. It keeps identifiers, a server address, listener and callback hooks,
 * an application context, nine numbered flags plus an enabled switch, and a network state.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;

public class BoosterConfig {

    public static String deviceToken = null;
    public static String serverUrl = null;
    public static ChartboostBridge.Listener reportListener = null;
    public static String sessionId = null;
    public static String userId = null;
    public static boolean enabled = true;
    public static String channel = null;
    public static ChartboostBridge.Callback requestCallback = null;
    public static String region = null;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;
    /**
     * Without an initialiser, timestamp and clientId start as null.
     */
    public static String timestamp;
    public static String clientId;
    public static ConfigHolder configHolder;
    public static boolean firstFlag = true;
    public static boolean secondFlag = true;
    public static boolean thirdFlag = true;
    public static boolean fourthFlag = true;
    public static boolean fifthFlag = true;
    /**
     * sixthFlag is the only numbered flag that starts false.
     */
    public static boolean sixthFlag = false;
    public static boolean seventhFlag = true;
    public static boolean eighthFlag = true;
    public static boolean ninthFlag = true;
    public static String invalidUserAgentMessage = "Invalid user-agent value";

    /**
     * Starts as UNKNOWN until some caller assigns a state.
     */
    public static ChartboostBridge.NetworkState networkState = ChartboostBridge.NetworkState.UNKNOWN;

}
