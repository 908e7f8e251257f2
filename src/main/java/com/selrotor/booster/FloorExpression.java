/*
 * Node that rounds its operand's value down toward negative infinity, so 2.7 becomes 2.0 and -2.3
 * becomes -3.0.
 */
package com.selrotor.booster;

import java.util.Map;

public class FloorExpression extends Expression {
    private final Expression operand;

    public FloorExpression(Expression operand) {
        this.operand = operand;
    }

    @Override
    public double evaluate(Map<String, Double> valueMap) throws MathException, AssertionError {
        return Math.floor(operand.evaluate(valueMap));
    }
}
