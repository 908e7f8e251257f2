/*
 * Thrown when evaluation finds no value for a variable name.
 */
package com.selrotor.booster;

public class MissingVariableException extends MathException {
    public MissingVariableException(String name) {
        super("Miss variable(" + name + " in variableValueMap");
    }
}
