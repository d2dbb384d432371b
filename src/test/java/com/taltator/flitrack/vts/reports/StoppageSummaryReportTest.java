/*
 * Tests the stoppage summary report on the shared `main` activity, which the `@Before` step opens
 * with its six first rows loaded. One test applies a four-day range and checks each vehicle's stop
 * count. It then follows a row tap into StopDetail and a stop tap into StoppageMap, checking the
 * extras handed on at each step. Another test ticks a branch before applying the range and checks
 * that only that branch's vehicles remain. The third leaves the range rules to the inherited
 * assertRangeMessages.
 */
package com.taltator.flitrack.vts.reports;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.StoppageMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The stoppage summary of the demo user's six vehicles over a range holding all their points (the
 * stand-in's three days), the stops of one vehicle and one stop on the map; the branch filter and
 * the range rules.
 */
@RunWith(RobolectricTestRunner.class)
public class StoppageSummaryReportTest extends VehicleReportScreens {

    /**
     * The expected column 0 after a range is applied; it is compared as a whole list, so the row
     * order matters as well as the six numbers.
     */
    private static final List<String> VEHICLES = Arrays.asList("KA01AB1234", "KA05MN4321", "KA03CD5678",
            "KA02EF9012", "KA51GH3456", "KA04JK7890");

    @Before
    public void openTheReport() {
        // Runs before every test, so each one starts from the open report with its first rows
        // already shown.
        openWithItsFirstRows(() -> AppConstants.stoppageSummaryTitle);
    }

    @Test
    public void aRangeListsEachVehiclesStopsAndARowListsThemWithOneOnTheMap() {
        showTheLastFourDays();

        assertEquals(VEHICLES, column(main, 0));
        // Column 2 holds the stop counts in the same row order as VEHICLES; the last vehicle has 0
        // stops, and its column 3 reads "00:00".
        assertEquals(Arrays.asList("24", "21", "22", "5", "21", "0"), column(main, 2));
        assertEquals("00:00", rows(main).get(5).get(3));

        tapRow(main, 0);
        Intent stops = nextActivity(main);
        assertEquals(StopDetail.class.getName(), stops.getComponent().getClassName());
        assertEquals(101, stops.getIntExtra("vehicleId", 0));
        assertEquals("KA01AB1234", stops.getStringExtra("vehicleNumber"));
        // StopDetail is built from the very intent the tap produced, so it loads the stops of
        // vehicle 101; its list fills later, hence the wait that follows.
        StopDetail detail = Robolectric.buildActivity(StopDetail.class, stops).setup().get();
        ListView list = detail.findViewById(R.id.lv_StopDetailList);
        idleUntil(() -> list.getAdapter().getCount() > 0);

        // 24 matches the first row's count in column 2 of the summary.
        assertEquals(24, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 1, the second stop.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Stop No. 2", text(second, R.id.tv_stop_no));
        assertEquals("01:17", text(second, R.id.tv_stop_duration));

        // Clicking position 1 must hand that stop's coordinates and the vehicle number to the map;
        // the doubles are compared within 1e-9.
        list.performItemClick(second, 1, 1);
        Intent map = nextActivity(detail);
        assertEquals(StoppageMap.class.getName(), map.getComponent().getClassName());
        assertEquals(12.97383, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(77.60663, map.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("KA01AB1234", map.getStringExtra("vehicleNo"));
    }

    @Test
    public void tickedBranchesNarrowTheVehicles() {
        ListView branches = main.findViewById(R.id.lv_branch);
        idleUntil(() -> branches.getAdapter() != null);
        // The branch list stays hidden until btn_branch is pressed, and it hides again once the
        // range is applied, as checked at the end.
        assertEquals(View.GONE, branches.getVisibility());
        click(main, R.id.btn_branch);
        assertEquals(View.VISIBLE, branches.getVisibility());
        assertEquals(3, branches.getAdapter().getCount());
        assertEquals("Airport Desk", branches.getAdapter().getItem(2));

        // The tick comes before the range is applied, so the request already carries the branch;
        // only the two vehicles of index 2, "Airport Desk", come back.
        tick(main, R.id.lv_branch, 2);
        showTheLastFourDays();

        assertEquals(Arrays.asList("KA51GH3456", "KA04JK7890"), column(main, 0));
        assertEquals(Arrays.asList("Airport Desk", "Airport Desk"), column(main, 1));
        assertEquals(View.GONE, branches.getVisibility());
    }

    @Test
    public void aRangeOverSevenDaysOrEndingBeforeItStartsShowsTheCodesMessage() {
        assertRangeMessages(8);
    }

    /**
     * Reads a row's TextView as a plain string; the id must belong to a TextView, or the cast
     * fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
