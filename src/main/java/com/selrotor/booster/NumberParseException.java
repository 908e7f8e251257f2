/*
 * Wraps a number format failure and reuses its message.
 */
package com.selrotor.booster;

public class NumberParseException extends MathException {
    public NumberParseException(Throwable e) {
        super(e.getMessage());
    }
}
