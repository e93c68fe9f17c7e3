/*
 * Runs a screen from the command line. start picks the activity and replays keys and speech
 * through press and speak. It then prints what text reads back. press, speak and text are static
 * and package-visible, so ScreenTest and VoiceTest reuse them to drive screens the same way.
 */
package com.privivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privivia.voice_calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Starts a screen in Robolectric, the app's host here: opens the screen named by -Dscreen (Voice or
 * Normal), clicks the keys named by their labels in -Dkeys, delivers -Dspeech to Voice as the
 * recognizer's best result after a mic click, and prints the display lines and any toast. It
 * asserts nothing; the README's start command runs it and the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Any value other than Normal, including no value, opens Voice.
        Class<? extends Activity> screen = "Normal".equals(System.getProperty("screen")) ? Normal.class : Voice.class;
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers exist before any key is pressed.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        press(activity, System.getProperty("keys", ""));
        String speech = System.getProperty("speech");
        if (speech != null)
            speak(activity, speech);
        System.out.println("primary:   " + text(activity, R.id.display_primary));
        System.out.println("secondary: " + text(activity, R.id.display_secondary));
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast:     " + ShadowToast.getTextOfLatestToast());
    }

    /** Clicks each space-separated key label in turn. */
    static void press(Activity activity, String keys) {
        // trim and a split on runs of spaces allow extra spaces. An empty property splits into one
        // empty string, which the check below skips.
        for (String key : keys.trim().split(" +")) {
            if (key.isEmpty())
                continue;
            // The search starts at the content root, so only the screen's own views are matched.
            View button = find(activity.findViewById(android.R.id.content), key);
            if (button == null)
                throw new IllegalArgumentException("No key " + key);
            button.performClick();
        }
    }

    /** Clicks the mic and answers its recognizer intent with the words, as the device would. */
    static void speak(Activity activity, String words) {
        // The mic click must come first. It starts the recognizer activity that
        // getNextStartedActivity hands back below, so receiveResult can route the reply to that
        // request.
        activity.findViewById(R.id.voice_mic).performClick();
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList(words)));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    static String text(Activity activity, int id) {
        // Casts without a check, so the id must name a TextView on this screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View find(View view, String label) {
        // Display lines are excluded because they can show the same text as a key, such as "7",
        // and would be clicked instead.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)
                && view.getId() != R.id.display_primary && view.getId() != R.id.display_secondary)
            return view;
        // The search is depth-first in child order, so when two views share a label the first in
        // layout order wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }
}
