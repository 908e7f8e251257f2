/*
 * Tree node that joins two subexpressions with one operator. Evaluation computes left and then
 * right, and hands the arithmetic to NumberExpression.applyOperator.
 */
package com.selrotor.booster;

import java.util.Map;

public class BinaryExpression extends Expression {
    private final Expression left;
    private final Expression right;
    private final Operator operator;

    public BinaryExpression(Expression left, Operator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public double evaluate(Map<String, Double> valueMap) throws MathException {
        // A right side that evaluates to 0.0 under DIVIDE makes applyOperator throw
        // DivideByZeroException.
        return NumberExpression.applyOperator(left.evaluate(valueMap), operator, right.evaluate(valueMap));
    }
}
