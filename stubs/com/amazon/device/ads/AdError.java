// Stand-in for the Amazon Publisher Services (DTB) SDK's AdError: why a bid request failed.
package com.amazon.device.ads;

/**
 * Failure message of a bid request.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
