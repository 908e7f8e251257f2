package com.selrotor.booster;

/**
 * Why an ad load or show failed: a numeric code from AdErrorFactory and a readable message. Codes
 * below 90 are the ad framework's own; 90 marks a failure reported by an ad network.
 */
public class AdError2 {
    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(code=" + code + ", message=" + message + ")";
    }
}
