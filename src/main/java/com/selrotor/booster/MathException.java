/*
 * Checked base for parse and evaluation errors; the protected constructor limits creation to
 * subclasses.
 */
package com.selrotor.booster;

public class MathException extends Exception {
    protected MathException(String message) {
        super(message);
    }
}
