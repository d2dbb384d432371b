/*
 * Exercises the railway employee summary in MainActivity: a one-day range, the filter panel,
 * search and sorting, and the stops screen that a row opens. Robolectric does not start
 * activities, so the test captures the intent that a row tap sends and builds
 * MasterRailwayEmployeeDetail from that intent itself. Every read of the table waits on the main
 * looper first, because each reload is asynchronous.
 */
package com.taltator.flitrack.vts.masterreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.masterreport.railwayemployee.MasterRailwayEmployeeDetail;
import com.taltator.flitrack.vts.models.RailwayEmployeeSummaryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The railway employee summary for a range and the stops of one employee, against the
 * stand-in's line visits.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterRailwayEmployeeSummaryTest extends ReportScreens {

    /**
     * The name column on opening, in order; the setup waits for exactly this list.
     */
    private static final List<String> ALL = Arrays.asList("Mohan Babu", "Shobha Nair", "Venkatesh Rao");

    @Before
    public void openTheReport() {
        open(() -> AppConstants.tagRailwayEmployeeSummary);
        idleUntil(() -> column(main, 0).equals(ALL));
    }

    private void showYesterday() {
        // Both ends are picked, midnight and 23:59 of yesterday, and then Apply is tapped. Nothing
        // reloads until Apply.
        pick(main, R.id.btnFromDate, daysAgo(1, 0, 0));
        pick(main, R.id.btnToDate, daysAgo(1, 23, 59));
        click(main, R.id.btnApply);
        // The wait keys on "Completed" in the status column, which marks the reloaded rows.
        idleUntil(() -> column(main, 3).contains("Completed"));
    }

    @Test
    public void aRangeShowsEachEmployeesLineAndARowOpensTheStops() {
        showYesterday();
        // The date prefix of the time cells uses the same "dd-MM-yyyy" pattern saved as the user's
        // date format.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(daysAgo(1, 0, 0).getTime());

        assertEquals(ALL, column(main, 0));
        // The whole row of one employee, from the name and status through places, distance, speed
        // and stop counts to the last identifier column.
        assertEquals(Arrays.asList("Venkatesh Rao", "RLY-01", "Yeshwanthpur - City line", "Completed",
                yesterday + " 07:05 AM", yesterday + " 10:10 AM", "Yeshwanthpur Station", "Bengaluru City Station",
                "5.6", "2.6 km/h", "5", "5", "0", "867530011224401"), rows(main).get(2));
        // A partial line: status, distance and the three counts in columns 10 to 12.
        assertEquals(Arrays.asList("Partial", "1.2", "2", "2", "3"), Arrays.asList(rows(main).get(1).get(3),
                rows(main).get(1).get(8), rows(main).get(1).get(10), rows(main).get(1).get(11), rows(main).get(1).get(12)));
        // An absent employee has no start time ("--") and zero stops.
        assertEquals(Arrays.asList("Absent", "--", "0"), Arrays.asList(rows(main).get(0).get(3),
                rows(main).get(0).get(4), rows(main).get(0).get(10)));

        tapRow(main, 2);
        Intent opened = nextActivity(main);
        assertEquals(MasterRailwayEmployeeDetail.class.getName(), opened.getComponent().getClassName());
        // The row's summary item travels serialized in the intent.
        assertEquals("Venkatesh Rao", ((RailwayEmployeeSummaryItem) opened
                .getSerializableExtra(AppConstants.railwayEmployeeSummaryDataKey)).getEmployeeName());
        MasterRailwayEmployeeDetail detail = Robolectric.buildActivity(MasterRailwayEmployeeDetail.class, opened)
                .setup().get();
        // The detail screen loads its stops asynchronously; the wait is for all five.
        idleUntil(() -> rows(detail).size() == 5);

        assertEquals("Venkatesh Rao", detail.getSupportActionBar().getTitle());
        // Each stop reads sequence, arrival, time spent, departure and place. The time spent is
        // departure minus arrival: 07:10 - 07:05 = 00:05, and 07:55 - 07:40 = 00:15 on the next
        // row.
        assertEquals(Arrays.asList("1", yesterday + " 07:05 AM", "00:05", yesterday + " 07:10 AM",
                "Yeshwanthpur Station"), rows(detail).get(0));
        assertEquals(Arrays.asList("2", yesterday + " 07:40 AM", "00:15", yesterday + " 07:55 AM", "LC Gate 14"),
                rows(detail).get(1));
    }

    @Test
    public void aRowWithoutStopsOpensNothing() {
        // Row 0 is the absent employee, who has no stops.
        tapRow(main, 0);

        assertEquals(main.getString(R.string.no_data_avail), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no activity is started: nextActivity returns null.
        assertNull(nextActivity(main));
    }

    @Test
    public void aBranchTickedInTheFilterPanelNarrowsTheReport() {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        idleUntil(() -> ((ListView) main.findViewById(R.id.lvCompany)).getAdapter().getCount() == 3);
        tick(main, R.id.lvCompany, 1);
        click(main, R.id.btnBranch);
        idleUntil(() -> ((ListView) main.findViewById(R.id.lvBranch)).getAdapter() != null);
        tick(main, R.id.lvBranch, 1);
        // This screen applies the filter with btnFilterApply, where the patrolman screen uses
        // btnDone.
        click(main, R.id.btnFilterApply);
        idleUntil(() -> column(main, 0).size() == 1);

        assertEquals(Arrays.asList("Venkatesh Rao"), column(main, 0));
    }

    @Test
    public void theSearchNarrowsByNameAndAHeaderTapSorts() {
        ((EditText) main.findViewById(R.id.edSearch)).setText("sh");
        idleUntil(() -> column(main, 0).size() == 2);
        assertEquals(Arrays.asList("Shobha Nair", "Venkatesh Rao"), column(main, 0));

        // Header 0 is the corner over the name column. After two taps the two names are in reverse
        // order.
        tapHeader(main, 0);
        tapHeader(main, 0);
        assertEquals(Arrays.asList("Venkatesh Rao", "Shobha Nair"), column(main, 0));
    }
}
