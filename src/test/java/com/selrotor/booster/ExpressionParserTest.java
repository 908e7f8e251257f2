package com.selrotor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The Autopilot expression language that audience rules and topic values are written in. */
public class ExpressionParserTest {

    private static double eval(String text, Map<String, Double> values) throws MathException {
        return Expression.parse(text).evaluate(values);
    }

    @Test
    public void precedenceAssociativityAndSigns() throws MathException {
        Map<String, Double> none = new HashMap<>();
        assertEquals(7.0, eval("1+2*3", none), 0);
        assertEquals(5.0, eval("8-2-1", none), 0);
        assertEquals(2.0, eval("8/2/2", none), 0);
        assertEquals(9.0, eval("(1+2)*3", none), 0);
        assertEquals(3.0, eval("-+-3", none), 0);
        assertEquals(-2.0, eval("floor(-1.5)", none), 0);
    }

    @Test
    public void variablesAreReadAtEvaluation() throws MathException {
        Expression expression = Expression.parse("x2 * 2 + floor(y / 3)");
        Map<String, Double> values = new HashMap<>();
        values.put("x2", 1.5);
        values.put("y", 10.0);
        assertEquals(6.0, expression.evaluate(values), 0);
        values.remove("y");
        try {
            expression.evaluate(values);
            fail("a missing variable must not evaluate");
        } catch (MissingVariableException expected) {
        }
    }

    @Test
    public void malformedInputIsRejected() throws MathException {
        for (String bad : new String[] {"1+", "2 3", "(1+2", "*4"}) {
            try {
                Expression.parse(bad);
                fail(bad + " must not parse");
            } catch (BadExpressionException expected) {
            }
        }
        try {
            Expression.parse("1/0");
            fail("dividing two literals by zero fails while folding");
        } catch (DivideByZeroException expected) {
        }
    }
}
