/*
 * Reads the longest run of digits and dots after any whitespace as a double literal. Signs are not
 * part of a number.
 */
package com.selrotor.booster;

class NumberParser {
    static NumberExpression parseNumber(TextCursor cursor) throws MathException {
        StringBuilder sb = new StringBuilder();
        cursor.skipWhitespace();
        Character ch = cursor.peek();
        while (ch != null && isNumberChar(ch.charValue())) {
            sb.append(ch);
            cursor.advance();
            ch = cursor.peek();
        }
        // Null tells the caller that no number starts at this position.
        if (sb.length() == 0) {
            return null;
        } else {
            try {
                // A run such as 1.2.3 passes the character scan but fails here, which raises
                // NumberParseException.
                double value = Double.valueOf(sb.toString());
                return new NumberExpression(value);
            } catch (NumberFormatException exception) {
                throw new NumberParseException(exception);
            }
        }
    }

    private static boolean isNumberChar(char ch) {
        return (ch == '.' || (ch >= '0' && ch <= '9'));
    }
}
