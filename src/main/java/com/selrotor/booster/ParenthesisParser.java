/*
 * Parses a parenthesized group: it collects the text up to the matching close parenthesis,
 * tracking nesting depth, and parses that text as a separate expression. Returns null when no "("
 * comes next, and throws BadExpressionException if the input ends first.
 */
package com.selrotor.booster;

public class ParenthesisParser {
    public static Expression parseParenthesis(TextCursor cursor) throws MathException {
        cursor.skipWhitespace();
        Character ch = cursor.peek();
        if (ch == null || ch.charValue() != '(') {
            return null;
        }
        cursor.advance();
        int level = 1;
        StringBuilder sb = new StringBuilder();
        ch = cursor.peek();
        while (ch != null) {
            cursor.advance();
            if (ch.charValue() == '(') {
                level += 1;
            } else if (ch.charValue() == ')') {
                level -= 1;
                // Depth 0 marks the matching ")". For (1+(2)), the collected text is 1+(2) with
                // the inner parentheses kept.
                if (level == 0) {
                    // recursively parse sub expressions
                    return ExpressionParser.parse(new TextCursor(sb.toString()));
                }
            }
            sb.append(ch);
            ch = cursor.peek();
        }
        throw new BadExpressionException(cursor);

    }
}
