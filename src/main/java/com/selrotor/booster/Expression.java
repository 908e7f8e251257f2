/*
 * Base of the expression tree: parse builds a tree from text through ExpressionParser, and
 * evaluate computes its value from a variable map.
 */
package com.selrotor.booster;

import java.util.Map;

public abstract class Expression {
    public static Expression parse(String expr) throws MathException, AssertionError {
        return ExpressionParser.parse(new TextCursor(expr));
    }

    public abstract double evaluate(Map<String, Double> valueMap) throws MathException, AssertionError;
}
