/*
 * Parses one operand: a run of leading + and - signs, then a parenthesised group, a number or an
 * identifier, tried in that order. The sign is folded into number literals, and any other body is
 * wrapped with the sign as a coefficient.
 */
package com.selrotor.booster;

import java.util.HashMap;

/* package */ class OperandParser {
    static Expression parse(TextCursor cursor) throws MathException {
        cursor.skipWhitespace();
        Character ch = cursor.peek();
        double coefficient = 1.0;
        // Each '-' flips the sign, so "- -3" gives coefficient 1.0 and "-+-x" also gives 1.0.
        while (ch != null) {
            if (ch == '+') {
                cursor.advance();
            } else if (ch == '-') {
                cursor.advance();
                coefficient = -coefficient;
            } else {
                break;
            }
            cursor.skipWhitespace();
            ch = cursor.peek();
        }
        Expression body = ParenthesisParser.parseParenthesis(cursor);
        if (body == null) {
            body = NumberParser.parseNumber(cursor);
        }
        if (body == null) {
            body = IdentifierParser.parseIdentifier(cursor);
        }
        // Signs already consumed stay consumed when no body follows.
        if (body == null) {
            return null;
        } else if (body instanceof NumberExpression) {
            // An empty variable map is enough because a number needs no variables, so "-5" becomes
            // the number -5.0.
            return new NumberExpression(coefficient * body.evaluate(new HashMap<String, Double>()));
        }
        return new CoefficientExpression(coefficient, body);
    }
}
