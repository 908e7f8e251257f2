package com.selrotor.booster;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class ExpressionParser {
    /**
     * Starts with no left operand and no operator. A full parse must use up every operator and all
     * input.
     */
    public static Expression parse(TextCursor cursor) throws MathException {
        Pair<Expression, Operator> resultPair = parseBinary(null, null, cursor);
        if (resultPair.second != null) {
            throw new AssertionError("When parse finish, the return binaryOperator should be null");
        }
        if (cursor.hasMore()) {
            throw new BadExpressionException(cursor);
        }
        return resultPair.first;
    }

    /**
     * Precedence climbing. Returns the combined expression and the first operator that binds no
     * tighter than leftOperator, which is left for the caller. For example, "1+2*3" joins 2*3
     * first and then 1+6, giving 7.
     */
    private static Pair<Expression, Operator> parseBinary(Expression left, Operator leftOperator, TextCursor cursor) throws MathException {
        // Read the first operand.
        Expression rightExpress = OperandParser.parse(cursor);
        if (rightExpress == null) {
            // If no valid unary or atomic expression is found, then left operand is missing.
            throw new BadExpressionException(cursor);
        }

        // Find the next operator.
        Operator rightOperator = OperatorParser.parseOperator(cursor);
        // Compare the left and right operators.
        int cmp = comparePrecedence(leftOperator, rightOperator);

        // Recurses while the right operator binds tighter. For "8-2-1", equal priority with left
        // associativity returns (8-2, -) first, so the result is (8-2)-1=5.
        while (cmp == 2) {
            // The right operator has higher precedence than the left operator, the right operator needs to be processed first.
            // In this case, the right operand needs to be joined with its right operand and operator first,
            // Then the return result can join the left combined expression.
            Pair<Expression, Operator> resultPair = parseBinary(rightExpress, rightOperator, cursor);
            rightExpress = resultPair.first;
            rightOperator = resultPair.second;
            cmp = comparePrecedence(leftOperator, rightOperator);
        }

        // If leftOperator is null, joinBinaryExpression returns rightExpress unchanged.
        return new Pair<Expression, Operator>(joinBinaryExpression(left, leftOperator, rightExpress), rightOperator);
    }

    // 1 means left is more or the same, 2 means right is better.
    // leftOps maybe null, rightOps maybe null.
    private static int comparePrecedence(Operator leftOps, Operator rightOps) {
        // Returns 1 when the left side binds at least as tightly, and 2 when the right operator
        // should be handled first.
        if (rightOps == null) {// Always take leftOps if no rightOps.
            return 1;
        } else if (leftOps == null) {// Always take rightOps if no leftOps.
            return 2;
        }
        // Now both rightOps and leftOps are not null.
        // Check precedence(priority number).
        if (rightOps.getPriority() > leftOps.getPriority()) {
            return 2;
        } else if (leftOps.getPriority() == rightOps.getPriority() && leftOps.getAssociativity() == 2) {
            return 2;// If priorities are equal, then compare associativity, Only right associativity is taken in this case.
        } else {
            return 1;
        }
    }

    /**
     * leftExpression and operator must both be null or both be set. Otherwise an AssertionError is
     * thrown.
     */
    private static Expression joinBinaryExpression(Expression leftExpression,
                                                   Operator operator, Expression rightExpression) throws MathException {
        if (operator == null) {
            if (leftExpression != null) {
                throw new AssertionError("When call joinBinaryExpression, leftExpression and operator should be both null or neither null");
            }
        } else { // If leftExpression != null, then operator must not be null either.
            if (leftExpression == null) {
                throw new AssertionError("When call joinBinaryExpression, leftExpression and operator should be both null or neither null");
            }
            // Now both leftExpression and operator should not be null.
            if (leftExpression instanceof NumberExpression && rightExpression instanceof NumberExpression) {
                // If leftExpression and rightExpression are both number expressions, then evaluate directly here.
                // Create a empty map for evaluate(), which can make sure for number expression it will not raise exceptions.(there is not variable).
                Map<String, Double> variableValueMap = new HashMap<>();
                double leftValue = ((NumberExpression) leftExpression).evaluate(variableValueMap);
                double rightValue = ((NumberExpression) rightExpression).evaluate(variableValueMap);
                // Two literal operands are folded here. This means "1/0" fails during parsing
                // rather than evaluation.
                rightExpression = new NumberExpression(NumberExpression.applyOperator(leftValue, operator, rightValue));
            } else {
                rightExpression = new BinaryExpression(leftExpression, operator, rightExpression);
            }
        }
        return rightExpression;
    }
}
