/*
 * Checks the reports menu of MainActivity when the stored package name is the route-info one. Each
 * test first adds rights codes to the static AppConstants.screenRights list and then builds
 * MainActivity, so the activity sees those rights when it sets up. The tests then open
 * ReportsHome, either through the drawer row or directly by title. Helpers inherited from
 * ReportScreens click cards, read the intent a card started and wait on the main looper. The main
 * field holds the activity they act on. A card's intent is either checked alone, or built into its
 * activity so that activity's report fragment and rows can be checked too.
 */
package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.masterreport.ReportScreens;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.TravelSummaryReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The reports menu of the routeinfotechtrackingsolution app: its drawer row, the cards the user's
 * rights allow, and the report each card opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsHomeTest extends ReportScreens {

    @Before
    public void inTheRouteInfoApp() {
        // Runs before each test builds its MainActivity, so the package name is already stored
        // when the activity starts.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .setPackageName("com.taltator.routeinfotechtrackingsolution.vts");
    }

    @Test
    public void theDrawersReportsRowShowsTheCardsTheRightsAllow() {
        // Added before the activity is built, so the drawer and cards are laid out from this set.
        AppConstants.screenRights.addAll(Arrays.asList("1258", "1243", "1217", "1212"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.rv_drawer);
        // the reports row, then the app's own four
        idleUntil(() -> menu.getChildCount() == 5);
        // Child 0 is the reports row; the other four rows come after it.
        View row = menu.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.txtDrawer)).getText().toString().startsWith("Reports"));

        // The click changes fragments through a transaction, so the test waits until
        // frame_container holds ReportsHome before reading the cards.
        row.performClick();
        idleUntil(() -> shown() instanceof ReportsHome);

        assertEquals("Reports", main.getSupportActionBar().getTitle());
        // With these four rights, the distance summary and playback cards stay hidden and the
        // other four show.
        assertEquals(View.GONE, main.findViewById(R.id.cv_distance_summary).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_stoppage_summary).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_vehicle_info).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_driver_info).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_alert_report).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cv_playback_report).getVisibility());
    }

    @Test
    public void eachCardOpensItsReport() {
        // This set differs from the drawer test's set, and here the playback card is visible.
        AppConstants.screenRights.addAll(Arrays.asList("1228", "1243", "1217", "1212", "2032"));
        openReportsHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_playback_report).getVisibility());

        click(main, R.id.cv_stoppage_summary);
        // started() checks the class and ScreenName of the intent, then runs that activity so its
        // report fragment can be inspected.
        FragmentActivity stoppage = started(RoutInfoReportsActivity.class, "stoppageSummary");
        assertTrue(report(stoppage) instanceof StoppageSummaryReport);
        assertEquals("Stoppage Summary", ((RoutInfoReportsActivity) stoppage).getSupportActionBar().getTitle());
        idleUntil(() -> rows(stoppage).size() == 6);

        click(main, R.id.cv_distance_summary);
        // Passing null works because getStringExtra returns null when the intent carries no
        // ScreenName, so the check passes only if the extra is absent.
        FragmentActivity distance = started(DistanceSummary.class, null);
        assertTrue(report(distance) instanceof TravelSummaryReport);
        assertEquals("Distance Summary", ((DistanceSummary) distance).getSupportActionBar().getTitle());
        idleUntil(() -> rows(distance).size() == 6);

        // For these two cards only the intent is checked; the activities are not built.
        click(main, R.id.cv_vehicle_info);
        assertEquals("vehicleInfo", nextActivity(main).getStringExtra("ScreenName"));
        click(main, R.id.cv_alert_report);
        assertEquals(AlertReport.class.getName(), nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkACardShowsTheNetworkMessage() {
        AppConstants.screenRights.add("1217");
        openReportsHome();
        // The network is cut after ReportsHome is already showing, so only the card's own
        // connectivity check is exercised.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(main, R.id.cv_stoppage_summary);

        assertEquals(main.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        // A null next activity means the click started nothing.
        assertNull(nextActivity(main));
    }

    private void openReportsHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Skips the drawer and asks for the fragment by the reports title string, with no
        // arguments.
        main.showFragment(main.getString(R.string.reports), null, false);
        idleUntil(() -> shown() instanceof ReportsHome);
    }

    private Fragment shown() {
        // Returns null until the transaction commits; instanceof is false on null, so idleUntil
        // keeps waiting.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The activity the last card started, of this class and with this ScreenName, running. */
    private FragmentActivity started(Class<? extends FragmentActivity> type, String screenName) {
        Intent intent = nextActivity(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(screenName, intent.getStringExtra("ScreenName"));
        // setup() takes the activity through create, start and resume with the card's intent, as
        // the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Fragment report(FragmentActivity activity) {
        // The report a screen hosts sits in report_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.report_container);
    }
}
