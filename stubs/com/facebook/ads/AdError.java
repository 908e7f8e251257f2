// Stand-in for the Facebook Audience Network SDK's AdError: the error a failed load reports.
package com.facebook.ads;

/**
 * A load error with its code and message.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
