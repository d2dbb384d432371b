/*
 * Exercises the patrolman summary screen inside MainActivity through the ReportScreens helpers,
 * acting as a user would. Each test opens the report and waits on the main looper until the fixed
 * name column holds the four expected names. After that it picks dates, ticks filter rows, types
 * search text or taps headers. Every such action is followed by idleUntil on a column, because the
 * report reloads asynchronously and an assertion made straight after an action would read the old
 * rows. One test replaces RxJava's io scheduler with a trampoline and collects RxJava's global
 * errors, then resets RxJavaPlugins so later tests get the normal schedulers again.
 */
package com.taltator.flitrack.vts.masterreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.PlayBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The patrolman report for one day, against the stand-in's patrol visits.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterPatrolManSummaryTest extends ReportScreens {

    /**
     * The name column in the order the report shows it on opening. The setup waits for exactly
     * this list, so the initial load must have finished before any test starts.
     */
    private static final List<String> ALL = Arrays.asList("Anil Kumar", "Joseph D'Souza", "Lakshmi Devi", "Ramesh Gowda");

    @Before
    public void openTheReport() {
        // The tag is passed as a Supplier because open reads it only after initMenuStrings has set
        // the menu titles; a value read earlier could be unset.
        open(() -> AppConstants.tagPatrolmanSummary);
        idleUntil(() -> column(main, 0).equals(ALL));
    }

    /**
     * Picks midnight of yesterday through the date button, and the date picker sets both the day
     * and the time.
     */
    private void showYesterday() {
        pick(main, R.id.btnDate, daysAgo(1, 0, 0));
        // The wait keys on "06:05 AM" in column 4, a value only yesterday's data holds, so it ends
        // only once the reload has replaced the opening rows.
        idleUntil(() -> column(main, 4).contains("06:05 AM"));
    }

    @Test
    public void yesterdayShowsEachPatrolmansBeatAgainstItsAllocation() {
        showYesterday();

        // Each row lists the fixed name cell first and then the body cells, so a row index follows
        // the alphabetical name order and index 3 is the last name.
        List<List<String>> rows = rows(main);
        assertEquals(ALL, column(main, 0));
        // The whole row for a patrolman with visits, ending in column 17, whose cell reads
        // "<icon>" because rows() reports any cell with a visible icon that way.
        assertEquals(Arrays.asList("Ramesh Gowda", "PTL-01", "MG Road beat", "06:00 AM", "06:05 AM", "10:00 AM",
                "09:03 AM", "MG Road Metro", "Cubbon Park Gate", "7.0", "6.9", "2", "2", "6.8 km/h", "4.6 km/h", "2",
                "MG Road Metro", "<icon>"), rows.get(3));
        // A patrolman with no visits shows "--" for the actual times and the end place, and zero
        // for distance, visits and speeds, with no playback icon.
        assertEquals(Arrays.asList("Joseph D'Souza", "PTL-04", "Airport road beat", "08:00 AM", "--", "12:00 PM",
                "--", "Airport Road Toll", "Trumpet Flyover", "7.5", "0.0", "1", "0", "0.0 km/h", "0.0 km/h", "0",
                "--", "--"), rows.get(1));
        // Only columns 0, 10, 12 and 13 of the first row are checked.
        assertEquals(Arrays.asList("Anil Kumar", "1.4", "1", "4.4 km/h"),
                Arrays.asList(rows.get(0).get(0), rows.get(0).get(10), rows.get(0).get(12), rows.get(0).get(13)));
    }

    @Test
    public void thePlaybackIconPlaysThePatrolmansWalkOfTheDay() {
        showYesterday();

        // icon() maps column 17 to child 16 of the body row; performClick returns true only if a
        // click listener is set.
        assertTrue(icon(main, 3, 17).performClick());

        Intent playback = nextActivity(main);
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertTrue(playback.getBooleanExtra("isFromPatrolMan", false));
        // The vehicle id the row carries travels in the intent.
        assertEquals(901, playback.getIntExtra("vehicleId", 0));
        // The playback window runs from the first actual time in the row (06:05) to the last
        // (09:03) yesterday, as millis in the Asia/Kolkata zone that ReportScreens makes the
        // default.
        assertEquals(daysAgo(1, 6, 5).getTimeInMillis(), playback.getLongExtra(AppConstants.fromDateKey, 0));
        assertEquals(daysAgo(1, 9, 3).getTimeInMillis(), playback.getLongExtra(AppConstants.toDateKey, 0));
    }

    @Test
    public void aBranchTickedInTheFilterPanelNarrowsTheReport() {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // The company list fills asynchronously, so the test waits for its three entries before
        // ticking one.
        idleUntil(() -> ((ListView) main.findViewById(R.id.lvCompany)).getAdapter().getCount() == 3);
        tick(main, R.id.lvCompany, 1);
        // Branches load for the ticked company, and the branch list has no adapter until they
        // arrive.
        click(main, R.id.btnBranch);
        idleUntil(() -> ((ListView) main.findViewById(R.id.lvBranch)).getAdapter() != null);
        assertEquals("Bengaluru North", ((ListView) main.findViewById(R.id.lvBranch)).getAdapter().getItem(1));
        tick(main, R.id.lvBranch, 1);
        // Done applies the ticked branch and closes the panel, and the report reloads down to two
        // rows.
        click(main, R.id.btnDone);
        idleUntil(() -> column(main, 0).size() == 2);

        assertEquals(Arrays.asList("Anil Kumar", "Ramesh Gowda"), column(main, 0));
        assertEquals(View.GONE, main.findViewById(R.id.panelFilter).getVisibility());
    }

    @Test
    public void theSpeedFilterKeepsThePatrolmenFasterThanIt() {
        showYesterday();
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        click(main, R.id.btnSpeed);
        // The first speed option is checked by its text before it is ticked.
        assertEquals("Above 5 km/h", ((ListView) main.findViewById(R.id.lvSpeed)).getAdapter().getItem(0));
        tick(main, R.id.lvSpeed, 0);
        click(main, R.id.btnDone);
        // Applying "Above 5 km/h" leaves one row, the only patrolman whose speed is above it.
        idleUntil(() -> column(main, 0).size() == 1);

        assertEquals(Arrays.asList("Ramesh Gowda"), column(main, 0));
    }

    @Test
    public void aBranchNeedsATickedCompany() {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        idleUntil(() -> ((ListView) main.findViewById(R.id.lvCompany)).getAdapter().getCount() == 3);
        // Branch is tapped with no company ticked.
        click(main, R.id.btnBranch);

        // The code answers with a toast and leaves the branch list hidden instead of loading it.
        assertEquals(main.getString(R.string.please_select_company), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.lvBranch).getVisibility());
    }

    @Test
    public void leavingTheReportBeforeItsFilterChoicesArriveDropsThem() {
        List<Throwable> errors = new ArrayList<>();
        // RxJava routes errors with no subscriber left to receive them to this handler, so they
        // are collected rather than thrown.
        RxJavaPlugins.setErrorHandler(errors::add);
        // each request is answered as it is made, so the replies wait on the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // executePendingTransactions attaches the fragment at once, so its filter-choice
            // requests go out before the next screen replaces it.
            main.showFragment(AppConstants.tagPatrolmanSummary, null, false);
            main.getSupportFragmentManager().executePendingTransactions();
            // Replacing the screen with the railway employee report detaches the patrolman
            // fragment while its replies still wait on the main looper.
            main.showFragment(AppConstants.tagRailwayEmployeeSummary, null, false);
            main.getSupportFragmentManager().executePendingTransactions();
            // Idling delivers the waiting replies only after the fragment is gone.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The reset is in finally so the trampoline and the handler do not reach other tests,
            // even when this one fails.
            RxJavaPlugins.reset();
        }

        // An empty list means the late replies were dropped without raising any error.
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void theSearchNarrowsByNameAndAHeaderTapSorts() {
        showYesterday();
        ((EditText) main.findViewById(R.id.edSearch)).setText("SH");
        idleUntil(() -> column(main, 0).size() == 2);
        assertEquals(Arrays.asList("Lakshmi Devi", "Ramesh Gowda"), column(main, 0));
        ((EditText) main.findViewById(R.id.edSearch)).setText("");
        idleUntil(() -> column(main, 0).size() == 4);

        // tapHeader(10) taps header child 9, the actual km column. One tap sorts the values 0.0
        // and 1.4 up to 6.9 ascending.
        tapHeader(main, 10);
        assertEquals(Arrays.asList("Joseph D'Souza", "Anil Kumar", "Lakshmi Devi", "Ramesh Gowda"), column(main, 0));
        // A second tap on the same header reverses the order.
        tapHeader(main, 10);
        assertEquals(Arrays.asList("Ramesh Gowda", "Lakshmi Devi", "Anil Kumar", "Joseph D'Souza"), column(main, 0));
        TextView header = (TextView) ((LinearLayout) main.findViewById(R.id.table_header)).getChildAt(9);
        // The sorted header keeps its text and gains " ▼" after the second tap.
        assertEquals(main.getString(R.string.master_report_actual_km) + " \u25BC", header.getText().toString());
    }
}
