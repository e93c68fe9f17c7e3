/*
 * Checks what only Voice has. Keys go through press, speech goes through speak's faked recognizer
 * reply, and applyPercent and countCharOutsideQuotes are called directly. Each test gets a freshly
 * set-up Voice.
 */
package com.privivia;

import static com.privivia.Launch.press;
import static com.privivia.Launch.speak;
import static com.privivia.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.privivia.voice_calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Voice screen's own jobs: the percent key and spoken input. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Voice voice = Robolectric.buildActivity(Voice.class).setup().get();

    @Test
    public void percentKeyThenEqualsShowsAppliedPercent() {
        press(voice, "5 0 × 2 0 %");
        // The % key puts % into the expression as typed.
        assertEquals("50*20%", text(voice, R.id.display_primary));
        press(voice, "=");
        // 50 × 20% = 50 × 0.2 = 10. The trailing ".0" shows this result is not formatted by
        // Evaluator.evaluate, which would give "10".
        assertEquals("10.0", text(voice, R.id.display_secondary));
    }

    @Test
    public void percentOnEqualsTakesDecimalsAndSignsAndLeavesOtherTextToTheEvaluator() {
        press(voice, "AC 2 0 0 + 1 0 % =");
        // Adding a percent adds that share of the left number: 200 + 20 = 220.
        assertEquals("220.0", text(voice, R.id.display_secondary));
        press(voice, "AC 5 . 5 × 1 0 % =");
        // 5.5 × 10% = 5.5 × 0.1 = 0.55.
        assertEquals("0.55", text(voice, R.id.display_secondary));
        press(voice, "AC − 5 − 1 0 % =");
        // The percent is taken of the signed left number: -5 - (-0.5) = -4.5.
        assertEquals("-4.5", text(voice, R.id.display_secondary));
        press(voice, "AC 1 0 % + 5 =");
        // A percent that is not last leaves "10%+5" to the evaluator, which rejects % and so shows
        // "Error".
        assertEquals("Error", text(voice, R.id.display_primary));
    }

    @Test
    public void spokenWordsBecomeTheExpressionWithItsResult() {
        speak(voice, "five plus three");
        assertEquals("5+3", text(voice, R.id.display_primary));
        assertEquals("8", text(voice, R.id.display_secondary));
        // The misheard "sex" and "for" are taken as six and four: 6 - 4 = 2.
        speak(voice, "sex minus for");
        assertEquals("2", text(voice, R.id.display_secondary));
        // A lac is 100000, so 2 lac is 200000.
        speak(voice, "2 lac");
        assertEquals("200000", text(voice, R.id.display_primary));
        speak(voice, "two hundred plus five");
        assertEquals("205", text(voice, R.id.display_secondary));
        // "divided by" becomes "/", and the result is 6 / 2 = 3.
        speak(voice, "six divided by two");
        assertEquals("6/2", text(voice, R.id.display_primary));
        assertEquals("3", text(voice, R.id.display_secondary));
    }

    @Test
    public void spokenPercentIsWorkedOutWithApplyPercent() {
        speak(voice, "200 into 10 percent");
        // Spoken percent keeps spaces in the primary line, and 200 × 10% gives "20" with no ".0".
        assertEquals("200 * 10 %", text(voice, R.id.display_primary));
        assertEquals("20", text(voice, R.id.display_secondary));
        speak(voice, "5.5 times 10 percent");
        assertEquals("0.55", text(voice, R.id.display_secondary));
        speak(voice, "ten percent of two hundred");
        // "of" becomes "/" after the percent.
        assertEquals("10%/200", text(voice, R.id.display_primary));
    }

    @Test
    public void unmappedWordsGiveToastAndNoExpression() {
        speak(voice, "hello");
        // Words with no mapping give a toast and leave the expression empty.
        assertEquals("Didn't get voice try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", voice.getExpression());
    }

    @Test
    public void micWithoutRecognizerActivityGivesToast() {
        // With this set, starting an activity that nothing resolves throws, as on a device with no
        // recognizer. The toast shows the screen handles that case.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        voice.findViewById(R.id.voice_mic).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your device is not registered"));
        assertNull(shadowOf(voice).getNextStartedActivity());
    }

    @Test
    public void applyPercentBranches() {
        // 200 / 10% = 200 / 0.1 = 2000. 1 / 3% = 100/3 is inexact, hence the tolerance. 200 / 0%
        // is infinity, 200 - 10% = 180, and the operator % gives 0.
        assertEquals(2000.0, voice.applyPercent(200, 10, '/'), 0);
        assertEquals(100 / 3.0, voice.applyPercent(1, 3, '/'), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, voice.applyPercent(200, 0, '/'), 0);
        assertEquals(180.0, voice.applyPercent(200, 10, '-'), 0);
        assertEquals(0.0, voice.applyPercent(200, 10, '%'), 0);
    }

    @Test
    public void countCharOutsideQuotesDropsClosedQuotesOnly() {
        assertEquals(0, Voice.countCharOutsideQuotes('*', ""));
        assertEquals(2, Voice.countCharOutsideQuotes('*', "5*3*2"));
        // The two stars inside the closed quotes are not counted. An unclosed quote, as in the
        // last case, hides nothing.
        assertEquals(2, Voice.countCharOutsideQuotes('*', "a*\"b*c\"*d"));
        assertEquals(1, Voice.countCharOutsideQuotes('*', "\"*a"));
    }
}
