/*
 * Logs in through the login screen, opens the settings screen and follows its support and
 * permission panels, checking which activity each tap starts and what that activity shows.
 * settingsOf() is the shared path: it types the credentials, grants permissions before the login
 * click, waits until the login has started its next activity, builds MainActivity from that intent
 * and only then builds the settings screen. The top user lands on a web support page and the other
 * login on a contact card with mail and dial actions. The permission test denies two permissions
 * after login, so the panel finds them missing.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The support and permission panels of the settings: user type 2 (demo) gets the help-desk site,
 * the others (ravi) the support contact of their login.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest extends StandInTest {

    @Before
    public void activate() {
        // The inherited activation step runs before each test, ahead of any login.
        activateDemo();
    }

    private SettingActivity settingsOf(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsername, user);
        type(login, R.id.edPassword, password);
        // Permissions are granted before the login click; the permission test later revokes two of
        // them by itself.
        grantPermissions();
        click(login, R.id.btn_login);
        // The login finishes asynchronously, so the looper runs until the login screen has queued
        // its next activity.
        idleUntil(() -> nextActivity(login) != null);
        // MainActivity is built from the intent the login started and is set up before the
        // settings screen is created.
        Robolectric.buildActivity(MainActivity.class, nextActivity(login)).setup();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Reads a TextView's text by id. It throws ClassCastException if the view has another type and
     * NullPointerException if the id is missing from the layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void topUserGetsTheHelpDeskSite() {
        SettingActivity settings = settingsOf("demo", "demo123");
        click(settings, R.id.panelSupportContact);
        Intent next = nextActivity(settings);
        assertEquals(SupportContactActivity.class.getName(), next.getComponent().getClassName());

        SupportContactActivity support = Robolectric.buildActivity(SupportContactActivity.class, next).setup().get();
        WebView web = support.findViewById(R.id.wvSupportContact);
        // The last address loaded into the web view must be the help-desk start page, with
        // JavaScript enabled.
        assertEquals("https://helpdesk.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(support.getString(R.string.contact_support), support.getSupportActionBar().getTitle().toString());

        // pull to refresh goes back to the site's start page and stops the spinner
        web.loadUrl("https://helpdesk.example/tickets");
        // The sub page loaded just before means that onRefresh has to load the start page again
        // rather than keep the current one. The spinner is started by hand so the test can see
        // onRefresh turn it off.
        SwipeRefreshLayout swipe = support.findViewById(R.id.swipe_support_contact);
        swipe.setRefreshing(true);
        support.onRefresh();
        assertEquals("https://helpdesk.example", shadowOf(web).getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void otherUsersGetTheSupportContactOfTheirLogin() {
        SettingActivity settings = settingsOf("ravi", "ravi@2024");
        click(settings, R.id.panelSupportContact);
        Intent next = nextActivity(settings);
        assertEquals(SupportNormalUserActivity.class.getName(), next.getComponent().getClassName());

        SupportNormalUserActivity support = Robolectric.buildActivity(SupportNormalUserActivity.class, next).setup().get();
        // The name, mail and phone shown come from the support contact tied to this login.
        assertEquals("VTS Support Desk", text(support, R.id.tvSupportPersonName));
        assertEquals("support@vts.example", text(support, R.id.tvSupportMailValue));
        assertEquals("+91 80 4000 1234", text(support, R.id.tvSupportMobileValue));
        assertEquals(View.VISIBLE, support.findViewById(R.id.tvSupportMobile).getVisibility());

        // Tapping the mail row must start ACTION_SENDTO with a mailto URI built from the shown
        // address. Tapping the phone number starts ACTION_DIAL with a tel URI that keeps the
        // spaces of the number.
        click(support, R.id.viewMailClick);
        Intent mail = nextActivity(support);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vts.example", mail.getDataString());
        click(support, R.id.tvSupportMobile);
        Intent dial = nextActivity(support);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 80 4000 1234", dial.getData().toString());
    }

    @Test
    public void permissionPanelListsThePermissionsAndAsksForTheMissingOnes() {
        SettingActivity settings = settingsOf("demo", "demo123");
        // Two permissions are denied after login, so the panel finds them missing when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(settings, R.id.panelPermission);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, nextActivity(settings)).setup().get();

        ListView list = permissions.findViewById(R.id.lv_permissions);
        // Four permissions are listed, each as its label followed by Granted or Not granted;
        // positions 1 and 3 are the two denied ones.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Phone state: Granted", list.getAdapter().getItem(0));
        assertEquals("Location: Not granted", list.getAdapter().getItem(1));
        assertEquals("Write storage: Not granted", list.getAdapter().getItem(3));

        // The grant button requests only the missing permissions, location first, so two are asked
        // for.
        click(permissions, R.id.btn_grant);
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // The shadow grants them before the result callback runs, since row 1 must read Granted
        // afterwards. Request code 1 with two zero results (PERMISSION_GRANTED) then leaves
        // nothing missing, and the button is disabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        permissions.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertEquals("Location: Granted", list.getAdapter().getItem(1));
        assertFalse(permissions.findViewById(R.id.btn_grant).isEnabled());
    }
}
