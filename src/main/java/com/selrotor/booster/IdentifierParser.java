/*
 * Reads an identifier at the cursor: a letter or underscore, followed by letters, digits or
 * underscores. A bare name becomes a VariableExpression. A name followed by a parenthesised
 * expression is accepted only as floor(...).
 */
package com.selrotor.booster;

import android.text.TextUtils;

/* package */class IdentifierParser {
    /* package */static Expression parseIdentifier(TextCursor cursor) throws MathException {
        Expression resultExpression = null;
        boolean first = true;
        StringBuilder identifier = new StringBuilder();
        cursor.skipWhitespace();
        Character ch = cursor.peek();
        // Stops at the first character that cannot continue the name and leaves the cursor on it,
        // e.g. "x2+1" reads "x2" and stops at '+'.
        while (ch != null) {
            if (first) {
                if (isIdentifierStart(ch)) {
                    identifier.append(ch);
                } else {
                    break;
                }
            } else {
                if (isIdentifierPart(ch)) {
                    identifier.append(ch);
                } else {
                    break;
                }
            }
            first = false;
            cursor.advance();
            ch = cursor.peek();
        }
        // With no identifier characters the method returns null and has moved only past leading
        // whitespace.
        if (identifier.length() != 0) {
            String var = identifier.toString();
            Expression param = ParenthesisParser.parseParenthesis(cursor);
            // Any other name with parentheses, such as "sin(x)", falls through both branches and
            // the method returns null.
            if (param == null) {
                resultExpression = new VariableExpression(var);
            } else if (TextUtils.equals(var, "floor")) {
                resultExpression = new FloorExpression(param);
            }
        }
        return resultExpression;
    }

    private static boolean isIdentifierStart(char ch) {
        return (ch == '_' || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
    }

    private static boolean isIdentifierPart(char ch) {
        return isIdentifierStart(ch) || (ch >= '0' && ch <= '9');
    }
}
