/*
 * Checks that with nobody signed in, the first activity Launcher starts is LoginActivity.
 */
package com.seltaLix.stdachievements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.seltaLix.stdachievements.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNobodySignedInOpensLogin() {
        TestData.signOut();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Idling runs the Launcher's posted work before the started intent is read.
        TestData.idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
