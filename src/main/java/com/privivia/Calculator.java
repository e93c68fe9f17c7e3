/*
 * Turns key presses into edits of a TokenList holding the expression, applying input rules such as
 * an implicit '*' before a new operand and a 0 before a leading decimal point. Each input method
 * edits the list, then calls refreshDisplay, which shows the joined text and a live result from
 * the Evaluator. evaluate makes a result the new starting point.
 */
package com.privivia;

/**
 * Builds the expression as a TokenList from key input, and after every change pushes the text and
 * a live result to a display.
 */
class Calculator {
    private TokenList tokens;
    private CalculatorDisplay display;
    private Evaluator evaluator;

    Calculator(CalculatorDisplay display) {
        tokens = new TokenList();
        this.display = display;
        evaluator = new Evaluator(display);
        refreshDisplay();
    }

    /**
     * Runs after every edit. Any exception from evaluating the current text blanks the secondary
     * line instead of reaching the caller.
     */
    private void refreshDisplay() {
        this.display.showPrimaryRight(getExpression());
        try {
            String result = evaluator.evaluate(getExpression());
            evaluator.storeResult(result);
            this.display.setSecondaryText(result);
        } catch (Exception e) {
            this.display.setSecondaryText("");
        }
    }

    void inputDecimal() {
        // With an empty list or after an operator, a 0 is entered first, so "." gives "0." and "2
        // +" then "." gives "2 + 0.".
        if (!Character.isDigit(tokens.lastChar()))
            inputDigit('0');
        if (!tokens.lastToken().contains("."))
            tokens.appendCharToLast('.');
        refreshDisplay();
    }

    void setExpression(String expression) {
        tokens.setFromString(expression);
        refreshDisplay();
    }

    void inputDigit(char number) {
        // A digit extends a number token. After a closing bracket, constant or factorial it starts
        // a new token behind an implicit '*', so "( 2 )" then 3 becomes "( 2 ) * 3".
        if (tokens.isNumberAt(0))
            tokens.appendCharToLast(number);
        else {
            if (tokens.isOperandAt(0))
                tokens.add("*");
            tokens.add(String.valueOf(number));
        }
        refreshDisplay();
    }

    void deleteLast() {
        // Multi-character numbers and signed tokens such as "-(" lose one character. Any other
        // token, such as an operator, a function or a single digit, is removed whole.
        if (tokens.lastToken().length() > 1 && (tokens.isNumberAt(0) || tokens.lastToken().charAt(0) == '-'))
            tokens.removeLastChar();
        else
            tokens.removeLastToken();
        refreshDisplay();
    }

    void inputConstant(char constant) {
        // A dangling point is dropped first, so "2." then e gives "2 * e".
        if (tokens.lastToken().endsWith("."))
            tokens.removeLastChar();
        // A lone sign token takes the constant into itself, giving "-e".
        if (tokens.isNumberAt(0) && tokens.lastChar() == '-')
            tokens.appendCharToLast(constant);
        else {
            if (tokens.isOperandAt(0))
                tokens.add("*");
            tokens.add(String.valueOf(constant));
        }
        refreshDisplay();
    }

    /**
     * The result becomes the only token, so further input continues from it. An Error, Infinity or
     * NaN result leaves the list empty. Voice.cachedInput is updated only on success.
     */
    void evaluate() {
        String result = "";
        try {
            result = evaluator.evaluate(getExpression());
            evaluator.storeResult(result);
            Voice.cachedInput = result;
        } catch (Exception e) {
            result = "Error";
        }
        display.showPrimaryLeft(result);
        display.setSecondaryText("");
        tokens = new TokenList();
        if (!result.equals("Error") && !result.contains("∞") && !result.contains("Infinity") && !result.contains("NaN"))
            tokens.add(result);
    }

    void inputPostfix(char postfix) {
        if (tokens.lastToken().endsWith("."))
            tokens.removeLastChar();
        // A postfix is added only after an operand. Otherwise the key only drops a dangling point.
        if (tokens.isOperandAt(0))
            tokens.add(String.valueOf(postfix));
        refreshDisplay();
    }

    String getExpression() {
        // Each token is followed by a space, including the last.
        return tokens.join();
    }

    void inputOperator(char operator) {
        if (tokens.lastToken().endsWith("."))
            tokens.removeLastChar();
        // Any operator other than '-' replaces the operators at the end, so "2 +" then '*' gives
        // "2 *". A '-' after an operator is kept as a sign ("2 * -"), unless that operator itself
        // follows a prefix, as in "( -".
        if (operator != '-' || tokens.isOperatorAt(0) && tokens.isPrefixAt(1)) {
            while (tokens.isOperatorAt(0))
                tokens.removeLastToken();
        }
        // Only '-' may start the expression or follow a bracket, function or operator. Other
        // operators are dropped there.
        if (operator == '-' || !tokens.isPrefixAt(0))
            tokens.add(String.valueOf(operator));
        refreshDisplay();
    }

    void openBracket() {
        if (tokens.lastToken().endsWith("."))
            tokens.removeLastChar();
        // A lone sign takes the bracket into its token, making "-(".
        if (tokens.lastToken().equals("-") && tokens.isNumberAt(0))
            tokens.appendCharToLast('(');
        else {
            if (tokens.isOperandAt(0))
                tokens.add("*");
            tokens.add("(");
        }
        refreshDisplay();
    }

    void inputBinaryOperator(char bOperator) {
        if (tokens.lastToken().endsWith("."))
            tokens.removeLastChar();
        // A last token that is one of these operator characters gets the new character appended.
        // After "-" the token has two characters, so the later equality checks no longer match.
        if (tokens.lastToken().equals("-")) {
            tokens.appendCharToLast(bOperator);
        }
        if (tokens.lastToken().equals("+")) {
            tokens.appendCharToLast(bOperator);
        }
        if (tokens.lastToken().equals("*")) {
            tokens.appendCharToLast(bOperator);
        }
        if (tokens.lastToken().equals("/")) {
            tokens.appendCharToLast(bOperator);
        }
        if (tokens.lastToken().equals("%")) {
            tokens.appendCharToLast(bOperator);
        }
        // After an operand the operator becomes its own token. In any other position nothing more
        // is added.
        if (tokens.isOperandAt(0))
            tokens.add(String.valueOf(bOperator));
        refreshDisplay();
    }

    void closeBracket() {
        // Added unconditionally. Whether a bracket is open is tracked by the screen that calls
        // this.
        tokens.add(")");
        refreshDisplay();
    }
}
