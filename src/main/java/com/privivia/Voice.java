/*
 * Runs a calculator screen that takes input from digit and operator keys and from speech, with a
 * Calculator object holding the expression and this activity passed to it as its display. A mic
 * press starts an in-app recognizer and the platform recognition activity. The activity's first
 * phrase comes back to onActivityResult, where misheard words are mapped to digits, operators and
 * appended zeros, and text with leftover letters is rejected. Most mapped text goes to the
 * calculator as is, but a percent form is worked out here with applyPercent and the number is set
 * as the expression. The expression is kept across recreation under the "text" key, and an
 * interstitial ad is loaded and shown once ready.
 */
package com.privivia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.privivia.voice_calculator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Passed to the Calculator created in onCreate as its CalculatorDisplay. The key listeners, the
 * speech handler and the percent paths all share this instance's fields.
 */
public class Voice extends AppCompatActivity implements CalculatorDisplay {


    /**
     * Reassigned from prefs.edit() each time the bracket key saves its flag, so it holds no state
     * between presses.
     */
    SharedPreferences.Editor editor;

    private TextView primaryDisplay;
    private TextView secondaryDisplay;
    private ScrollView displayScroll;
    private Calculator calculator;
    /**
     * Holds the phrase list from the last recognition result; only its first entry is used.
     */
    ArrayList<String> speechResults;
    /**
     * Label of the last operator key pressed, read as a String from the key's text.
     */
    String pressedKey;
    /**
     * Request code for the recognition activity; onActivityResult parses a result only when its
     * code equals this value.
     */
    int speechRequestCode = 1;
    /**
     * One-level bracket flag: 0 when no bracket is open, 1 after the bracket key opened one. A
     * second press closes instead of nesting. Clear, clear-all and a mic press on an empty display
     * reset it to 0.
     */
    int bracketOpen = 0;
    /**
     * Scratch operands for the percent paths. Each path writes both just before calling
     * applyPercent, so no value carries over between calls.
     */
    private double leftOperand;
    private double rightOperand;
    /**
     * Each list holds words the recognizer may return in place of a digit, operator or multiplier.
     * Matching uses ArrayList.contains, so it is exact and case-sensitive. "Van" in tenWords
     * matches only with a capital V, and "thirty" matches while "Thirty" stays a word and later
     * fails the letter check.
     */
    private ArrayList<String> oneWords = new ArrayList<>(Arrays.asList("want", "won"));
    private ArrayList<String> twoWords = new ArrayList<>(Arrays.asList("to", "two", "too", "shoe", "shoes", "who"));
    private ArrayList<String> threeWords = new ArrayList<>(Arrays.asList("three", "tree", "free", "sri", "re"));
    private ArrayList<String> fourWords = new ArrayList<>(Arrays.asList("for", "four", "her", "far", "or"));
    private ArrayList<String> fiveWords = new ArrayList<>(Arrays.asList("pi", "fi", "spy", "sigh", "sai", "high", "five", "fight", "i", "sai"));
    private ArrayList<String> sixWords = new ArrayList<>(Arrays.asList("sex", "six", "fix", "fax", "sucks", "thicks"));
    private ArrayList<String> eightWords = new ArrayList<>(Arrays.asList("ate", "wait", "eight"));
    private ArrayList<String> tenWords = new ArrayList<>(Arrays.asList("n", "ten", "dan", "Van", "ben", "and", "pen", "can"));
    private ArrayList<String> thirtyWords = new ArrayList<>(Arrays.asList("Turkey", "thirty"));
    /**
     * Words here become two zeros joined to the number before them, so "5 hundred" ends as "500".
     * thousandWords below works the same way with three zeros.
     */
    private ArrayList<String> hundredWords = new ArrayList<>(Arrays.asList("hundred", "Android"));
    private ArrayList<String> thousandWords = new ArrayList<>(Arrays.asList("thousand", "Heusen"));
    /**
     * "x" appears here and in multiplyWords. The multiply check runs first in onActivityResult, so
     * a spoken "x" becomes a multiply sign, not a multiplier.
     */
    private ArrayList<String> lacWords = new ArrayList<>(Arrays.asList("lac", "lacs", "lex", "lakhs", "likes", "lake", "luck", "x", "lap", "lab", "lock"));
    /**
     * Both words become seven zeros joined to the number before them, so "2 crore" ends as
     * "20000000".
     */
    private ArrayList<String> millionWords = new ArrayList<>(Arrays.asList("million", "crore"));
    /**
     * Becomes nine zeros joined to the number before it: "3 billion" ends as "3000000000".
     */
    private ArrayList<String> billionWords = new ArrayList<>(Collections.singletonList("billion"));
    private ArrayList<String> plusWords = new ArrayList<>(Arrays.asList("plus", "place", "press", "ps2", "phase", "less", "bless", "pulse", "flush", "flash"));
    private ArrayList<String> minusWords = new ArrayList<>(Collections.singletonList("minus"));
    private ArrayList<String> multiplyWords = new ArrayList<>(Arrays.asList("into", "multiply", "multiplication", "multiplied", "x", "X", "times", "time", "*", "by", "byte", "buy"));
    private ArrayList<String> divideWords = new ArrayList<>(Arrays.asList("divided", "of", "/*", "wide", "divide", "device"));
    /**
     * Words here become '%', which sends a spoken "a op b percent" into the percent handling in
     * onActivityResult.
     */
    private ArrayList<String> percentWords = new ArrayList<>(Arrays.asList("%", "percent", "percentage", "version", "person"));


    private int percentActive = 0;
    SharedPreferences prefs;

    SpeechRecognizer speechRecognizer;
    RecognitionListener recognitionListener;
    Intent recognizerIntent;

    /**
     * Copies of the display texts, taken by the clear key and the speech handler before the
     * expression changes.
     */
    private CharSequence previousSecondary;
    private String previousPrimary;
    /**
     * Created and loaded in onCreate and destroyed in onDestroy; its load listener shows it as
     * soon as it is loaded.
     */
    private InterstitialAd interstitialAd;
    /**
     * Counts c in str, leaving out any occurrence that sits between a pair of double quotes; an
     * empty string gives 0. For '*' in the text "*"* (a quoted star and then a star), the result
     * is 1, because the quoted star is dropped when its closing quote resets x. Inside a quote
     * that is never closed, the pending count x is added at the last character, so "*5 with one
     * opening quote gives 1. The strings passed in this class hold no quotes, so here it is a
     * plain occurrence count.
     */
    public static int countCharOutsideQuotes(char c, String str) {
        int inQuotes = 0, count = 0, x = 0;
        for (int i = 0; i < str.length(); i++) {
            // The last character is handled here whether or not a quote is open. A closing quote
            // in that place falls through to the quote branches below instead, and its pending
            // count is dropped.
            if (i == (str.length() - 1) && str.charAt(i) != '"') {
                count += x;
                if (str.charAt(i) != c)
                    continue;
                else
                    count++;

            } else if (str.charAt(i) == c && inQuotes == 0)
                count++;
            else if (str.charAt(i) == c)
                x++;
            else if (str.charAt(i) == '"' && inQuotes != 0) {
                // Closing a quote discards the occurrences counted inside it.
                inQuotes = 0;
                x = 0;
            } else if (str.charAt(i) == '"')
                inQuotes = 1;
        }
        return count;
    }


    /**
     * Rewrites display text. A letter followed by a space becomes a function name with an opening
     * bracket, every remaining space is removed, and "∞" and "NaN" are replaced by words. The
     * letter rules must run before the space removal, since they match on the trailing space.
     * Example: "s 30 + 1" becomes "sin(30 + 1" and then "sin(30+1".
     */
    private String formatExpression(String exp) {
        return exp.replace("n ","ln(").replace("l ","log(")
                .replace("√ ","√(").replace("s ","sin(").replace("c ","cos(").replace("t ","tan(").replace(" ","").replace("∞","Infinity").replace("NaN","Undefined");
    }

    /**
     * right_val is a percent: '*' takes that percent of left_num, '+' and '-' add it to or take it
     * from left_num, and '/' divides by it. Examples: (200, 10, '*') gives 2000/100 = 20.0, (200,
     * 10, '+') gives 220.0, and (1, 4, '/') gives 100/4 = 25.0. A right_val of 0 with '/' gives
     * Infinity, and any other operator returns 0.
     */
    public double applyPercent (double left_num,double right_val, char operator)

    {
        double percent;
        if(operator == '/' ) {
             percent = (left_num * 100)/right_val;
            return percent;
        }
        if(operator == '*' ) {
            percent = left_num * right_val;
            return percent/100;
        }
        if(operator == '+' ) {
            percent = left_num * right_val;
            return left_num + percent/(100);
        }
        // (200, 10, '-') gives 200 - 2000/100 = 180.0, the mirror of the '+' example above.
        if(operator == '-' ) {
            percent = left_num * right_val;
            return left_num - percent/(100);
        }
        return 0;
    }
    /**
     * Sets the formatted text on the primary display and then scrolls the display to its left end.
     * The scroll waits for the next global layout pass, so it runs after the new text has been
     * measured; scrolling right away would use the old content size.
     */
    public void showPrimaryLeft(String str) {
        primaryDisplay.setText(formatExpression(str));

        displayScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each update scrolls once and
                // listeners do not pile up on the observer across updates.
                displayScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                displayScroll.fullScroll(View.FOCUS_LEFT);
            }
        });
    }
    /**
     * Works like showPrimaryLeft but scrolls to the right end, which keeps the end of a long text
     * in view.
     */
    public void showPrimaryRight(String str) {
        primaryDisplay.setText(formatExpression(str));

        displayScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                displayScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                displayScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Shows text on the secondary display after the same rewriting as the primary, with no
     * scrolling.
     */
    public void setSecondaryText(String str) {
        secondaryDisplay.setText(formatExpression(str));
    }
    /**
     * True when str has at least one ASCII letter anywhere, as in "5 + tree". onActivityResult
     * uses it to reject speech that still holds unmapped words. Symbols such as "√" or "∞" do not
     * count as letters here.
     */
    public boolean containsLetters(String str) {
        return str.matches(".*[a-zA-Z]+.*");
    }

    /**
     * Passes the expression to the calculator. onCreate, the speech handler and state restore use
     * this method to set the expression.
     */
    public void setExpression(String e) {
        calculator.setExpression(e);
    }
    /**
     * Reads the calculator's current expression. The '=' key treats an empty one as an error, and
     * onSaveInstanceState saves it under "text".
     */
    public String getExpression() {
        return calculator.getExpression();
    }

    static String cachedInput;

    /**
     * Handles the answer from the recognition activity started by the mic key. The first phrase is
     * rewritten word by word into digits and operators. When the primary display already has text,
     * the phrase is appended to the secondary display's text; otherwise it is used alone. In both
     * cases a percent form is computed with applyPercent and its number is set as the expression,
     * and other text goes to the calculator.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String result;
        // The in-app recognizer started with the activity is stopped and cancelled once an answer
        // has arrived. Any exception, including one from a recognizer that was never created, is
        // printed and ignored, so the answer is still processed.
        try {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a successful result for speechRequestCode is parsed. A cancel without data returns
        // quietly, and every other outcome, such as another request code, sets "Error" as the
        // expression.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            speechResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            result = speechResults.get(0);

            String prim_exp;
            // Words are split on single spaces. Each word is looked up in every list in turn while
            // result is rewritten in place.
            ArrayList<String> spokenWords = new ArrayList<>(Arrays.asList(result.split(" ")));

            // Map misheard words to digits, operators and multipliers
            for (int index = 0; index < spokenWords.size(); index++) {

                // String.replace rewrites every occurrence of the matched text anywhere in result,
                // not only the word at this index.
                if (oneWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "1");
                if (twoWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "2");

                if (threeWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "3");

                if (fourWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "4");


                if (fiveWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "5");

                if (sixWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "6");

                if (eightWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "8");

                if (tenWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "10");

                // Example: "three plus two" becomes "3 plus two" at index 0, "3 + two" at index 1
                // and "3 + 2" at index 2.
                if (plusWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "+");

                if (minusWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "-");

                // "x" is in both lacWords and multiplyWords. This check comes first, so "x"
                // becomes "*" here and the lac replace later finds nothing to change.
                if (multiplyWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "*");

                if (divideWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "/");

                // The multiplier becomes a space plus zeros, which leaves exactly two spaces after
                // the number. The regex then removes a run of two spaces between word characters,
                // joining the zeros on: "5 hundred" becomes "5  00" and then "500". A multiplier
                // at the start has no number before it, so " 00" keeps its single leading space.
                if (hundredWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), " 00")
                            .replaceAll("\\s*\\b {2}\\b\\s*", "");

                if (thousandWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), " 000")
                            .replaceAll("\\s*\\b {2}\\b\\s*", "");

                // Five zeros are appended, so "3 lakhs" becomes "300000".
                if (lacWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), " 00000")
                            .replaceAll("\\s*\\b {2}\\b\\s*", "");
                if (millionWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), " 0000000")
                            .replaceAll("\\s*\\b {2}\\b\\s*", "");
                if (billionWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), " 000000000")
                            .replaceAll("\\s*\\b {2}\\b\\s*", "");
                if (thirtyWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "30");

                if (percentWords.contains(spokenWords.get(index)))
                    result = result.replace(spokenWords.get(index), "%");
            }

            // "by" after a divide or multiply word only joins it to the number, as in "divided by".
            result = result.replace("/ *", "/").replace("* *", "*");

            // Any ASCII letter still present means a word matched no list. The user is told, and
            // the expression and displays are left as they were.
            if (containsLetters(result)){
                Toast.makeText(this, "Didn't get voice try again", Toast.LENGTH_SHORT).show();
                return;
            }
            // With text already on the primary display, the spoken part continues from what the
            // secondary display holds. If the secondary display is empty, the result is dropped.
            if (primaryDisplay.length() != 0) {
                if (primaryDisplay.length() == 0 || secondaryDisplay.length() == 0)
                    return;

                previousPrimary = primaryDisplay.getText().toString();
                previousSecondary = secondaryDisplay.getText().toString();

                // Example: the secondary display shows "200" and "times 10 percent" is spoken and
                // mapped to "* 10 %", which gives "200 * 10 %".
                String voice = previousSecondary + " " + result;
                calculator.setExpression(voice);
                previousPrimary = voice + " ";
                // Exactly one '%' in the joined text sends it to the percent path. Any other count
                // leaves the plain expression set just above.
                if (countCharOutsideQuotes('%', previousPrimary) != 1 || primaryDisplay.length() == 0)
                    calculator.setExpression(voice);
                else {
                    double percent;
                    // The primary display is read after the expression was set above. It must
                    // contain '%', or nothing more is done.
                    prim_exp = primaryDisplay.getText().toString();

                    if (!prim_exp.contains("%")) {
                        return;
                    }
                    // The operator is the first of '*', '+', '-' and '/' found in the display
                    // text, but the count of exactly one is taken on the spoken part only. Any
                    // other count ends the call with nothing more done.
                    if (prim_exp.contains("*")) {

                        if (countCharOutsideQuotes('*', result) == 1) {
                            prim_exp = prim_exp.replaceAll("\\s", "");
                            // The operand is the text before the first operator, and the percent
                            // is the text between the operator and '%'. Example: "200*10%" gives
                            // 200 and 10, which gives 20.0. If '%' comes before the operator,
                            // substring throws. Other non-numbers make Double.valueOf throw.
                            String p_num = prim_exp.substring(0, prim_exp.indexOf('*'));
                            String p_val = prim_exp.substring(prim_exp.indexOf("*") + 1, prim_exp.indexOf("%"));

                            if (p_num.length() == 0 || p_val.length() == 0) {
                                setExpression("Error...");
                                return;
                            }

                            leftOperand = Double.valueOf(p_num);
                            rightOperand = Double.valueOf(p_val);
                            percent = applyPercent( leftOperand, rightOperand, '*');
                            String str1 = String.valueOf(percent);

                            // The computed number becomes the calculator's expression. The primary
                            // display is then set to the joined text directly, bypassing
                            // formatExpression, so it keeps its spaces.
                            setExpression(str1);
                            primaryDisplay.setText(voice);

                        }else
                            return;
                    }
                    else if (prim_exp.contains("+")) {
                        // Example: "200 + 10 %" on the display gives 200 and 10, which gives
                        // 220.0.
                        if (countCharOutsideQuotes('+', result) == 1) {
                            prim_exp = prim_exp.replaceAll("\\s", "");
                            String p_num = prim_exp.substring(0, prim_exp.indexOf('+'));
                            String p_val = prim_exp.substring(prim_exp.indexOf("+") + 1, prim_exp.indexOf("%"));

                            if (p_num.length() == 0 || p_val.length() == 0) {
                                setExpression("Error...");
                                return;
                            }

                            leftOperand = Double.valueOf(p_num);
                            rightOperand = Double.valueOf(p_val);
                            percent = applyPercent( leftOperand, rightOperand, '+');
                            String str1 = String.valueOf(percent);

                            setExpression(str1);
                            primaryDisplay.setText(voice);
                        }else
                            return;
                    }
                    else if (prim_exp.contains("-")) {
                        // indexOf finds the first '-', so a left operand with a leading minus, as
                        // in "-5-10%", gives an empty p_num, and "Error..." is set.
                        if (countCharOutsideQuotes('-', result) == 1) {
                            prim_exp = prim_exp.replaceAll("\\s", "");
                            String p_num = prim_exp.substring(0, prim_exp.indexOf('-'));
                            String p_val = prim_exp.substring(prim_exp.indexOf("-") + 1, prim_exp.indexOf("%"));

                            if (p_num.length() == 0 || p_val.length() == 0) {
                                setExpression("Error...");
                                return;
                            }
                            leftOperand = Double.valueOf(p_num);
                            rightOperand = Double.valueOf(p_val);

                            percent = applyPercent( leftOperand, rightOperand, '-');
                            String str1 = String.valueOf(percent);

                            setExpression(str1);
                            primaryDisplay.setText(voice);
                        }else
                            return;
                    }else if (prim_exp.contains("/")) {
                        // Example: "1 / 4 %" gives 100/4 = 25.0, with the divisor taken as a
                        // percent.
                        if (countCharOutsideQuotes('/', result) == 1) {
                            prim_exp = prim_exp.replaceAll("\\s", "");
                            String p_num = prim_exp.substring(0, prim_exp.indexOf('/'));
                            String p_val = prim_exp.substring(prim_exp.indexOf("/") + 1, prim_exp.indexOf("%"));

                            if (p_num.length() == 0 || p_val.length() == 0) {
                                setExpression("Error...");
                                return;
                            }

                            leftOperand = Double.valueOf(p_num);
                            rightOperand = Double.valueOf(p_val);

                            percent = applyPercent( leftOperand, rightOperand, '/');
                            String str1 = String.valueOf(percent);

                            setExpression(str1);
                            primaryDisplay.setText(voice);
                        }
                        else
                            return;
                    }
                    else
                    {
                        // A '%' with none of the four operators in the display text sets "Error"
                        // on the calculator.
                        calculator.setExpression("Error");
                        return;
                    }
                }
            }
            else {
                // Unless it is one number, an operator, a number and '%', the mapped text goes
                // straight to the calculator, spaces included.
                if(!result.contains("%") || !result.replaceAll("\\s", "").matches("-?\\d+(\\.\\d+)?[-+*/]-?\\d+(\\.\\d+)?%")){
                        calculator.setExpression(result);
                        return;
                }
                double percent;
                // Since the regex passed, the text holds one operator between two numbers, and
                // either number may carry a leading minus. '*' is checked first, so "-200*10%"
                // reaches this branch and gives -20.0.
                if (result.contains("*")) {
                    if (countCharOutsideQuotes('*', result) == 1) {
                        // Whitespace is removed first because Double.valueOf rejects spaces
                        // inside the operands.
                        prim_exp = result.replaceAll("\\s", "");
                        String p_num = prim_exp.substring(0, prim_exp.indexOf('*'));
                        String p_val = prim_exp.substring(prim_exp.indexOf("*") + 1, prim_exp.indexOf("%"));

                        if (p_num.length() == 0 || p_val.length() == 0) {
                            setExpression("Error...");
                            return;
                        }

                        leftOperand = Double.valueOf(p_num);
                        Log.e("p_num", String.valueOf(leftOperand));
                        rightOperand = Double.valueOf(p_val);
                        Log.e("p_val", String.valueOf(rightOperand));

                        percent = applyPercent( leftOperand, rightOperand, '*');
                        String str1 = String.valueOf(percent);
                        Log.e("str1", str1);

                        setExpression(str1);
                        primaryDisplay.setText(result);

                    }else
                        return;
                }
                else if (result.contains("+")) {

                    if (countCharOutsideQuotes('+', result) == 1) {
                        prim_exp = result.replaceAll("\\s", "");
                        String p_num = prim_exp.substring(0, prim_exp.indexOf('+'));
                        String p_val = prim_exp.substring(prim_exp.indexOf("+") + 1, prim_exp.indexOf("%"));

                        if (p_num.length() == 0 || p_val.length() == 0) {
                            setExpression("Error...");
                            return;
                        }
                        leftOperand = Double.valueOf(p_num);
                        rightOperand = Double.valueOf(p_val);

                        percent = applyPercent( leftOperand, rightOperand, '+');
                        String str1 = String.valueOf(percent);

                        setExpression(str1);
                        primaryDisplay.setText(result);
                    }else
                        return;
                }
                else if (result.contains("-")) {
                    // The regex allows a minus on either operand, but a second '-' makes this
                    // count 2. So "-5-3%" and "5--3%" end here with nothing done.
                    if (countCharOutsideQuotes('-', result) == 1) {
                        prim_exp = result.replaceAll("\\s", "");
                        String p_num = prim_exp.substring(0, prim_exp.indexOf('-'));
                        String p_val = prim_exp.substring(prim_exp.indexOf("-") + 1, prim_exp.indexOf("%"));

                        if (p_num.length() == 0 || p_val.length() == 0) {
                            setExpression("Error...");
                            return;
                        }
                        leftOperand = Double.valueOf(p_num);
                        rightOperand = Double.valueOf(p_val);

                        percent = applyPercent( leftOperand, rightOperand, '-');
                        String str1 = String.valueOf(percent);

                        setExpression(str1);
                        primaryDisplay.setText(result);
                    }else
                        return;
                }else if (result.contains("/")) {
                    if (countCharOutsideQuotes('/', result) == 1) {
                        prim_exp = result.replaceAll("\\s", "");
                        String p_num = prim_exp.substring(0, prim_exp.indexOf('/'));
                        String p_val = prim_exp.substring(prim_exp.indexOf("/") + 1, prim_exp.indexOf("%"));

                        if (p_num.length() == 0 || p_val.length() == 0) {
                            setExpression("Error...");
                            return;
                        }
                        leftOperand = Double.valueOf(p_num);
                        rightOperand = Double.valueOf(p_val);

                        percent = applyPercent( leftOperand, rightOperand, '/');
                        String str1 = String.valueOf(percent);

                        setExpression(str1);
                    }
                    else
                        return;
                }
            }

        } else if (data == null && resultCode == RESULT_CANCELED)
            return;
        else
            setExpression("Error");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the screen: finds the displays and keys, attaches their listeners, creates the
     * recognition listener and the Calculator, restores a saved expression, updates the launch
     * counter and starts loading the ad. The key listeners read calculator only when clicked, so
     * creating it after they are attached still works.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        // Both calls return the same default preferences file: prefs keeps the bracket flag, and
        // defaultPrefs the launch counter.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        primaryDisplay = findViewById(R.id.display_primary);
        secondaryDisplay = findViewById(R.id.display_secondary);
        displayScroll = findViewById(R.id.display_hsv);

        ImageView buttonSpeak = findViewById(R.id.voice_mic);
        TextView buttonClear = findViewById(R.id.buttonC);
        TextView buttonClearAll = findViewById(R.id.buttonAC);
        TextView numbers[] = new TextView[]{
                findViewById(R.id.button_0),
                findViewById(R.id.button_1),
                findViewById(R.id.button_2),
                findViewById(R.id.button_3),
                findViewById(R.id.button_4),
                findViewById(R.id.button_5),
                findViewById(R.id.button_6),
                findViewById(R.id.button_7),
                findViewById(R.id.button_8),
                findViewById(R.id.button_9)
        };


        for (TextView button : numbers) {
            // Each digit key sends the first character of its own label, so the layout's text
            // decides the digit. The label is read once, at setup.
            String keyValue = (String) button.getText();
            button.setOnClickListener(
                    v -> calculator.inputDigit(keyValue.charAt(0))
            );
        }
        // Clearing all also resets the bracket flag, since an empty expression has no open
        // bracket.
        buttonClearAll.setOnClickListener(view -> {
            calculator.setExpression("");
            bracketOpen = 0;
        });
        // Any deletion marks the bracket as closed, whatever character was removed, so the next
        // bracket press opens rather than closes.
        buttonClear.setOnClickListener(view -> {
            calculator.deleteLast();
            if (bracketOpen == 1)
                bracketOpen = 0;

            // The display texts are stored as the previous pair only when both displays have text.
            if (primaryDisplay.length() != 0 && secondaryDisplay.length() != 0) {
                previousPrimary = primaryDisplay.getText().toString();
                previousSecondary = secondaryDisplay.getText().toString();
            }
        });
        new BaseInputConnection(primaryDisplay, true);

        // Seven keys, including decimal and equals, share the same dispatch. A new listener object
        // is made for each key, so each one has its own leftText.
        TextView operators[] = new TextView[]{
                findViewById(R.id.button_percent),
                findViewById(R.id.button_add),
                findViewById(R.id.button_subtract),
                findViewById(R.id.button_multiply),
                findViewById(R.id.button_divide),
                findViewById(R.id.button_decimal),
                findViewById(R.id.button_equals)
        };
        for (TextView button : operators)
            button.setOnClickListener(new View.OnClickListener() {
                private String leftText;

                @Override
                public void onClick(View view) {

                    // The key's label picks the action, and only the first matching branch runs.
                    // The × and ÷ labels map to '*' and '/'.
                    pressedKey = (String) ((TextView) view).getText();
                    if (pressedKey.equals("+"))
                        calculator.inputBinaryOperator('+');
                    else if (pressedKey.equals("-"))
                        calculator.inputBinaryOperator('-');
                    else if (pressedKey.equals("\u00d7"))
                        calculator.inputBinaryOperator('*');
                    else if (pressedKey.equals("\u00f7"))
                        calculator.inputBinaryOperator('/');
                    else if (pressedKey.equals("%"))
                        calculator.inputBinaryOperator('%');
                    else if(pressedKey.equals("!"))
                        calculator.inputPostfix('!');
                    else if (pressedKey.equals("I"))
                        calculator.inputConstant('I');
                    else if (pressedKey.equals("e"))
                        calculator.inputConstant('e');
                    else if (pressedKey.equals("^"))
                        calculator.inputOperator('^');
                    else if (pressedKey.equals("()")) {
                        // Pressing "()" alternates between opening and closing one bracket. The
                        // new flag is written to preferences under "BRACKET" with apply, which
                        // saves without blocking the click.
                        if (bracketOpen == 0) {
                            calculator.openBracket();
                            bracketOpen = 1;
                            editor = prefs.edit();
                            editor.putInt("BRACKET",bracketOpen);
                            editor.apply();
                        }
                        else {
                            calculator.closeBracket();
                            bracketOpen = 0;
                            editor = prefs.edit();
                            editor.putInt("BRACKET",bracketOpen);
                            editor.apply();
                        }
                    } else if (pressedKey.equals("A"))
                        calculator.inputBinaryOperator('A');
                    else if (pressedKey.equals("\u00f7"))
                        calculator.inputOperator('/');
                    else if (pressedKey.equals("\u00d7"))
                        calculator.inputOperator('*');

                    else if (pressedKey.equals("%")) {
                        calculator.inputOperator('%');
                        percentActive = 1;

                        if (percentActive != 1 || primaryDisplay.length() == 0) {
                            return;
                        }
                        String prim_exp = primaryDisplay.getText().toString();

                        if (prim_exp.contains("*")) {

                            if (countCharOutsideQuotes('*', prim_exp) == 1) {

                                String p_num = prim_exp.substring(0, prim_exp.indexOf('*'));
                                String p_val = prim_exp.substring(prim_exp.indexOf("*") + 1, prim_exp.indexOf("%"));

                                leftOperand = Double.valueOf(p_num);
                                rightOperand = Double.valueOf(p_val);

                                double percent = applyPercent( leftOperand, rightOperand, '*');
                                String str1 = String.valueOf(percent);

                                secondaryDisplay.setText(str1);


                            }
                            else {

                                return;
                            }
                        }else if (prim_exp.contains("+")) {

                            if (countCharOutsideQuotes('+', prim_exp) == 1) {

                                String p_num = prim_exp.substring(0, prim_exp.indexOf('+'));
                                String p_val = prim_exp.substring(prim_exp.indexOf("+") + 1, prim_exp.indexOf("%"));

                                leftOperand = Double.valueOf(p_num);
                                rightOperand = Double.valueOf(p_val);

                                double percent = applyPercent( leftOperand, rightOperand, '+');
                                String str1 = String.valueOf(percent);

                                secondaryDisplay.setText(str1);
                            }else {

                                return;
                            }
                        }
                        else if (prim_exp.contains("-")) {

                            if (countCharOutsideQuotes('-', prim_exp) == 1) {

                                String p_num = prim_exp.substring(0, prim_exp.indexOf('-'));
                                String p_val = prim_exp.substring(prim_exp.indexOf("-") + 1, prim_exp.indexOf("%"));

                                leftOperand = Double.valueOf(p_num);
                                rightOperand = Double.valueOf(p_val);

                                double percent = applyPercent( leftOperand, rightOperand, '-');
                                String str1 = String.valueOf(percent);

                                secondaryDisplay.setText(str1);               }else {

                                return;
                            }
                        }
                        else if (prim_exp.contains("/")) {

                            if (countCharOutsideQuotes('/', prim_exp) == 1) {

                                String p_num = prim_exp.substring(0, prim_exp.indexOf('/'));
                                String p_val = prim_exp.substring(prim_exp.indexOf("/") + 1, prim_exp.indexOf("%"));

                                leftOperand = Double.valueOf(p_num);
                                rightOperand = Double.valueOf(p_val);

                                double percent = applyPercent( leftOperand, rightOperand, '/');
                                String str1 = String.valueOf(percent);

                                secondaryDisplay.setText(str1);
                            }
                            else {
                                return;
                            }
                        }
                        else
                            secondaryDisplay.setText("Error");

                    }

                    else if (pressedKey.equals("\u2212"))
                        calculator.inputOperator('-');
                    else if (pressedKey.equals("+"))
                        calculator.inputOperator('+');
                    else if (pressedKey.equals("."))
                        calculator.inputDecimal();
                    else if (!pressedKey.equals("=") || getExpression().equals("")) {
                        // Reached by any label not matched above, or by "=" with an empty
                        // expression. The error shows on the primary display, scrolled to the
                        // left.
                        showPrimaryLeft("Error..");
                    }
                    else {
                        // For "=", the primary display text decides the path. Text without '%', or
                        // with '%' outside the plain "a op b%" form, is evaluated by the
                        // calculator. The plain form is computed here with applyPercent and shown
                        // on the secondary display, and the calculator's expression is left
                        // unchanged.
                        double percent;
                        String prim_exp = primaryDisplay.getText().toString();
                        Log.e("prim ", prim_exp);
                        // The regex has no room for spaces, so display text such as "50 + 20%" is
                        // not the plain form and goes to evaluate.
                        if (prim_exp.contains("%") && !prim_exp.matches("-?\\d+(\\.\\d+)?[-+*/]-?\\d+(\\.\\d+)?%"))
                            calculator.evaluate();
                        else if (prim_exp.contains("%") && prim_exp.contains("*") && primaryDisplay.length() != 0) {

                            // Example: "50*20%" gives 50*20/100 = 10.0 on the secondary display.
                            if (countCharOutsideQuotes('*', prim_exp) == 1) {
                                leftText = prim_exp.substring(0, prim_exp.indexOf('*'));
                                String rightText = prim_exp.substring(prim_exp.indexOf("*") + 1, prim_exp.indexOf("%"));
                                // The display text goes to Double.valueOf as it stands, so both
                                // operands must be plain numbers with no spaces.
                                leftOperand = Double.valueOf(leftText);
                                rightOperand = Double.valueOf(rightText);

                                percent = applyPercent( leftOperand,rightOperand , '*');
                                String str1 = String.valueOf(percent);
                                secondaryDisplay.setText(str1);
                            }else {
                                return;
                            }


                        }
                        else if (prim_exp.contains("%") && prim_exp.contains("+") && primaryDisplay.length() != 0) {

                            // Example: "50+20%" gives 50 + 1000/100 = 60.0 on the secondary
                            // display.
                            if (countCharOutsideQuotes('+', prim_exp) == 1) {

                                leftText = prim_exp.substring(0, prim_exp.indexOf('+'));
                                String rightText = prim_exp.substring(prim_exp.indexOf("+") + 1, prim_exp.indexOf("%"));
                                leftOperand = Double.valueOf(leftText);
                                rightOperand = Double.valueOf(rightText);

                                percent = applyPercent( leftOperand,rightOperand , '+');
                                String str1 = String.valueOf(percent);
                                secondaryDisplay.setText(str1);
                            }else {

                                return;

                            }


                        }
                        else if (prim_exp.contains("%") && prim_exp.contains("-") && primaryDisplay.length() != 0) {

                            // The search starts at 1, so a leading sign is not taken for the operator.
                            leftText = prim_exp.substring(0, prim_exp.indexOf('-', 1));
                            String rightText = prim_exp.substring(prim_exp.indexOf("-", 1) + 1, prim_exp.indexOf("%"));
                            // Example: "-50-20%" gives -50 and 20, and -50 - (-1000/100) = -40.0.
                            leftOperand = Double.valueOf(leftText);
                            rightOperand = Double.valueOf(rightText);

                            percent = applyPercent( leftOperand,rightOperand , '-');
                            String str1 = String.valueOf(percent);
                            secondaryDisplay.setText(str1);


                        }
                        else if (prim_exp.contains("%") && prim_exp.contains("/") && primaryDisplay.length() != 0) {
                            // Example: "30/60%" gives 3000/60 = 50.0.
                            if (countCharOutsideQuotes('/', prim_exp) == 1) {

                                leftText = prim_exp.substring(0, prim_exp.indexOf('/'));
                                String rightText = prim_exp.substring(prim_exp.indexOf("/") + 1, prim_exp.indexOf("%"));
                                leftOperand = Double.valueOf(leftText);
                                rightOperand = Double.valueOf(rightText);
                                percent = applyPercent(leftOperand, rightOperand, '/');
                                String str1 = String.valueOf(percent);
                                secondaryDisplay.setText(str1);
                            }else {
                                return;
                            }

                        }
                        else {

                            // Plain expressions with no '%' end up here and are evaluated by the
                            // calculator.
                            calculator.evaluate();
                        }
                    }
                }
            });

        // Clears the expression and starts two recognitions with the same intent. One runs in an
        // in-app SpeechRecognizer, whose listener only logs. The other runs in the platform
        // recognition activity, whose answer arrives in onActivityResult and is the one used.
        buttonSpeak.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                setExpression("");
                // The bracket flag is reset only when the primary display is empty at this point.
                int length = primaryDisplay.getText().length();
                if (length == 0)
                    bracketOpen = 0;

                // A new recognizer is created on every press, after the previous one is destroyed.
                // It reads recognitionListener when clicked, which is after onCreate has assigned
                // it further down.
                if (speechRecognizer != null)
                    speechRecognizer.destroy();
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
                speechRecognizer.setRecognitionListener(recognitionListener);
                recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The language is fixed to US English for both recognitions, since they share this
                // intent.
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, Voice.class.getPackage().getName());
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Calculator...");
                speechRecognizer.startListening(recognizerIntent);

                // If no activity handles the intent, startActivityForResult throws and a toast is
                // shown instead.
                try {
                    startActivityForResult(recognizerIntent, speechRequestCode);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine, please register through your device settings.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Only onResults does anything here, and it only logs the recognized phrases. None of
        // these callbacks change the expression, which is set from onActivityResult.
        recognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float v) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int i) {

            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> matches = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                Log.d("SPEECH RESULTS", ">>> onResults" + matches.toString());
            }

            @Override
            public void onPartialResults(Bundle bundle) {

            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        };
        // Created after the listeners, which reach it only on click. A recreated activity gets
        // back the expression saved under "text".
        calculator = new Calculator(this);
        if (savedInstanceState != null)
            setExpression(savedInstanceState.getString("text"));


        // The counter defaults to 5 when absent. Only a stored 0 is changed here, to -1, and any
        // other value is left as it is.
        int launchCount = defaultPrefs.getInt("launch_count", 5);
        if(launchCount == 0){
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putInt("launch_count",-1);
            editor.apply();
        }

        // The ad's placement id comes from a string resource.
        interstitialAd = new InterstitialAd(Voice.this, getString(R.string.fb_interstitial));
// Create listener for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new AbstractAdListener() {


            // Shows the ad as soon as it finishes loading. isAdLoaded is checked first, so show is
            // called only on a loaded ad.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
                super.onAdLoaded(ad);

            }
        };
        // Loading starts here and ends later in the listener's callback. The VIDEO cache flag asks
        // the library to cache video assets with the ad.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                        .build());


    }

    /**
     * Releases the ad and the last recognizer before the activity is torn down. The recognizer is
     * null when the mic key was never pressed, and the null checks skip it then.
     */
    @Override
    protected void onDestroy() {

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (speechRecognizer != null)
            speechRecognizer.destroy();

        super.onDestroy();

    }
    /**
     * Runs after onCreate on recreation, so the expression from the bundle is set a second time.
     * Both read the "text" key written by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle saved_inst) {
        super.onRestoreInstanceState(saved_inst);
        setExpression(saved_inst.getString("text"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the calculator's expression, not the display text, under "text", so onCreate and
     * onRestoreInstanceState can set it back.
     */
    @Override
    public void onSaveInstanceState(Bundle save_out_bundle) {
        super.onSaveInstanceState(save_out_bundle);
        String primaryDisplayText = getExpression();
        save_out_bundle.putString("text", primaryDisplayText);
    }

}
