package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login against the stand-in's DEMO server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTest {

    /**
     * Built anew before each test after the DEMO activation and permissions are in place.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        activateDemo();
        grantPermissions();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void rightPasswordSavesTheUserAndOpensTheMainScreen() {
        type(login, R.id.edUsername, "demo");
        type(login, R.id.edPassword, "demo123");
        click(login, R.id.btn_login);
        // Login runs asynchronously; the intent for the next screen marks its end.
        idleUntil(() -> nextActivity(login) != null);

        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        AppPreferences session = AppPreferences.getInstance(login);
        assertTrue(session.isLoggedIn());
        assertEquals("1001", session.getUserId());
        assertEquals("demo123", session.getPassword());
        assertEquals("1258", session.getDashboardId());
        assertEquals("IGNITION,AC,POWER", session.getPortOrder());
        // AppConstants holds static fields filled from the login answer, so these checks read
        // global state.
        assertTrue(AppConstants.screenRights.contains("2032"));
        // Menu id 1258, the stored dashboard id, maps to the dashboard title.
        assertEquals(login.getString(R.string.DASHBOARD), AppConstants.menuEntries.get("1258"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextActivity(login)).setup().get();
        RecyclerView menu = main.findViewById(R.id.rv_drawer);
        // the user's menu entries, then weapon tracking, the RFID report, find my vehicle and the nearby map
        assertEquals(AppConstants.menuEntries.size() + 4, menu.getAdapter().getItemCount());
        // The main screen registers itself as the static instance when created.
        assertSame(main, MainActivity.getInstance());
    }

    @Test
    public void wrongOrEmptyPasswordKeepsTheLoginCard() {
        type(login, R.id.edUsername, "demo");
        click(login, R.id.btn_login);
        // With no password the screen refuses on its own with the first toast.
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edPassword, "wrong");
        click(login, R.id.btn_login);
        // The second toast is the server's answer to the wrong password.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);

        // The server's own message is shown unchanged.
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.card_view).getVisibility());
        assertNull(nextActivity(login));
        assertFalse(AppPreferences.getInstance(login).isLoggedIn());
    }

    @Test
    public void failedTokenRequestKeepsTheStoredTokenAndTheLoginCard() {
        AppPreferences session = AppPreferences.getInstance(login);
        session.setFcmToken("stored-token");
        // an activation without a push sender: the token request fails
        session.saveActivation("demo", "DEMO", "127.0.0.1", "");
        type(login, R.id.edUsername, "demo");
        type(login, R.id.edPassword, "demo123");
        click(login, R.id.btn_login);
        // Waits for either outcome, so an unexpected success is reported at once.
        idleUntil(() -> nextActivity(login) != null || ShadowToast.shownToastCount() > 0);

        assertEquals(login.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(login));
        // The token stored before the failed request is kept rather than cleared.
        assertEquals("stored-token", session.getFcmToken());
        // No dialog shown during the attempt is left open.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        // The card stays visible so the user can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.card_view).getVisibility());
    }
}
