package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.GpsDeviceTest;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.adapters.VehicleStatusAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.circleMenu.CircleMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The dashboards after login, one per variant (the dashboard id or the app package picks it). The
 * user ravi has 3 vehicles on the stand-in: one running, one stopped, one that never sent data (so
 * no idle or inactive one), and 9 alerts in the alert window.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest extends StandInTest {

    private MainActivity main;
    private ActivityController<MainActivity> controller;
    /**
     * Read by open() and set only by openOffline. JUnit makes a new instance per test, so every
     * other test starts with false.
     */
    private boolean offline;

    @Test
    public void samtrackerDashboardForId1258() {
        open("1258", null);
        TextView total = main.findViewById(R.id.txtTotal);
        // Counts come from a server reply on another thread, so the test waits until the view has
        // text.
        idleUntil(() -> total.getText().length() > 0);
        assertEquals(DashboardFragment.class, shown().getClass());
        assertEquals("3\nTotal", total.getText().toString());
        assertEquals("1\nRunning", text(R.id.txtRunning));
        assertEquals("0\nIdle", text(R.id.txtIdle));
        assertEquals("1\nStop", text(R.id.txtStop));
        assertEquals("0\nInactive", text(R.id.txtInactive));
        assertEquals("9\nAlert", text(R.id.txtDasAlert));
        // The total is also stored in the preferences: 3 vehicles.
        assertEquals(3, AppPreferences.getInstance(main).getTotalVehicles());

        // Idle has 0 vehicles, so the no-data message is expected. Alert starts AlertReport, and
        // running lists the one running vehicle.
        click(main, R.id.view_idle);
        assertNoDataMessage();
        click(main, R.id.view_alert);
        assertEquals(AlertReport.class.getName(), nextActivity(main).getComponent().getClassName());
        click(main, R.id.view_running);
        assertStatusList("RUNNING", "KA01AB1234");
    }

    @Test
    public void tracknsyncDashboardForId1694() {
        open("1694", null);
        TextView running = main.findViewById(R.id.txtRunning);
        idleUntil(() -> running.getText().length() > 0);
        assertEquals(DashboardFragment2.class, shown().getClass());
        assertEquals("1", running.getText().toString());
        assertEquals("1", text(R.id.txtStop));
        assertEquals("0", text(R.id.txtIdle));
        assertEquals("0", text(R.id.txtInactive));
        assertEquals("1", text(R.id.txtNodata));
        assertEquals("9", text(R.id.txtDasAlert));

        CircleMenuView menu = main.findViewById(R.id.circle_menu);
        assertEquals(5, menu.getChildCount());
        // Child 2 of the circle menu is the idle entry, and child 1 (clicked below) is stop.
        assertEquals(main.getString(R.string.idle), ((TextView) menu.getChildAt(2)).getText().toString());
        assertTrue(menu.getChildAt(2).performClick());
        assertNoDataMessage();
        assertTrue(menu.getChildAt(1).performClick());
        assertStatusList("STOP", "KA51GH3456");
    }

    @Test
    public void sigvtsngtDashboardForId1697() {
        open("1697", null);
        TextView total = main.findViewById(R.id.txtTotal);
        idleUntil(() -> total.getText().length() > 0);
        assertEquals(DashboardLayoutFragment.class, shown().getClass());
        assertEquals("3 Total", total.getText().toString());
        assertEquals("1 Running", text(R.id.txtRunning));
        assertEquals("0 Idle", text(R.id.txtIdle));
        assertEquals("1 Stop", text(R.id.txtStop));
        assertEquals("0 Inactive", text(R.id.txtInactive));
        assertEquals("1 No Data", text(R.id.txtNodata));
        assertEquals("9", text(R.id.txtDasAlert));

        click(main, R.id.rl_inactive);
        assertNoDataMessage();
        click(main, R.id.rl_nodata);
        assertStatusList("NODATA", "KA04JK7890");
    }

    @Test
    public void marutiDashboardForId1749() {
        open("1749", null);
        TextView all = main.findViewById(R.id.tv_all_vehicle_count);
        idleUntil(() -> all.getText().length() > 0);
        assertEquals(MarutiDashboard.class, shown().getClass());
        assertEquals("3", all.getText().toString());
        // Each ratio is count / total in percent. All is 3/3 = 100%, running is 1/3 = 33.33%, and
        // idle is 0/3, shown as 0.0%.
        assertEquals("100%", text(R.id.tv_all_vehicle_ratio));
        assertEquals("1", text(R.id.tv_running_vehicle_count));
        assertEquals("33.33%", text(R.id.tv_running_vehicle_ratio));
        assertEquals("0", text(R.id.tv_idle_vehicle_count));
        assertEquals("0.0%", text(R.id.tv_idle_vehicle_ratio));
        assertEquals("1", text(R.id.tv_stop_vehicle_count));
        assertEquals("0", text(R.id.tv_inactive_vehicle_count));
        assertEquals("1", text(R.id.tv_no_data_vehicle_count));
        assertEquals("9", text(R.id.tv_alert_count));

        click(main, R.id.panel_idle);
        assertNoDataMessage();
        click(main, R.id.panel_all);
        // The all panel lists every vehicle, in the order the server returns them.
        assertStatusList("TOTAL", "KA01AB1234", "KA51GH3456", "KA04JK7890");
    }

    @Test
    public void ambicaDashboardForTheAmbicaApp() {
        // The dashboard id stays 1258, as in the samtracker test, but the stored ambica package
        // picks a different dashboard.
        open("1258", "com.taltator.ambica.vts");
        TextView total = main.findViewById(R.id.tv_total);
        idleUntil(() -> total.getText().length() > 0);
        assertEquals(AmbicaDashboard.class, shown().getClass());
        assertEquals("3", total.getText().toString());
        assertEquals("1", text(R.id.tv_running));
        assertEquals("0", text(R.id.tv_idle));
        assertEquals("1", text(R.id.tv_stop));
        assertEquals("0", text(R.id.tv_inactive));
        assertEquals("1", text(R.id.tv_no_data));
        assertEquals("9", text(R.id.tv_alert));

        click(main, R.id.vg_in_active);
        assertNoDataMessage();
        click(main, R.id.vg_moving);
        assertStatusList("RUNNING", "KA01AB1234");
    }

    @Test
    public void ansDashboardForTheAnsApp() {
        open("1258", "com.taltator.ans.vts");
        TextView alert = main.findViewById(R.id.tv_alert);
        idleUntil(() -> alert.getText().length() > 0);
        assertEquals(AnsDashboard.class, shown().getClass());
        assertEquals("9", alert.getText().toString());
        assertEquals("1\nRunning", text(R.id.tv_running));
        assertEquals("1\nStop", text(R.id.tv_stop));
        assertEquals("0\nIdle", text(R.id.tv_idle));
        assertEquals("0\nInactive", text(R.id.tv_inactive));
        assertEquals("1\nNo Data", text(R.id.tv_no_data));
        // slices: running, stop, idle, inactive, no data, in percent of the total
        List<PieEntry> slices = ((PieChart) main.findViewById(R.id.pie_chart)).getData().getDataSet().getEntries();
        assertEquals(5, slices.size());
        // Running is 1 of 3 vehicles: 100/3 ≈ 33.33, within 0.01. Slice 2 (idle) is 0, and slice 4
        // (no data) is again 1 of 3.
        assertEquals(100f / 3, slices.get(0).getValue(), 0.01f);
        assertEquals(0f, slices.get(2).getValue(), 0f);
        assertEquals(100f / 3, slices.get(4).getValue(), 0.01f);

        click(main, R.id.iv_idle);
        assertNoDataMessage();
        click(main, R.id.iv_running);
        assertStatusList("RUNNING", "KA01AB1234");
    }

    @Test
    public void tilesOpenNothingWithoutTheVehicleStatusRight() {
        // Right 1243 is removed before the main screen is built. The test expects the running tile
        // to get no click listener (performClick returns false), while the alert icon still opens
        // AlertReport.
        open("1697", null, "1243");
        TextView running = main.findViewById(R.id.txtRunning);
        idleUntil(() -> running.getText().length() > 0);

        assertFalse(main.findViewById(R.id.rl_running).performClick());
        assertTrue(main.findViewById(R.id.imgAlert).performClick());
        assertEquals(AlertReport.class.getName(), nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void samtrackerTilesOpenNothingWithoutTheVehicleStatusRight() {
        open("1258", null, "1243");
        TextView running = main.findViewById(R.id.txtRunning);
        idleUntil(() -> running.getText().length() > 0);

        assertFalse(main.findViewById(R.id.view_running).performClick());
        assertFalse(main.findViewById(R.id.view_total).performClick());
        assertTrue(main.findViewById(R.id.view_alert).performClick());
    }

    @Test
    public void sigvtsngtDashboardMadeOfflineLoadsOnceOnline() {
        // The counts are empty while offline and appear only after the network returns and the
        // screen resumes.
        openOffline("1697", null, R.id.txtTotal);
        assertEquals("3 Total", text(R.id.txtTotal));
        click(main, R.id.rl_running);
        assertStatusList("RUNNING", "KA01AB1234");
    }

    @Test
    public void ambicaDashboardMadeOfflineLoadsOnceOnline() {
        openOffline("1258", "com.taltator.ambica.vts", R.id.tv_total);
        assertEquals("3", text(R.id.tv_total));
        click(main, R.id.vg_moving);
        assertStatusList("RUNNING", "KA01AB1234");
    }

    @Test
    public void serverErrorShowsItsMessage() {
        open("1258", null);
        TextView total = main.findViewById(R.id.txtTotal);
        idleUntil(() -> total.getText().length() > 0);
        // a user the server does not know: the dashboard request fails
        AppPreferences.getInstance(main).saveUser("9999", 3, "gone", "2", "1", "x", "Asia/Kolkata", "",
                "HH:mm:ss", "dd-MM-yyyy", "ADMIN", false, false, false, "", "", "", "", false);
        int toasts = ShadowToast.shownToastCount();

        // Showing the dashboard again makes it request its data as the unknown user.
        main.showFragment(AppConstants.dashboardTitle, null, false);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);

        assertEquals(main.getString(R.string.oops_something_wrong_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsTheNetworkMessage() {
        login();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is gone before the main screen is built, so the first dashboard load is
        // expected to toast the network message and leave the total empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        main = Robolectric.buildActivity(MainActivity.class, nextActivity(loginActivity)).setup().get();
        idleUntil(() -> ShadowToast.shownToastCount() > 0);

        assertEquals(DashboardFragment.class, shown().getClass());
        assertEquals(main.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.txtTotal));
    }

    // ---- helpers ----

    private LoginActivity loginActivity;

    /**
     * Keeps the login activity: open() calls it to save the dashboard id and menu labels, and the
     * tests take the started main intent from it.
     */
    private void login() {
        activateDemo();
        grantPermissions();
        loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(loginActivity, R.id.edUsername, "ravi");
        type(loginActivity, R.id.edPassword, "ravi@2024");
        click(loginActivity, R.id.btn_login);
        idleUntil(() -> nextActivity(loginActivity) != null);
    }

    /**
     * Logs ravi in as a user whose dashboard screen id is the given one, in the app of the given
     * package (null: this build's), without the given screen rights, and opens the main screen.
     */
    private void open(String dashboardId, String packageName, String... withoutRights) {
        login();
        if (!dashboardId.equals("1258")) {
            AppConstants.screenRights.replaceAll(id -> id.equals("1258") ? dashboardId : id);
            loginActivity.saveDashboardId(AppConstants.screenRights);
        }
        // With no ids given, the empty list removes nothing.
        AppConstants.screenRights.removeAll(List.of(withoutRights));
        loginActivity.setupMenuLabels();
        if (packageName != null) AppPreferences.getInstance(loginActivity).setPackageName(packageName);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back right after setup. Only the main
        // screen's first load then sees the phone offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (offline) shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class, nextActivity(loginActivity)).setup();
        main = controller.get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * Opens the dashboard while the phone is offline (it shows no counts), then brings the network
     * back and resumes the screen, until the count view shows the loaded count.
     */
    private void openOffline(String dashboardId, String packageName, int countId) {
        offline = true;
        open(dashboardId, packageName);
        assertEquals("", text(countId));
        // Pausing and resuming with the network back makes the dashboard load its counts.
        controller.pause().resume();
        idleUntil(() -> text(countId).length() > 0);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void assertNoDataMessage() {
        // snackbarText waits until the snackbar is shown. A status with no vehicles must not
        // switch to the status list.
        assertEquals(main.getString(R.string.nodata_available), GpsDeviceTest.snackbarText(main));
        assertFalse(shown() instanceof StatusListFragment);
    }

    /** The status list is shown for the status, with these vehicles once the server answered. */
    private void assertStatusList(String status, String... vehicles) {
        // The fragment switch and then the server's list reply both arrive later, so each is
        // waited for in turn.
        idleUntil(() -> shown() instanceof StatusListFragment);
        assertEquals(status, shown().getArguments().getString("status"));
        assertTrue(shown().getArguments().getBoolean(AppConstants.openFromDashboard));
        ListView list = main.findViewById(R.id.lv_vehicle_status);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(vehicles.length, list.getAdapter().getCount());
        // The vehicles are compared in order, by their VEHICLE_NUMBER field.
        for (int i = 0; i < vehicles.length; i++) {
            assertEquals(vehicles[i], ((VehicleStatusAdapter) list.getAdapter()).getItem(i)
                    .get("VEHICLE_NUMBER").getAsString());
        }
    }
}
