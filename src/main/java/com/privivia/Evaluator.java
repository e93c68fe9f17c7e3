/*
 * Parses and computes in a single pass by recursive descent. evaluate resets the shared text and
 * position. sum then reads products joined by + and -, and product reads signed numbers joined by
 * * and /. Every level moves the same position forward through accept and skipSpaces. Each level
 * loops, so operators of equal rank group left to right. Anything sum leaves unread is trailing
 * text, which evaluate rejects.
 */
package com.privivia;

import java.math.BigDecimal;

/**
 * Works out an expression of numbers and + - * /, with * and / before + and -. Spaces are
 * optional, and a "-" where a number is expected is its sign, so "12.5 * -3 + 4 " and "100*5" both
 * read. An incomplete or unknown expression throws.
 */
class Evaluator {
    private String lastResult = "";
    private String text;
    private int position;

    Evaluator(CalculatorDisplay display) {
    }

    /**
     * A whole result has no ".0", so it reads back as the next token. Division by zero gives "∞"
     * (or "-∞"), and 0 / 0 gives "NaN".
     */
    String evaluate(String expression) {
        text = expression;
        position = 0;
        // sum stops at the first character it cannot use; for "1 2 " that is the "2", so the check
        // below throws "Unexpected 2".
        double value = sum();
        if (position < text.length())
            throw new IllegalArgumentException("Unexpected " + text.charAt(position));
        if (Double.isNaN(value))
            return "NaN";
        if (Double.isInfinite(value))
            return value > 0 ? "∞" : "-∞";
        // BigDecimal.valueOf keeps 18.5 as "18.5", and 500.0 strips to 5E+2. toPlainString turns
        // that back into "500" instead of exponent form.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    void storeResult(String result) {
        lastResult = result;
    }

    private double sum() {
        double value = product();
        while (true) {
            // The running total is updated before the next term is read, so 10 - 3 - 6 is (10 - 3)
            // - 6 = 1.
            if (accept('+'))
                value += product();
            else if (accept('-'))
                value -= product();
            else
                return value;
        }
    }

    private double product() {
        double value = signedNumber();
        while (true) {
            if (accept('*'))
                value *= signedNumber();
            else if (accept('/'))
                value /= signedNumber();
            else
                return value;
        }
    }

    private double signedNumber() {
        // Recursion allows several signs, so "- - 3" reads as 3.
        if (accept('-'))
            return -signedNumber();
        skipSpaces();
        int start = position;
        // Digits and points are taken as one run, so "1.2.3" or a lone "." reaches
        // Double.parseDouble, which throws NumberFormatException.
        while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'))
            position++;
        if (start == position)
            throw new IllegalArgumentException("Number expected at " + start);
        return Double.parseDouble(text.substring(start, position));
    }

    /**
     * Spaces are skipped before every token test, and the position moves only on a match.
     */
    private boolean accept(char c) {
        skipSpaces();
        if (position < text.length() && text.charAt(position) == c) {
            position++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (position < text.length() && text.charAt(position) == ' ')
            position++;
    }
}
