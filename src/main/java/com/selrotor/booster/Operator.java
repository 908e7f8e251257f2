/*
 * Binary operators with precedence, where MULTIPLY and DIVIDE bind tighter than PLUS and MINUS.
 * Associativity 1 is left and 2 is right, and all four use 1.
 */
package com.selrotor.booster;

public enum Operator {
    PLUS(1, 1), MINUS(1, 1), MULTIPLY(2, 1), DIVIDE(2, 1);

    private final int priority;
    private final int associativity;

    Operator(int priority, int associativity) {
        this.priority = priority;
        this.associativity = associativity;
    }

    public int getPriority() {
        return priority;
    }

    public int getAssociativity() {
        return associativity;
    }
}
