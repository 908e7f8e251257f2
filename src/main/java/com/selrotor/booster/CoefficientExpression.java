/*
 * Node that scales its operand's value by a fixed factor at evaluation time; a coefficient of 2
 * over an operand evaluating to 3.5 gives 7.0.
 */
package com.selrotor.booster;

import java.util.Map;

public class CoefficientExpression extends Expression {
    private final double coefficient;
    private final Expression operand;

    public CoefficientExpression(double coefficient, Expression operand) {
        this.coefficient = coefficient;
        this.operand = operand;
    }

    @Override
    public double evaluate(Map<String, Double> valueMap) throws MathException {
        return coefficient * operand.evaluate(valueMap);
    }
}
