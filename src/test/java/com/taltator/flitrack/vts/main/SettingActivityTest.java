/*
 * Drives the settings screen through Robolectric. Each test logs in through the login screen,
 * opens the main screen with the intent that login started, picks the settings menu item and
 * builds the settings activity from the intent started for a result. The tests then work the
 * screen's dialogs (disconnect, password change, port order, start-up screen, alerts, map choice)
 * and check what reaches the shared AppPreferences session, the toasts and the activities started
 * next. The record of started activities is emptied before each check that reads nextActivity, so
 * an earlier start is not taken for a new one.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.adapters.PortSettingAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.MapProvider;
import com.taltator.flitrack.vts.extra.VTSApplication;
import com.taltator.flitrack.vts.fragments.DashboardFragment;
import com.taltator.flitrack.vts.fragments.StatusListFragment;
import com.taltator.flitrack.vts.models.MapTypeBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The settings screen of the demo user (user type 2), opened from the main screen's menu, against
 * the stand-in's DEMO server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInTest {

    /**
     * Kept for the whole test so its finishing state can be checked and a settings result can be
     * delivered back to it.
     */
    private MainActivity main;
    private SettingActivity settings;
    /**
     * The tests read saved settings back through this instance after the screen's dialogs write
     * them.
     */
    private AppPreferences session;

    @Before
    public void openSettings() {
        activateDemo();
        grantPermissions();
        session = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class, login("demo", "demo123")).setup().get();
        // clickMenuItem returns true only when the menu item was handled, so a missing or
        // unhandled settings entry fails here.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        // The settings screen is started for a result, so the intent is taken from that record;
        // the map test later depends on this result path.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Drops the login and settings launches so later nextActivity checks see only starts
        // caused by the test itself.
        forgetStartedActivities();
    }

    /** Empties the record of started activities, so nextActivity names only those started later. */
    private static void forgetStartedActivities() {
        // Each call removes one recorded start and returns null once none remain, so the empty
        // loop body drains the whole record.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** Logs the user in on the login screen; the intent it opens the main screen with. */
    private Intent login(String user, String password) {
        // Cleared first so the intent returned below comes from this login and not an earlier
        // start.
        forgetStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsername, user);
        type(login, R.id.edPassword, password);
        // The toast count before the click lets the wait below stop on a failed login, which shows
        // a toast but starts nothing; nextActivity then gives null.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.btn_login);
        idleUntil(() -> nextActivity(login) != null || ShadowToast.shownToastCount() > toasts);
        return nextActivity(login);
    }

    /**
     * Casts whatever dialog was shown last; a dialog of another type makes this throw
     * ClassCastException.
     */
    private static AlertDialog shownDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button once the dialog has shown (its show listener wires the buttons). */
    private static void press(AlertDialog dialog, int button) {
        // The first idle lets the show listener wire the buttons; performClick returns false when
        // no click listener is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getButton(button).performClick());
        // The second idle runs whatever the button handler posted before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toastAfter(Runnable action, int toasts) {
        action.run();
        // Waits for a toast beyond the given baseline; passing 0 counts any toast, which only fits
        // tests that showed none before.
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void disconnectLogsOutToActivationWithTheSessionCleared() {
        assertEquals("V 2.6.19", ((android.widget.TextView) settings.findViewById(R.id.tvAppVersion)).getText().toString());
        CompoundButton disconnect = settings.findViewById(R.id.swDeactivate);

        // Ticking the switch asks for confirmation; the negative button must untick it and leave
        // the user logged in.
        disconnect.setChecked(true);
        press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(disconnect.isChecked());
        assertTrue(session.isLoggedIn());

        disconnect.setChecked(true);
        // Confirming logs out, and the wait covers the logout finishing before Activation is
        // started.
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> nextActivity(settings) != null);

        assertEquals(Activation.class.getName(), nextActivity(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(session.isLoggedIn());
        assertFalse(session.isActivated());
        // Logout leaves an empty user id rather than the old one.
        assertEquals("", session.getUserId());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        click(settings, R.id.tvChangePass);
        AlertDialog dialog = shownDialog();

        // The checks run in a fixed order: a missing old password is reported before any other
        // field.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.please_enter_old_password), ShadowToast.getTextOfLatestToast());

        fill(dialog, "demo123", "secret1", "secret2");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.retype_password_doesn_match), ShadowToast.getTextOfLatestToast());

        fill(dialog, "demo123", "sec ret", "sec ret");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The space check comes after the match check, which is why both new fields hold the same
        // spaced text here.
        assertEquals(settings.getString(R.string.space_not_allowed_in_password), ShadowToast.getTextOfLatestToast());

        fill(dialog, "wrong", "secret1", "secret1");
        // A wrong old password is only found after the server answers, so the test waits for a
        // toast past the three already shown.
        toastAfter(() -> press(dialog, AlertDialog.BUTTON_POSITIVE), ShadowToast.shownToastCount());
        assertEquals("Old password does not match", ShadowToast.getTextOfLatestToast());
        // On that failure the dialog stays open and no screen is started.
        assertTrue(dialog.isShowing());
        assertNull(nextActivity(settings));
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void changedPasswordLogsOutAndIsTheOneThatLogsInNext() {
        click(settings, R.id.tvChangePass);
        // shownDialog returns the same latest dialog on both calls, so filling and pressing act on
        // one dialog.
        fill(shownDialog(), "demo123", "secret1", "secret1");
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> nextActivity(settings) != null);

        assertEquals(LoginActivity.class.getName(), nextActivity(settings).getComponent().getClassName());
        assertEquals(settings.getString(R.string.password_change_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertFalse(session.isLoggedIn());
        assertTrue(session.isActivated());

        // The old password now fails: login shows a toast and starts nothing, so it returns null.
        assertNull(login("demo", "demo123"));
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), login("demo", "secret1").getComponent().getClassName());
    }

    private static void fill(AlertDialog dialog, String old, String newPassword, String retyped) {
        ((android.widget.TextView) dialog.findViewById(R.id.txtOldPass)).setText(old);
        ((android.widget.TextView) dialog.findViewById(R.id.txtNewPass)).setText(newPassword);
        ((android.widget.TextView) dialog.findViewById(R.id.reyTypeNewPass)).setText(retyped);
    }

    @Test
    public void newPortOrderIsSavedOnTheServerAndInTheSession() {
        click(settings, R.id.tvPort);
        AlertDialog dialog = shownDialog();
        RecyclerView ports = dialog.findViewById(R.id.rv_ports);
        PortSettingAdapter adapter = (PortSettingAdapter) ports.getAdapter();
        // Measuring and laying out makes the RecyclerView create view holders; without it
        // findViewHolderForAdapterPosition returns null.
        ports.measure(0, 0);
        ports.layout(0, 0, 1000, 2000);
        // the stored order first, ticked: IGNITION, AC, POWER; then DOOR, GPS, SEATBELT, FUEL
        assertEquals("IGNITION,AC,POWER", adapter.serializePorts());
        // Seven ports in all, though only the three ticked ones are serialized.
        assertEquals(7, adapter.getItemCount());

        ((CheckBox) ports.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox)).setChecked(false);
        ((CheckBox) ports.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.checkbox)).setChecked(true);
        // DOOR dragged to the top, as the drag handle would
        adapter.onItemMove(3, 2);
        adapter.onItemMove(2, 1);
        adapter.onItemMove(1, 0);
        // Only ticked ports are serialized, in list order: AC at 1 is unticked and DOOR at 3
        // ticked, then swapping DOOR up 3→2→1→0 gives DOOR, IGNITION, POWER.
        assertEquals("DOOR,IGNITION,POWER", adapter.serializePorts());

        // Baseline 0, as no toast has shown yet in this test.
        toastAfter(() -> press(dialog, AlertDialog.BUTTON_POSITIVE), 0);
        assertEquals(settings.getString(R.string.port_save_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("DOOR,IGNITION,POWER", session.getPortOrder());

        // the next login brings the order from the server
        session.setPortOrder("");
        // With the stored order blanked and credentials cleared, the value checked below can only
        // come from the login response.
        session.clearCredentials();
        login("demo", "demo123");
        assertEquals("DOOR,IGNITION,POWER", session.getPortOrder());
    }

    @Test
    public void scrollingThePortListKeepsItsTicks() {
        click(settings, R.id.tvPort);
        RecyclerView ports = shownDialog().findViewById(R.id.rv_ports);
        ports.measure(0, 0);
        ports.layout(0, 0, 1000, 2000);
        // The row height is read after a layout large enough to hold every row.
        int row = ports.getChildAt(0).getHeight();
        // two rows high, scrolled to the end and back: its rows are bound again to other ports
        ports.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2 * row, View.MeasureSpec.EXACTLY));
        // A viewport two rows high keeps only a few view holders, so scrolling seven rows each way
        // binds them to other ports.
        ports.layout(0, 0, 1000, 2 * row);
        ports.scrollBy(0, 7 * row);
        ports.scrollBy(0, -7 * row);
        // The ticks survive rebinding, so the adapter keeps tick state on its items and not only
        // on the row views.
        assertEquals("IGNITION,AC,POWER", ((PortSettingAdapter) ports.getAdapter()).serializePorts());
    }

    @Test
    public void startUpScreenChoiceIsWhatTheNextLoginOpens() {
        // Before any choice the main screen opens on the dashboard.
        assertEquals(DashboardFragment.class, shown(main).getClass());
        click(settings, R.id.tvStartUp);
        AlertDialog dialog = shownDialog();
        // nothing chosen yet: the dashboard is the start-up screen
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rbDashboard)).isChecked());

        // Choosing the status list and saving shows a success toast and stores the choice as the
        // string checked below.
        dialog.findViewById(R.id.rbStatus).performClick();
        toastAfter(() -> press(dialog, AlertDialog.BUTTON_POSITIVE), 0);
        assertEquals(settings.getString(R.string.startup_screen_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1243", session.getStartupScreen());

        // The session is cleared and the app activated again, so the new main screen below reads
        // the choice as a fresh login leaves it.
        session.clearSession();
        activateDemo();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, login("demo", "demo123")).setup().get();
        assertEquals(StatusListFragment.class, shown(next).getClass());
    }

    private static Fragment shown(MainActivity activity) {
        // Returns whatever fragment currently fills the main screen's container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void alertSwitchesAreStoredInTheSession() {
        // the notification sound the screen names (the stand-in device has no sound files)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With media info registered for the default notification sound, the dialog can name it.
        click(settings, R.id.tvAlert);
        AlertDialog dialog = shownDialog();
        CompoundButton sound = dialog.findViewById(R.id.swSound);
        CompoundButton vibrate = dialog.findViewById(R.id.swVibrate);
        // Sound starts on.
        assertTrue(sound.isChecked());

        // Turning sound off leaves vibrate on.
        sound.performClick();
        assertFalse(session.isSoundEnabled());
        assertTrue(session.isVibrateEnabled());

        // Turning notifications off also turns vibrate off and disables its switch.
        dialog.findViewById(R.id.swNotification).performClick();
        assertFalse(session.isNotificationEnabled());
        assertFalse(session.isVibrateEnabled());
        assertFalse(vibrate.isEnabled());

        // Turning notifications back on restores sound and the custom notification setting and
        // shows the row for changing the sound.
        dialog.findViewById(R.id.swNotification).performClick();
        assertTrue(session.isSoundEnabled());
        assertTrue(session.isCustomNotificationEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_change_notification).getVisibility());
    }

    @Test
    public void alertSettingsOpenWhenTheStoredSoundCannotBeFound() {
        // no media info for the stored sound: the stand-in device has no sound files
        click(settings, R.id.tvAlert);
        AlertDialog dialog = shownDialog();

        // Without media info the dialog still opens, with an empty sound name and sound left on.
        assertTrue(dialog.isShowing());
        assertEquals("", ((android.widget.TextView) dialog.findViewById(R.id.tv_ringtone)).getText().toString());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.swSound)).isChecked());
    }

    @Test
    public void chosenMapIsStoredAndTheMainScreenShowsItsScreenAgain() {
        // OSM is the provider until a map is chosen.
        assertEquals(MapProvider.MAP_PROVIDER_OSM, VTSApplication.getInstance().getMapProvider());
        Fragment before = shown(main);
        click(settings, R.id.vg_map_Setting);
        AlertDialog dialog = shownDialog();
        RecyclerView maps = dialog.findViewById(R.id.rvMapType);
        // Layout again creates the holders needed for the row click below.
        maps.measure(0, 0);
        maps.layout(0, 0, 1000, 1000);
        assertEquals(2, maps.getAdapter().getItemCount());

        dialog.findViewById(R.id.chk_traffic).performClick();
        // Clicking the first of the two rows chooses map id 1, which switches the provider to
        // Google and saves traffic along with it.
        assertTrue(maps.findViewHolderForAdapterPosition(0).itemView.performClick());

        assertTrue(session.isTrafficEnabled());
        assertEquals(MapProvider.MAP_PROVIDER_GOOGLE, VTSApplication.getInstance().getMapProvider());
        // The chosen map is stored as JSON and parsed back here with Gson.
        assertEquals(1, new Gson().fromJson(session.getMapProvider(), MapTypeBean.class).getMapId());
        assertEquals(1, session.getMapType());
        MapTypeBean[] offered = new Gson().fromJson(session.getMapTypeJson(), MapTypeBean[].class);
        // In the stored list only the chosen first entry is marked as the default map.
        assertTrue(offered[0].isDefaultMap());
        assertFalse(offered[1].isDefaultMap());
        // The settings screen sets RESULT_OK so the main screen knows to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Hands main the result as if the settings screen had returned; main then puts a new
        // fragment in its container.
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), Activity.RESULT_OK, null);
        // Waits for a different fragment object, since the class stays DashboardFragment and only
        // the instance changes.
        idleUntil(() -> shown(main) != before);
        assertNotSame(before, shown(main));
        assertEquals(DashboardFragment.class, shown(main).getClass());
    }
}
