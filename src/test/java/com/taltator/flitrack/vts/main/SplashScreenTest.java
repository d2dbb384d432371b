/*
 * Checks where the launcher screen sends the user: with nothing stored it waits out the splash
 * delay and starts Activation, and with the app activated and a user saved it starts MainActivity.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The launcher screen: a new install goes to activation, a stored user is logged in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends StandInTest {

    @Test
    public void newInstallGoesToActivationAfterTheSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper three seconds so the delayed start after the splash runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Activation.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void storedUserIsLoggedInAgain() {
        activateDemo();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser("1001", 3, "demo", "2",
                "1", "demo123", "Asia/Kolkata", "", "HH:mm:ss", "dd-MM-yyyy", "ADMIN", true, false,
                false, "", "", "", "", false);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits for the start rather than a fixed delay, as the stored user is logged in again
        // before MainActivity opens.
        idleUntil(() -> nextActivity(splash) != null);

        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }
}
