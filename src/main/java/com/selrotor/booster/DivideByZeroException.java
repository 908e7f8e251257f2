/*
 * Thrown by applyOperator when a DIVIDE's right value is exactly 0.0.
 */
package com.selrotor.booster;

public class DivideByZeroException extends MathException {
    public DivideByZeroException() {
        super("Divide 0 or power(0, negative)");
    }
}
