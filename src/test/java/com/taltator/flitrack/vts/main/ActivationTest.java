/*
 * Checks the Activation screen. The first test types a server name, presses activate and waits for
 * the asynchronous look-up; it then checks that LoginActivity opens, that Activation finishes, and
 * what was saved in AppPreferences. The second test checks the two failures, an empty field and an
 * unknown name. Each failure keeps the screen open, shows a toast and leaves the app unactivated.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Activation: a server name is looked up at the look-up server and the tracking server it
 * names is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends StandInTest {

    @Test
    public void knownServerNameIsStoredAndOpensLogin() {
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        assertEquals(View.VISIBLE, activation.findViewById(R.id.panel_server_name).getVisibility());

        // The padded, lower-case input is stored as DEMO, so the name is trimmed and upper-cased
        // before it is used.
        type(activation, R.id.edActivationKey, " demo ");
        click(activation, R.id.btnActive);
        idleUntil(() -> nextActivity(activation) != null);

        assertEquals(LoginActivity.class.getName(), nextActivity(activation).getComponent().getClassName());
        assertTrue(activation.isFinishing());
        AppPreferences session = AppPreferences.getInstance(activation);
        // server() is the inherited test server; the tracking server URL is its URL with the
        // server name and a slash appended.
        assertEquals(server().url() + "DEMO/", session.getServerUrl());
        assertEquals("DEMO", session.getServerName());
        assertEquals("127.0.0.1", session.getServerHost());
        assertTrue(session.isActivated());
    }

    @Test
    public void unknownOrEmptyServerNameStaysWithItsMessage() {
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();

        // The empty-field check runs before any request, so its toast is there right after the
        // click.
        click(activation, R.id.btnActive);
        assertEquals(activation.getString(R.string.please_enter_server_name), ShadowToast.getTextOfLatestToast());

        type(activation, R.id.edActivationKey, "nowhere");
        click(activation, R.id.btnActive);
        // The look-up is asynchronous; a second toast, after the empty-field one, marks its
        // failure.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);

        assertEquals(activation.getString(R.string.oops_something_wrong_server), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(activation));
        assertFalse(activation.isFinishing());
        assertFalse(AppPreferences.getInstance(activation).isActivated());
    }
}
