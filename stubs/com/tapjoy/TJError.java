// Stand-in for the Tapjoy SDK's TJError: why a content request failed.
package com.tapjoy;

/**
 * Error code and message of a failed request.
 */
public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
