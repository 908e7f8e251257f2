/*
 * Consumes one operator character after skipping whitespace. It returns null and leaves the cursor
 * in place when the next character is not * / + or -.
 */
package com.selrotor.booster;

class OperatorParser {
    static Operator parseOperator(TextCursor cursor) throws MathException {
        cursor.skipWhitespace();
        Operator operator = null;
        Character ch = cursor.peek();
        if (ch != null) {
            switch (ch) {
                case '*':
                    operator = Operator.MULTIPLY;
                    break;
                case '/':
                    operator = Operator.DIVIDE;
                    break;
                case '+':
                    operator = Operator.PLUS;
                    break;
                case '-':
                    operator = Operator.MINUS;
                    break;
            }
            // Advancing only on a match leaves any other character in place, so
            // ExpressionParser.parse can report it as leftover input.
            if (operator != null) {
                cursor.advance();
            }
        }

        return operator;
    }
}
