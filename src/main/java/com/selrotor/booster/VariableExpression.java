/*
 * Leaf that looks up its name in the value map at evaluation; an absent or null-mapped name throws
 * MissingVariableException instead of defaulting to zero.
 */
package com.selrotor.booster;

import java.util.Map;

public class VariableExpression extends Expression {
    private String str;

    public VariableExpression(String str) {
        this.str = str;
    }

    @Override
    public double evaluate(Map<String, Double> valueMap) throws MathException {
        Double val = valueMap.get(this.str);
        if (val == null) {
            throw new MissingVariableException(this.str);
        } else {
            return val;
        }
    }
}
