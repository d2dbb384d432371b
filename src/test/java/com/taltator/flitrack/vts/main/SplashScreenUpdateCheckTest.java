package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The launcher screen of a new install when Play's update check answers other than "no update".
 * Its own class: the check's shadow needs its own Robolectric sandbox, where the stand-in server
 * of StandInTest cannot bind its port again (a new install does not reach the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashScreenUpdateCheckTest.ShadowUpdateCheck.class)
public class SplashScreenUpdateCheckTest {

    /** Play's update check, answering what the test sets instead of the stand-in's "no update". */
    @Implements(AppUpdateManager.class)
    public static class ShadowUpdateCheck {
        /**
         * Static because Robolectric creates the shadow itself; each test must set it before
         * building a splash.
         */
        static Task<AppUpdateInfo> answer;

        @Implementation
        protected Task<AppUpdateInfo> getAppUpdateInfo() {
            // Returned as set, so the splash gets either the result or the failure the test chose.
            return answer;
        }
    }

    @Test
    public void updateThatCannotRunAtOnceOrAFailedCheckStillGoesToActivation() {
        // an update in progress that Play does not allow as an immediate one
        ShadowUpdateCheck.answer = Tasks.forResult(ReflectionHelpers.callConstructor(AppUpdateInfo.class,
                ReflectionHelpers.ClassParameter.from(int.class, 3)));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The same 3 s splash delay as for a new install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read through the activity's shadow, as this class does not extend StandInTest.
        assertEquals(Activation.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // an app that Play did not install cannot be checked
        ShadowUpdateCheck.answer = Tasks.forException(new Exception("not installed by Play"));
        // The first splash's start was taken off the record above, so this one reads only its own.
        SplashScreen other = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Activation.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
