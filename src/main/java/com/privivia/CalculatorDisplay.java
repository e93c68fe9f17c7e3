/*
 * Lets a Calculator drive any screen, including the display in CalculatorTest that discards every
 * call.
 */
package com.privivia;

/**
 * The screen a Calculator writes to: the expression in the primary line, scrolled to one end, and
 * the live result in the secondary line.
 */
interface CalculatorDisplay {
    void showPrimaryLeft(String text);

    void showPrimaryRight(String text);

    void setSecondaryText(String text);
}
