package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the AdError2 values of the ad framework. Each code has a fixed meaning and message;
 * errors reported by an ad network carry code 90 and the network's own text.
 */
public class AdErrorFactory {
    /** Code of every failure that an ad network reports itself. */
    public static final int CODE_VENDOR = 90;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(1, "Listener is null or count <= 0");
        MESSAGES.put(2, "Placement is not configured");
        MESSAGES.put(4, "Load time out");
        MESSAGES.put(6, "Ad network failed");
        MESSAGES.put(9, "Unexpected exception");
        MESSAGES.put(11, "Create adapter failed");
        MESSAGES.put(12, "No network connection");
        MESSAGES.put(13, "Network type is not supported");
        MESSAGES.put(14, "Network is not allowed by the vendor config");
        MESSAGES.put(15, "Placement id is empty");
        MESSAGES.put(16, "Ad size is invalid");
        MESSAGES.put(18, "Adapter is already loading");
        MESSAGES.put(19, "Adapter load time out");
        MESSAGES.put(20, "Ad loaded but is null");
        MESSAGES.put(22, "SDK is not initialized");
        MESSAGES.put(25, "Standby delay passed");
        MESSAGES.put(26, "Test mode: no fill");
        MESSAGES.put(27, "Test mode: fake ads");
        MESSAGES.put(28, "Ads are disabled for this process");
        MESSAGES.put(29, "Ads are disabled");
        MESSAGES.put(30, "Google Play services are not available");
        MESSAGES.put(CODE_VENDOR, "3rd sdk failed");
    }

    public static AdError2 create(int code) {
        return new AdError2(code, messageOf(code));
    }

    public static AdError2 create(int code, String message) {
        return new AdError2(code, message == null || message.isEmpty() ? messageOf(code) : message);
    }

    /** An ad network failure; the vendor name leads the message so reports tell them apart. */
    public static AdError2 create(String vendor, String message) {
        return new AdError2(CODE_VENDOR, vendor + ": " + message);
    }

    public static AdError2 createError(int code) {
        return create(code);
    }

    public static AdError2 createError(int code, String message) {
        return create(code, message);
    }

    public static AdError2 createError(String vendor, String message) {
        return create(vendor, message);
    }

    /** An adapter whose SDK could not be started; the adapter class names the failure. */
    public static AdError2 createError(String adapterClass) {
        return create(22, "SDK init failed: " + adapterClass);
    }

    public static AdError2 createVendorError(String vendor, String message) {
        return create(vendor, message);
    }

    public static AdError2 createWithMessage(int code, String message) {
        return create(code, message);
    }

    public static AdError2 fromCode(int code) {
        return create(code);
    }

    public static AdError2 fromCodeAndMessage(int code, String message) {
        return create(code, message);
    }

    public static AdError2 fromVendor(String vendor, String message) {
        return create(vendor, message);
    }

    /** The reason string of analytics events: the code, then the message. */
    public static String describe(AdError2 error) {
        if (error == null) {
            return "null";
        }
        return error.getCode() + "_" + error.getMessage();
    }

    public static String getReason(AdError2 error) {
        return describe(error);
    }

    private static String messageOf(int code) {
        String message = MESSAGES.get(code);
        return message != null ? message : "Error " + code;
    }
}
