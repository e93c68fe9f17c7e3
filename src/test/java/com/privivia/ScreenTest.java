/*
 * Runs every keypad test once per screen, with Voice and Normal passed to the constructor. Each
 * instance builds a fresh activity, and press types into it. primary and secondary read through
 * controller.get() rather than the activity field, because after recreate the field still points
 * at the old instance.
 */
package com.privivia;

import static com.privivia.Launch.press;
import static com.privivia.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.privivia.voice_calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collection;

/** The keypad jobs, on both screens, through their own keys and displays. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {
    private final ActivityController<? extends Activity> controller;
    private final Activity activity;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row is one constructor argument, and the name pattern labels each run with its
        // screen class.
        return Arrays.asList(new Object[][]{{Voice.class}, {Normal.class}});
    }

    public ScreenTest(Class<? extends Activity> screen) {
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
    }

    private String primary() {
        return text(controller.get(), R.id.display_primary);
    }

    private String secondary() {
        return text(controller.get(), R.id.display_secondary);
    }

    @Test
    public void opensFromItsLauncherEntryWithDisplaysAndKeysAndShowsTheLoadedAd() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        boolean listed = false;
        // The test passes only if some launcher entry names this exact activity class.
        for (ResolveInfo entry : activity.getPackageManager().queryIntentActivities(launcher, 0))
            listed |= entry.activityInfo.name.equals(activity.getClass().getName());
        assertTrue(listed);
        int[] ids = {R.id.display_primary, R.id.display_secondary, R.id.display_hsv, R.id.buttonC, R.id.buttonAC,
                R.id.button_0, R.id.button_9, R.id.button_add, R.id.button_subtract, R.id.button_multiply,
                R.id.button_divide, R.id.button_decimal, R.id.button_equals};
        for (int id : ids)
            assertNotNull(activity.findViewById(id));
        // InterstitialAd.show logs under this tag, so an entry means the screen loaded and showed
        // its ad during setup.
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void keysShowLiveResultAndEqualsContinuesFromIt() {
        // Keys are found by their display labels (×, ÷, −). The live result shows before equals:
        // 12.5 + 3×2 = 18.5.
        press(activity, "1 2 . 5 + 3 × 2");
        assertEquals("18.5", secondary());
        press(activity, "=");
        assertEquals("18.5", primary());
        // Equals moves the result into the primary line and clears the secondary line. The next "+
        // 1" continues from it: 18.5 + 1 = 19.5.
        assertEquals("", secondary());
        press(activity, "+ 1 =");
        assertEquals("19.5", primary());
        press(activity, "AC − 4 ÷ 8 =");
        // The minus may show as U+2212, so it is normalised before comparing.
        assertEquals("-0.5", primary().replace('\u2212', '-'));
    }

    @Test
    public void equalsShowsErrorsAndDivisionByZero() {
        press(activity, "5 +");
        // "5 +" is incomplete, so the live result is empty rather than an error.
        assertEquals("", secondary());
        press(activity, "=");
        assertEquals("Error", primary());
        press(activity, "7");
        assertEquals("7", secondary());
        press(activity, "AC =");
        // Equals on an empty expression shows "Error..", a different text from the "Error" shown
        // for an incomplete one.
        assertEquals("Error..", primary());
        press(activity, "7");
        assertEquals("7", secondary());
        press(activity, "AC 1 ÷ 0 =");
        assertEquals("Infinity", primary());
        press(activity, "7");
        // After a division by zero, a digit replaces the primary line instead of being appended to
        // "Infinity".
        assertEquals("7", primary());
        press(activity, "AC 0 ÷ 0 =");
        assertEquals("Undefined", primary());
    }

    @Test
    public void clearKeysDeleteLastCharacterOrAll() {
        press(activity, "1 2 . 5 C");
        // C removes one character: the trailing 5 here, then the "+" in the next case.
        assertEquals("12.", primary());
        press(activity, "AC 1 2 + C");
        assertEquals("12", primary());
        press(activity, "AC");
        assertEquals("", primary());
        assertEquals("", secondary());
    }

    @Test
    public void expressionSurvivesRecreation() {
        press(activity, "1 2 + 3");
        controller.recreate();
        // Both lines come back after recreation, and the primary line shows the tokens without
        // spaces.
        assertEquals("12+3", primary());
        assertEquals("15", secondary());
    }
}
