/*
 * Runs expressions through Evaluator.evaluate and checks both the precedence and sign rules and
 * the result text.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EvaluatorTest {
    private final Evaluator evaluator = new Evaluator(null);

    @Test
    public void multiplyAndDivideComeBeforeAddAndSubtract() {
        assertEquals("18.5", evaluator.evaluate("12.5 + 3 * 2 "));
        // 10 - 6/2 - 3*2 = 10 - 3 - 6 = 1.
        assertEquals("1", evaluator.evaluate("10 - 6 / 2 - 3 * 2 "));
        assertEquals("500", evaluator.evaluate("100*5"));
    }

    @Test
    public void minusWhereANumberIsExpectedIsItsSign() {
        assertEquals("-0.5", evaluator.evaluate("-4 / 8 "));
        assertEquals("-33.5", evaluator.evaluate("12.5 * -3 + 4 "));
        // The second minus is the sign of 3, so this is 5 - (-3) = 8.
        assertEquals("8", evaluator.evaluate("5 - - 3"));
        // -1 / 0 is negative infinity, which evaluate returns as "-∞".
        assertEquals("-∞", evaluator.evaluate("-1 / 0 "));
    }

    @Test
    public void incompleteOrUnknownExpressionThrows() {
        // "1 2 " leaves "2" unread. "%" and "Error.." fail where a number is expected, and ". "
        // reaches parseDouble, which throws.
        for (String expression : new String[]{"", "5 + ", "5 * ", "1 2 ", "50 * 20 % ", "Error.. ", ". "})
            assertThrows(expression, RuntimeException.class, () -> evaluator.evaluate(expression));
    }
}
