/*
 * Holds the expression as string tokens, with positions counted back from the end: position 0 is
 * the last token, and positions past the start read as "". The checks classify a token mostly by
 * its first character, and join and setFromString convert the list to and from space-separated
 * text.
 */
package com.privivia;

import java.util.ArrayList;
import java.util.Arrays;

public class TokenList extends ArrayList<String> {
    private String tokenAt(int position) {
        if (size() <= position)
            return "";
        else
            return get(size() - position - 1);
    }

    /**
     * Shortens the last token in place and keeps it even when it becomes empty.
     */
    void removeLastChar() {
        if (lastToken().length() > 0)
            set(size() - 1, lastToken().substring(0, lastToken().length() - 1));
    }

    void appendCharToLast(char c) {
        if (size() == 0)
            add(String.valueOf(c));
        else
            set(size() - 1, lastToken() + c);
    }

    /**
     * Splitting on single spaces reverses join: "2 + 3 " gives 2, + and 3. Empty text leaves the
     * list empty instead of holding one empty token.
     */
    public void setFromString(String string) {
        while (size() > 0)
            removeLastToken();
        if (string.length() > 0)
            addAll(Arrays.asList(string.split(" ")));
    }

    boolean isOperandAt(int position) {
        String t = tokenAt(position);
        if (t == null || t.length() <= 0) return false;
        char i = t.charAt(0);
        return (isNumberAt(position) || i == 'π' || i == 'e' || i == ')' || i == '!');
    }

    String lastToken() {
        return tokenAt(0);
    }

    boolean isOperatorAt(int position) {
        String t = tokenAt(position);
        if (t == null || t.length() != 1) return false;
        char i = t.charAt(0);
        return (i == '/' || i == '*' || i == '-' || i == '+' || i == '^');
    }

    char lastChar() {
        String t = lastToken();
        if (t.length() > 0)
            return t.charAt(t.length() - 1);
        else
            return ' ';
    }

    /**
     * A "-" token is a number only as a sign, meaning the position before it is a prefix, and only
     * when bare or followed by a digit: "-" after "*" counts, "-(" does not.
     */
    boolean isNumberAt(int position) {
        String t = tokenAt(position);
        if (t == null || t.length() <= 0) return false;
        char i = t.charAt(0);
        if (i == '-')
            return (isPrefixAt(position + 1) && (t.length() == 1 || Character.isDigit(t.charAt(1))));
        else
            return Character.isDigit(i);
    }

    public String join() {
        String out = "";
        for (String s : this)
            out = out.concat(s + " ");
        return out;
    }

    boolean isPrefixAt(int position) {
        String t = tokenAt(position);
        // an empty position counts as a prefix position
        if (t == null || t.length() <= 0) return t.equals("");
        char i = t.charAt(0);
        // A signed token is judged by its second character, so "-(" counts as a prefix like "(".
        if (t.length() > 1 && i == '-')
            i = t.charAt(1);
        return (i == '√' || i == 's' || i == 'c' || i == 't' || i == 'n' || i == 'l' || i == '(') || (i == '/' || i == '*' || i == '-' || i == '+' || i == '^') || (t.equals(""));
    }

    void removeLastToken() {
        if (size() > 0)
            remove(size() - 1);
    }
}
