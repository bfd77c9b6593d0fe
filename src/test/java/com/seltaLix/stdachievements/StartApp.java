/*
 * Starts the app from Launcher under Robolectric and follows each activity the current screen
 * starts, building it from that intent and idling, until a screen starts nothing more. It then
 * prints that last screen's class, title and the visible texts with their hints.
 */
package com.seltaLix.stdachievements;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (Launcher, then each screen it opens) and prints the screen it
 * reaches with the texts it shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        TestData.idle();
        Intent next;
        // Only the first started intent of each screen is followed; the loop ends when a screen
        // starts no activity.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(screen, next).setup().get();
            TestData.idle();
        }
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            // A TextView is printed if it has text or a hint; an empty field with a hint prints
            // its class name, an empty text and the hint in parentheses.
            if (text.length() > 0 || !hint.isEmpty()) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
