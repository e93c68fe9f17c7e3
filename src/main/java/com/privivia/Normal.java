/*
 * Runs the calculator screen. It finds the display views, binds digit, clear and operator keys to
 * a Calculator, and acts as that Calculator's display by turning its space-separated token text
 * into symbols for two text views. Keys are dispatched by their visible label. Pressing "=" on a
 * plain "a op b%" expression computes the percent here with applyPercent and writes the number
 * straight to the secondary line. Any other expression goes to Calculator.evaluate. The text is
 * saved and restored across recreation under "text", and an interstitial ad is shown as soon as it
 * loads.
 */
package com.privivia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.privivia.voice_calculator.R;

import java.util.EnumSet;

/**
 * Calculator screen: wires the keypad to a Calculator, shows the expression on two text
 * views, and shows an interstitial ad as soon as one loads.
 */
public class Normal extends AppCompatActivity implements CalculatorDisplay {

    private Calculator calculator;
    private TextView primaryDisplay;
    private TextView secondaryDisplay;
    private ScrollView displayScroll;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Label of the last operator key pressed, read inside the shared click listener.
     */
    String pressedKey;
    /**
     * 0 when the next "()" press opens a bracket, 1 when it closes one. Only one bracket level is
     * tracked.
     */
    int bracketState = 0;
    private int percentFlag = 0;
    /**
     * Operands of the last percent calculation, parsed from the expression text.
     */
    private double firstOperand;
    private double secondOperand;

    private InterstitialAd interstitialAd;


    /**
     * Counts needle outside double-quoted spans. Hits inside a quote are held in countTemp and
     * dropped when the quote closes, but are added when the text ends inside an unclosed quote. So
     * a*b gives 1, the same with the star between two quotes gives 0, and a star after an unclosed
     * quote still counts.
     */
    public static int countCharOutsideQuotes(char needle, String haystack) {
        boolean literal = false;
        int count = 0, countTemp = 0;

        for (int i = 0; i < haystack.length(); i++) {
            char currentChar = haystack.charAt(i);
            // The last character, unless it is a quote, flushes the held count and is itself
            // counted if it matches, whether or not a quote is open.
            if (i == haystack.length() - 1 && currentChar != '"') {
                count += countTemp;
                if (currentChar == needle) count++;
            } else if (currentChar == needle && !literal) count++;
            else if (currentChar == needle) countTemp++;
            else if (currentChar == '"') {
                if (literal) {
                    literal = false;
                    countTemp = 0;
                } else literal = true;
            }
        }
        return count;
    }

    /**
     * Replacements run before spaces are removed because the function names are keyed on the space
     * that join puts after each token. "2 * s 3 " becomes "2×sin(3" and "1 - n 5 " becomes
     * "1−ln(5". Infinity signs and NaN are renamed for display.
     */
    private String toDisplayText(String nativeText) {
        return nativeText.replace("/", "\u00F7")
                .replace("*", "\u00D7")
                .replace("-", "\u2212")
                .replace("n ", "ln(")
                .replace("l ", "log(")
                .replace("\u221A ", "\u221A(")
                .replace("s ", "sin(")
                .replace("c ", "cos(")
                .replace("t ", "tan(")
                .replace(" ", "")
                .replace("\u221E", "Infinity")
                .replace("NaN", "Undefined");
    }

    /**
     * secondOperand is a percent: '*' takes that percent of firstOperand, '+' and '-' add it to or
     * take it from firstOperand, and '/' divides by it and skips the final division by 100. With
     * '/', 7 and 4 give 700/4 = 175.0. With '*', 50 and 20 give 1000 / 100 = 10.0. A zero
     * secondOperand with '/' gives Infinity, and any other operator returns 0.
     */
    public double applyPercent(double firstOperand, double secondOperand, char operator) {

        double result = 0;

        if (operator == '/') {
            result = (firstOperand * 100) / secondOperand;
            return result;
        } else if (operator == '*') {
            result = (firstOperand * secondOperand);
            result = result / 100;
        } else if (operator == '+') {
            result = (firstOperand * secondOperand);
            result = firstOperand + result / 100;
        } else if (operator == '-') {
            result = (firstOperand * secondOperand);
            result = firstOperand - result / 100;
        }

        return result;

    }

    public void showPrimaryLeft(String text) {
        primaryDisplay.setText(toDisplayText(text));
        // The scroll waits for the next layout pass, when the new text's width is known. The
        // listener removes itself, so it fires once per call. Results go to the left end so their
        // first digits are in view.
        displayScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        displayScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        displayScroll.fullScroll(View.FOCUS_LEFT);
                    }
                });
    }

    /**
     * Same as showPrimaryLeft, but it scrolls to the right end so the end of the expression stays in
     * view.
     */
    public void showPrimaryRight(String text) {

        primaryDisplay.setText(toDisplayText(text));
        displayScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //noinspection deprecation
                        displayScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        displayScroll.fullScroll(View.FOCUS_RIGHT);

                    }
                });
    }

    public void setSecondaryText(String text) {
        // Live results pass through the same symbol mapping as the expression.
        secondaryDisplay.setText(toDisplayText(text));
    }

    public void setExpression(String expression) {
        // Rebuilds the token list from text and redraws both lines.
        calculator.setExpression(expression);
    }

    public String getExpression() {
        return calculator.getExpression();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal);
        // Both names refer to the app's default preferences. sharedPref serves the launch count
        // and prefs the bracket state.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        primaryDisplay = findViewById(R.id.display_primary);
        secondaryDisplay = findViewById(R.id.display_secondary);
        displayScroll = findViewById(R.id.display_hsv);
        TextView buttonClear;
        TextView buttonClearAll;
        buttonClear = findViewById(R.id.buttonC);
        buttonClearAll = findViewById(R.id.buttonAC);
        TextView[] buttons = {
                findViewById(R.id.button_0),
                findViewById(R.id.button_1),
                findViewById(R.id.button_2),
                findViewById(R.id.button_3),
                findViewById(R.id.button_4),
                findViewById(R.id.button_5),
                findViewById(R.id.button_6),
                findViewById(R.id.button_7),
                findViewById(R.id.button_8),
                findViewById(R.id.button_9),
        };
        for (TextView button : buttons) {
            // Each digit key sends the first character of its own label, so the layout text must
            // be the digit.
            final String buttonText = (String) button.getText();
            button.setOnClickListener(v -> calculator.inputDigit(buttonText.charAt(0)));
        }

        // Clear-all empties the expression and resets the bracket toggle so the next "()" opens.
        buttonClearAll.setOnClickListener(v -> {
            calculator.setExpression("");
            bracketState = 0;
        });
        // Clear removes one character or token. If the toggle was waiting to close a bracket it is
        // reset to open, whatever was deleted, so deleting a digit typed after "(" also resets it.
        buttonClear.setOnClickListener(v -> {
            calculator.deleteLast();
            if (bracketState == 1)
                bracketState = 0;
        });
        new BaseInputConnection(primaryDisplay, true);


        TextView[] buttonsOperate = {
                findViewById(R.id.button_add),
                findViewById(R.id.button_subtract),
                findViewById(R.id.button_multiply),
                findViewById(R.id.button_divide),
                findViewById(R.id.button_decimal),
                findViewById(R.id.button_equals)
        };


        // Each key gets its own listener that reads the pressed label and maps it to a Calculator
        // call. Display symbols such as × and ÷ are translated to the internal '*' and '/' here.
        for (TextView buttonClick : buttonsOperate) {
            buttonClick.setOnClickListener(new View.OnClickListener() {

                private String leftText;

                @Override
                public void onClick(View view) {

                    TextView button = (TextView) view;
                    pressedKey = (String) button.getText();

                    // Labels are compared in order and the first match wins. The basic operators
                    // go to inputBinaryOperator, which adds the operator as its own token only
                    // after an operand.
                    if (pressedKey.equals("+"))
                        calculator.inputBinaryOperator('+');
                    else if (pressedKey.equals("-"))
                        calculator.inputBinaryOperator('-');
                    else if (pressedKey.equals("\u00D7"))

                        calculator.inputBinaryOperator('*');

                    else if (pressedKey.equals("\u00F7"))
                        calculator.inputBinaryOperator('/');
                    else if (pressedKey.equals("%"))
                        calculator.inputBinaryOperator('%');
                    else if (pressedKey.equals("!"))
                        calculator.inputPostfix('!');
                    else if (pressedKey.equals("I"))
                        calculator.inputConstant('I');
                    else if (pressedKey.equals("e"))
                        calculator.inputConstant('e');
                    else if (pressedKey.equals("^"))
                        calculator.inputOperator('^');
                    else if (pressedKey.equals("()")) {
                        // The "()" key alternates: one press opens, the next closes. The state is
                        // written under "BRACKET" each time, with apply (asynchronous) here and
                        // commit (synchronous) in the close branch.
                        if (bracketState == 0) {
                            calculator.openBracket();
                            bracketState = 1;

                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("BRACKET", bracketState);
                            prefsEditor.apply();
                        } else {
                            calculator.closeBracket();
                            bracketState = 0;
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("BRACKET", bracketState);
                            prefsEditor.commit();
                        }
                    } else if (pressedKey.equals("A"))
                        calculator.inputBinaryOperator('A');
                    else if (pressedKey.equals("÷"))
                        calculator.inputOperator('/');
                    else if (pressedKey.equals("×"))
                        calculator.inputOperator('*');
                    else if (pressedKey.equals("%")) {
                        calculator.inputOperator('%');
                        percentFlag = 1;
                        if (percentFlag == 1 && primaryDisplay.length() != 0) {
                            String s = getExpression().replace(" ", "");

                            if (s.contains("*")) {
                                if (countCharOutsideQuotes('*', s) == 1) {
                                    leftText = s.substring(0, s.indexOf('*'));
                                    String rightText = s.substring(s.indexOf("*") + 1, s.indexOf("%"));
                                    firstOperand = Double.parseDouble(leftText);
                                    secondOperand = Double.parseDouble(rightText);

                                    secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '*')));
                                }
                            } else if (s.contains("+")) {
                                if (countCharOutsideQuotes('+', s) == 1) {
                                    leftText = s.substring(0, s.indexOf('+'));
                                    String rightText = s.substring(s.indexOf("+") + 1, s.indexOf("%"));
                                    firstOperand = Double.parseDouble(leftText);
                                    secondOperand = Double.parseDouble(rightText);
                                    secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '+')));
                                }
                            } else if (s.contains("-")) {
                                if (countCharOutsideQuotes('-', s) == 1) {

                                    leftText = s.substring(0, s.indexOf('-'));
                                    String rightText = s.substring(s.indexOf("-") + 1, s.indexOf("%"));
                                    firstOperand = Double.parseDouble(leftText);
                                    secondOperand = Double.parseDouble(rightText);

                                    secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '-')));
                                }
                            } else if (s.contains("/")) {
                                if (countCharOutsideQuotes('/', s) == 1) {
                                    leftText = s.substring(0, s.indexOf('/'));
                                    String rightText = s.substring(s.indexOf("/") + 1, s.indexOf("%"));
                                    firstOperand = Double.parseDouble(leftText);
                                    secondOperand = Double.parseDouble(rightText);

                                    secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '/')));
                                }
                            } else {
                                secondaryDisplay.setText("Error");

                            }
                        }
                    } else if (pressedKey.equals("−"))
                        calculator.inputOperator('-');
                    else if (pressedKey.equals("+"))
                        calculator.inputOperator('+');
                    else if (pressedKey.equals("."))
                        calculator.inputDecimal();
                    else if (pressedKey.equals("=") && !getExpression().equals("")) {

                        String s = getExpression().replace(" ", "");
                        Log.e("prim ", s);

                        // A percent expression with a single * + - or / is split at that operator
                        // into two operands, ending at "%", and is computed by applyPercent
                        // instead of the evaluator. For example, "50*20%" gives 50 and 20. The
                        // text is the expression without spaces, as the checks need its plain
                        // operators. Any other percent text goes to the evaluator.
                        if (s.contains("%") && !s.matches("-?\\d+(\\.\\d+)?[-+*/]-?\\d+(\\.\\d+)?%"))
                            calculator.evaluate();
                        else if (s.contains("%") && s.contains("*") && primaryDisplay.length() != 0) {
                            // Operators are tried in the order *, +, -, /. So "-5*20%" lands here
                            // with -5 and 20 and gives -1.0, and the count check requires a single
                            // '*' outside quotes.
                            if (countCharOutsideQuotes('*', s) == 1) {
                                leftText = s.substring(0, s.indexOf('*'));
                                String rightText = s.substring(s.indexOf("*") + 1, s.indexOf("%"));
                                firstOperand = Double.parseDouble(leftText);
                                secondOperand = Double.parseDouble(rightText);

                                // The percent result skips toDisplayText and leaves the token list
                                // as typed, so the next edit redraws the secondary line from the
                                // evaluator.
                                secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '*')));
                            }
                        } else if (s.contains("%") && s.contains("+") && primaryDisplay.length() != 0) {

                            // For "50+20%" this gives 50 + 1000 / 100 = 60.0, and for "-5+20%" it
                            // gives -6.0.
                            if (countCharOutsideQuotes('+', s) == 1) {
                                leftText = s.substring(0, s.indexOf('+'));
                                String rightText = s.substring(s.indexOf("+") + 1, s.indexOf("%"));
                                firstOperand = Double.parseDouble(leftText);
                                secondOperand = Double.parseDouble(rightText);
                                secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '+')));
                            }
                        } else if (s.contains("%") && s.contains("-") && primaryDisplay.length() != 0) {

                            // The search starts at 1, so a leading sign is not taken for the operator.
                            leftText = s.substring(0, s.indexOf('-', 1));
                            // For "50-20%" the operands are 50 and 20, giving 40.0. For "-50-20%"
                            // they are -50 and 20, giving -40.0.
                            String rightText = s.substring(s.indexOf("-", 1) + 1, s.indexOf("%"));
                            firstOperand = Double.parseDouble(leftText);
                            secondOperand = Double.parseDouble(rightText);

                            secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '-')));
                        } else if (s.contains("%") && s.contains("/") && primaryDisplay.length() != 0) {
                            // Reached only when no '*', '+' or '-' appears, so neither operand
                            // here carries a sign.
                            if (countCharOutsideQuotes('/', s) == 1) {
                                leftText = s.substring(0, s.indexOf('/'));
                                String rightText = s.substring(s.indexOf("/") + 1, s.indexOf("%"));
                                firstOperand = Double.parseDouble(leftText);
                                secondOperand = Double.parseDouble(rightText);

                                secondaryDisplay.setText(String.valueOf(applyPercent(firstOperand, secondOperand, '/')));
                            }
                        } else {
                            // Text without a percent sign goes to the regular evaluator.
                            calculator.evaluate();

                        }
                    } else
                        showPrimaryLeft("Error..");
                }
            });
        }

        // Built after the views are found, since its constructor draws the empty expression at
        // once. The key listeners above only reach it on later clicks.
        calculator = new Calculator(Normal.this);
        // A recreated screen restores the text saved by onSaveInstanceState.
        if (savedInstanceState != null)
            setExpression(savedInstanceState.getString("text"));

        // The count defaults to 5 when absent. Only an exact 0 is changed, to -1, and nothing here
        // counts launches up or down.
        int numLaunch = sharedPref.getInt("launch_count", 5);
        if (numLaunch == 0) {
            prefsEditor = sharedPref.edit();
            prefsEditor.putInt("launch_count", -1);
            prefsEditor.apply();
        }
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        // The listener shows the interstitial over the calculator as soon as loading finishes,
        // with video assets cached.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(new AbstractAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                        super.onAdLoaded(ad);
                    }
                })
                .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                .build());


    }


    @Override
    protected void onDestroy() {
        if (null != interstitialAd) {
            // Releases the ad before the screen goes away.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which has already applied the same saved text, so the tokens come
        // out the same.
        setExpression(savedInstanceState.getString("text"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-splitting the joined text gives back the same tokens because split drops the trailing
        // empty string left by join's final space. This redraws both lines, including the live
        // result.
        setExpression(getExpression());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // Saved as joined text, the form setExpression reads back.
        savedInstanceState.putString("text", getExpression());
    }


}
