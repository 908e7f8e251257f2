// Stand-in for the InMobi SDK's InMobiAdRequestStatus: why a load failed.
package com.inmobi.ads;

/**
 * Failure message of an ad request.
 */
public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
