/*
 * Gives every activity that extends it shared setup and helpers. onCreate builds the preferences,
 * helper, progress dialog and disposable container, then applies the stored language; onDestroy
 * disposes every subscription registered through addDisposable. setupToolbar must run after the
 * layout is set, and the title, subtitle and home-button methods then act on the action bar it
 * found. setupMenuLabels and initMenuStrings fill static AppConstants maps and strings from
 * screenRights and the current resources, while saveDashboardId and saveLiveTrackingId store the
 * chosen screen ids in preferences. Network, toast and progress helpers wrap NetworkUtils,
 * ScreenHelper and one ProgressDialog shared by all progress calls.
 */
package com.taltator.flitrack.vts.widgets;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import common.base.app.core.network.ApiClient;
import common.base.app.core.network.ApiService;
import common.base.app.core.view.BaseView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppHelper;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.LocaleHelper;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity
        implements BaseView {

    /**
     * A static list of runtime permissions that is not read anywhere in this class. The parameters
     * of saveDashboardId and saveLiveTrackingId share this name and hide it inside those methods.
     */
    public static String[] permissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Built with the activity in onCreate. getHelper creates one with the application context only
     * while this is still null, for example when it is called before onCreate.
     */
    private AppHelper helper;
    private AppPreferences preferences;
    /**
     * Set only by setupToolbar when the layout has R.id.toolbar. It stays null otherwise, and then
     * the title, subtitle and home-button methods do nothing.
     */
    private ActionBar actionBar;
    /**
     * The activity itself, assigned in onCreate. Helpers that read it before then see null.
     */
    private Context context;
    private Gson gson;
    /**
     * A single dialog per activity that every progress method reuses, so repeated show requests
     * never stack dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * Collects subscriptions handed in through addDisposable so onDestroy can end them together.
     * It is null until onCreate runs.
     */
    private CompositeDisposable disposables;
    /**
     * Starts as "en". onCreate replaces it with the stored language, and setupLanguage then
     * normalises it in place, so after onCreate it holds the tag that was actually applied.
     */
    public String language = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, so the activity is set up before any field below is used.
        super.onCreate(savedInstanceState);

        // context and preferences are assigned before setupLanguage runs. It shows toasts through
        // context and saves through getSession(), which returns preferences, so reordering these
        // lines would break it.
        context = this;
        preferences = new AppPreferences(this);
        helper = new AppHelper(this);
        language = preferences.getAppLanguage();
        // The dialog is only created here. setProgressVisible shows and hides it later.
        progressDialog = new ProgressDialog(context,R.style.CustomDialogTheme);
        disposables = new CompositeDisposable();
        // The language step comes last because it needs every field assigned above it.
        setupLanguage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the system details screen for this app so the user can grant permissions by hand, and
     * shows a short toast at the same time.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI points the settings screen at this app, using its own package name.
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        // NEW_TASK runs settings in its own task. NO_HISTORY keeps it out of the back stack once
        // the user leaves it, and EXCLUDE_FROM_RECENTS keeps it off the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        // The toast is shown as soon as the settings screen is started, without waiting for the
        // user to come back.
        showMessage(getString(R.string.permission_application));
    }

    public void showNetworkError() {
        NetworkUtils.showNetworkError(this);
    }

    /**
     * Another name for isConnected, which asks NetworkUtils with this activity's context.
     */
    public boolean isInternetAvailable() {
        return isConnected();
    }

    public void showNoInternetMessage() {
        showMessage(getString(R.string.internet_connection_not_available));
    }

    /**
     * Another name for setProgressVisible, with the same show and hide rules.
     */
    public void showLoading(boolean show) {
        setProgressVisible(show);
    }

    public void showServerError() {
        showMessage(context.getString(R.string.oops_something_wrong_server));
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed before the superclass teardown, so none of them keeps running
        // after the activity is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow enabled by enableHomeButton arrives with this id and closes the
        // screen. The item is still passed to the superclass, and its result is returned for every
        // item, including this one.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Menu entries depend on the app package and on the ids present in AppConstants.screenRights
    public void setupMenuLabels() {
        // menuEntries is static and shared by every activity. It is emptied here, so it always
        // reflects only the most recent call and the current screenRights.
        AppConstants.menuEntries.clear();

        // The menu labels are chosen by the application package name. In every branch the
        // dashboard entry takes the first id found in screenRights, in the order 1258, 1694, 1697,
        // 1749. If none is found, no dashboard entry is added. Live tracking prefers 2032 over
        // 1475, except in the findlotracker branch. Entries put without a contains check are added
        // even when screenRights is empty.
        switch (getPackageName()) {
            // This branch adds 1258 without checking screenRights, unlike the branches that test for
            // it.
            case "com.taltator.fleetsecure.vts":
                AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));
                // From here on, this package's entries are fixed. Because these are put calls
                // keyed by id, a key that is already present only gets its label replaced, so each
                // id appears once.
                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            // Two package names share this branch. It adds 1697 as the dashboard without checking
            // screenRights and has no fuel graph (1453) or digital port (1285) entry.
            case "com.taltator.aditi.vts":
            case "com.taltator.uctracking.vts":
                AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));

                // Only one live-tracking key is added. If screenRights holds both "1475" and
                // "2032", only "2032" goes in, under the LIVE_TRACKING label.
                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));


                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;

            // The dashboard chain stops at the first match. If screenRights holds "1694" and
            // "1749", only "1694" gets the DASHBOARD label and "1749" is skipped.
            case "com.taltator.indiantrucker.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            case "com.taltator.ambica.vts":

                // The same unconditional 1697 dashboard as the branch above, but this list also
                // adds the fuel graph entry 1453.
                AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            case "com.taltator.findlotracker.vts":
                // This branch adds no dashboard entry at all. It checks 1475 before 2032, so if
                // both rights are present, the live-tracking key is "1475".
                if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));

                break;
            case "com.taltator.routeinfotechtrackingsolution.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                // Only vehicle status and GPS device follow, which is the shortest fixed list of
                // any branch.
                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            // This branch and the three after it build the same menu: the dashboard and
            // live-tracking chains, then nine fixed ids that include 1285 and 1453.
            case "com.taltator.vts360.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            case "com.taltator.trackbook.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            case "com.taltator.sanagps.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            case "com.taltator.skgps.vts":
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                break;
            // Any package name not listed above lands here. This is the only branch that adds
            // 9999, 2569, 2630 and 2749.
            default:
                // For example, if screenRights holds only "1749" and "1475", this branch adds
                // "1749" as the dashboard, "1475" as live tracking and thirteen fixed ids, fifteen
                // entries in all.
                if (AppConstants.screenRights.contains("1258"))
                    AppConstants.menuEntries.put("1258", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1694"))
                    AppConstants.menuEntries.put("1694", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1697"))
                    AppConstants.menuEntries.put("1697", getString(R.string.DASHBOARD));
                else if (AppConstants.screenRights.contains("1749"))
                    AppConstants.menuEntries.put("1749", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032"))
                    AppConstants.menuEntries.put("2032", getString(R.string.LIVE_TRACKING));
                else if (AppConstants.screenRights.contains("1475"))
                    AppConstants.menuEntries.put("1475", getString(R.string.LIVE_TRACKING));

                AppConstants.menuEntries.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.menuEntries.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.menuEntries.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.menuEntries.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.menuEntries.put("1212", getString(R.string.ALERT));
                AppConstants.menuEntries.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.menuEntries.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.menuEntries.put("1780", getString(R.string.GPS_DEVICE));
                AppConstants.menuEntries.put("9999", getString(R.string.MACHINE_SUMMARY));
                AppConstants.menuEntries.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));

                AppConstants.menuEntries.put("2569", getString(R.string.RAILWAY_EMPLOYEE_REPORT));
                AppConstants.menuEntries.put("2630", getString(R.string.PATROL_MAN_REPORT));
                AppConstants.menuEntries.put("2749", getString(R.string.GEOFENCE_TRIP_SUMMARY));
                break;
        }
    }

    /**
     * Copies the localised screen titles into static AppConstants fields for other code to read.
     * The strings come from this activity's resources at the time of the call, and they keep those
     * values until the method is called again, so a language change needs another call.
     */
    public void initMenuStrings() {
        AppConstants.dashboardTitle = getString(R.string.DASHBOARD);
        AppConstants.liveTrackingTitle = getString(R.string.LIVE_TRACKING);
        AppConstants.alertTitle = getString(R.string.ALERT);
        AppConstants.vehicleStatusTitle = getString(R.string.VEHICLE_STATUS);
        AppConstants.travelSummaryTitle = getString(R.string.TRAVEL_SUMMARY);
        AppConstants.dailyTravelDetailTitle = getString(R.string.DAILY_TRAVEL_DETAIL);
        AppConstants.stoppageSummaryTitle = getString(R.string.STOPPAGE_SUMMARY);
        AppConstants.gpsDeviceTitle = getString(R.string.GPS_DEVICE);
        AppConstants.distanceSummaryTitle = getString(R.string.DISTANCE_SUMMARY);
        AppConstants.supportTitle = getString(R.string.SUPPORT);
        AppConstants.weaponTrackingTitle = getString(R.string.WEAPON_TRACKING);
        AppConstants.rfidReportTitle = getString(R.string.RF_ID_REPORT);
        AppConstants.temperatureReportTitle = getString(R.string.TEMPERATURE_REPORT);
        AppConstants.fuelDrawerGraphTitle = getString(R.string.FUEL_GRAPH);
        AppConstants.digitalPortSummaryTitle = getString(R.string.DIGITAL_PORT_SUMMARY);
        AppConstants.tagMachine = getString(R.string.MACHINE_SUMMARY);

        AppConstants.tagRailwayEmployeeSummary = getString(R.string.RAILWAY_EMPLOYEE_REPORT);
        AppConstants.tagPatrolmanSummary = getString(R.string.PATROL_MAN_REPORT);
        AppConstants.tagGeofenceTripSummary = getString(R.string.GEOFENCE_TRIP_SUMMARY);
        AppConstants.parkingTitle = getString(R.string.PARKING);
    }

    /**
     * Looks up R.id.toolbar, so it must be called after the layout has been set. Before that,
     * findViewById finds nothing and actionBar stays null.
     */
    public void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);

            if (toolbar != null) {
                setSupportActionBar(toolbar);
                actionBar = getSupportActionBar();
            }
        } catch (Exception e) {
            // Any failure is printed and ignored, which leaves actionBar unchanged.
            e.printStackTrace();
        }
    }

    /** Hooks the layout's navigation drawer (R.id.drawer), where it has one, to the toolbar's button. */
    public void initDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without a drawer or a toolbar returns silently, with no toggle attached.
        if (drawer == null || toolbar == null) return;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.open_menu, R.string.close_menu);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar icon to match whether the drawer is open or closed right now.
        toggle.syncState();
    }

    /**
     * Normalises the stored language tag before applying it. A region suffix is dropped, so
     * "pt-BR" becomes "pt". "he" is rewritten to "iw", the older code Java's Locale uses for
     * Hebrew. Any language other than "en" that ScreenHelper.isLocaleAvailable rejects falls back to
     * "en" and shows a toast. Whatever language is finally applied is also saved back to the
     * preferences. Any exception is swallowed, so the field may keep a partly normalised value.
     */
    public void setupLanguage() {
        try {
            // Only the first part of the tag is kept, so "zh-Hant-TW" becomes "zh". A null
            // language throws here, and the catch below leaves it null with no locale applied.
            String[] locale = language.split("-");
            if (locale.length > 1)
                language = locale[0];

            if (language.equals("he"))
                language = "iw";

            // "en" skips the availability check and is always applied directly.
            if (language.equals("en")) {
                new LocaleHelper().setLocale(context, language);
                getSession().setAppLanguage(language);
            } else {
                if (ScreenHelper.isLocaleAvailable(language)) {
                    new LocaleHelper().setLocale(context, language);
                    getSession().setAppLanguage(language);
                } else {
                    // For example, a stored tag that isLocaleAvailable rejects is replaced by
                    // "en". A toast explains the switch, and "en" is then applied and saved like
                    // any other language.
                    language = "en";
                    showMessage(getString(R.string.selected_language_is_not_support_by_your_mobile));

                    new LocaleHelper().setLocale(context, language);
                    getSession().setAppLanguage(language);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when setupToolbar found no toolbar.
     */
    public void setToolbarTitle(String title) {
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    /**
     * Has the same null guard as setToolbarTitle, so with no toolbar the subtitle is dropped.
     */
    public void setToolbarSubtitle(String title) {
        if (actionBar != null)
            actionBar.setSubtitle(title);
    }

    /**
     * Shows the up arrow. Pressing it sends android.R.id.home, and onOptionsItemSelected answers
     * that by finishing the activity.
     */
    public void enableHomeButton() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Each call asks AppDatabase.getInstance with this activity's context. Nothing is stored in
     * this class.
     */
    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Created on first use and then reused by later calls on this activity.
     */
    public Gson getGson() {
        if (gson == null)
            gson = new Gson();

        return gson;
    }

    /**
     * Returns the AppPreferences built in onCreate, which is null before then.
     */
    public AppPreferences getSession() {
        return preferences;
    }

    /**
     * Falls back to the application context when onCreate has not yet created the helper.
     */
    public AppHelper getHelper() {
        if (helper == null)
            helper = new AppHelper(getApplicationContext());
        return helper;
    }

    /**
     * Builds an ApiService from the ApiClient instance on every call. This class caches no result.
     */
    public ApiService getViewModel() {
        return ApiClient.getInstance(context).create(ApiService.class);
    }

    /**
     * A short toast. showToast below uses the long duration for the same kind of text.
     */
    public void showMessage(String message) {
        ScreenHelper.showShortToast(context, message);
    }

    public void showToast(String message) {
        ScreenHelper.showLongToast(context, message);
    }

    public void showProgress() {
        setProgressVisible(true);
    }

    @Override
    public void hideProgress() {
        setProgressVisible(false);
    }

    public boolean isConnected() {
        return NetworkUtils.isConnected(context);
    }

    @Override
    public void onError(String message) {
        hideProgress();
        showServerError();
    }

    /**
     * Shows the same toast text as showServerError.
     */
    public void notifyServerError() {
        showMessage(context.getString(R.string.oops_something_wrong_server));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(context, activityClass));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Shows or hides the shared progress dialog. On Lollipop and above, it also colours the dialog
     * window's status bar with R.color.ActionBar on every call.
     */
    public void setProgressVisible(boolean show) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status Bar color
                Window window = progressDialog.getWindow();
                // The dialog's window can be null, and in that case the colour step is skipped
                // while show or dismiss still runs.
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(context, R.color.ActionBar));
                }
            }

            if (show) {
                // The isShowing checks make repeated calls harmless: showing twice or dismissing
                // an already hidden dialog does nothing.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // Any exception from styling, show or dismiss is printed and swallowed, so callers are
            // never interrupted by a failed progress change.
            e.printStackTrace();
        }
    }

    /**
     * Colours this activity's own status bar, but only on Lollipop and above.
     */
    public void setStatusBarColor(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // parseColor accepts forms such as "#FF0000" or "#80FF0000". An unparsable string
            // throws IllegalArgumentException, which is not caught here.
            window.setStatusBarColor(Color.parseColor(value));
        }
    }

    /**
     * Saves the first dashboard id found, in the same order the menu uses: 1258, 1694, 1697, 1749.
     * For ["1697", "1749"] it saves "1697". If none matches, nothing is written and any earlier
     * value is kept.
     */
    public void saveDashboardId(ArrayList<String> permissions) {
        if (permissions.contains("1258"))
            getSession().setDashboardId("1258");
        else if (permissions.contains("1694"))
            getSession().setDashboardId("1694");
        else if (permissions.contains("1697"))
            getSession().setDashboardId("1697");
        else if (permissions.contains("1749"))
            getSession().setDashboardId("1749");
    }

    /**
     * Checks 1475 before 2032, the reverse of most menu branches. With both present it saves
     * "1475", and with neither it writes nothing.
     */
    public void saveLiveTrackingId(ArrayList<String> permissions) {
        if (permissions.contains("1475"))
            getSession().setLiveTrackingId("1475");
        else if (permissions.contains("2032"))
            getSession().setLiveTrackingId("2032");
    }

    // ---- master reports ----

    /** The session, under the name the report detail screens use. */
    public AppHelper getSessionHelper() {
        // Returns the AppHelper from getHelper, not the AppPreferences that getSession returns.
        return getHelper();
    }

    public ApiService getApiService() {
        // Another name for getViewModel, so each call builds a new ApiService.
        return getViewModel();
    }

    /** Shows the toolbar's back arrow; it closes the screen (onOptionsItemSelected). */
    public void setupBackButton() {
        enableHomeButton();
    }

    /**
     * An overload with the same effect as showLoading and setProgressVisible.
     */
    public void showProgress(boolean show) {
        setProgressVisible(show);
    }

    public void showErrorMessage() {
        // Shows the generic server-error toast through notifyServerError.
        notifyServerError();
    }
}
