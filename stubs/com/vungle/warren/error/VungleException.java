// Stand-in for the Vungle SDK's VungleException: a failure with its Vungle error code.
package com.vungle.warren.error;

/**
 * Failure carrying a Vungle error code.
 */
public class VungleException extends Exception {
    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super("Vungle error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
