/*
 * Constant leaf whose value ignores the variable map. It also holds the binary arithmetic shared
 * by BinaryExpression and the parser's constant folding.
 */
package com.selrotor.booster;

import java.util.Map;

public class NumberExpression extends Expression {
    private double number;

    public NumberExpression(double number) {
        this.number = number;
    }

    /**
     * Only DIVIDE checks its input: a right value equal to 0.0 throws instead of producing an
     * infinity or NaN. The other operators follow plain double arithmetic.
     */
    public static double applyOperator(double leftVal, Operator operator, double rightVal) throws MathException {
        switch (operator) {
            default:
                throw new AssertionError("Unexpected math binary operator : " + operator);
            case PLUS:
                return leftVal + rightVal;
            case MINUS:
                return leftVal - rightVal;
            case MULTIPLY:
                return leftVal * rightVal;
            case DIVIDE:
                if (rightVal == 0.0D) {
                    throw new DivideByZeroException();
                }
                return leftVal / rightVal;

        }
    }

    @Override
    public double evaluate(Map<String, Double> valueMap) {
        return number;
    }

}
