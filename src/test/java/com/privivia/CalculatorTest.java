/*
 * Drives a Calculator through its input methods and reads back the expression, which holds tokens
 * each followed by one space.
 */
package com.privivia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Calculator's input rules, read back as the token text it hands to the evaluator. */
public class CalculatorTest {
    /**
     * Every display call is discarded, so the tests check only the expression text.
     */
    private final Calculator calculator = new Calculator(new CalculatorDisplay() {
        public void showPrimaryLeft(String text) {
        }

        public void showPrimaryRight(String text) {
        }

        public void setSecondaryText(String text) {
        }
    });

    @Test
    public void pointGetsLeadingZeroAndComesOnceANumber() {
        // A point with nothing before it becomes "0.". A second point in the same number adds
        // nothing, so "0.5" stays "0.5 ".
        calculator.inputDecimal();
        assertEquals("0. ", calculator.getExpression());
        calculator.inputDigit('5');
        calculator.inputDecimal();
        assertEquals("0.5 ", calculator.getExpression());
    }

    @Test
    public void operatorReplacesTrailingOperatorButMinusIsASign() {
        calculator.setExpression("3 +");
        // An operator after a trailing operator replaces it, so "3 +" with * becomes "3 * ". A
        // minus there instead starts a signed number.
        calculator.inputOperator('*');
        assertEquals("3 * ", calculator.getExpression());
        calculator.inputOperator('-');
        calculator.inputDigit('5');
        assertEquals("3 * -5 ", calculator.getExpression());
        calculator.setExpression("3 * -");
        // With a sign already in place, a further minus replaces both the operator and the sign,
        // giving "3 - ".
        calculator.inputOperator('-');
        assertEquals("3 - ", calculator.getExpression());
    }

    @Test
    public void deleteLastTakesACharacterOfANumberOrAWholeToken() {
        calculator.setExpression("12 + -5");
        // The first delete takes the 5 and leaves its sign as a token of its own. The next two
        // deletes remove "-" and then "+".
        calculator.deleteLast();
        assertEquals("12 + - ", calculator.getExpression());
        calculator.deleteLast();
        calculator.deleteLast();
        assertEquals("12 ", calculator.getExpression());
    }
}
