/*
 * Signals a malformed expression and puts the cursor's position description in the message.
 */
package com.selrotor.booster;

public class BadExpressionException extends MathException {
    public BadExpressionException(TextCursor cursor) {
        super("Bad math expression format : " + cursor.describePosition());
    }
}
