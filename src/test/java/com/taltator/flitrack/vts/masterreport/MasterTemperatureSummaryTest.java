/*
 * Exercises the temperature report across three screens: a range summary per port in MainActivity,
 * the days of one port, and the readings of one day. Each drill-down captures the intent that a
 * row tap sends and builds the next activity from it with Robolectric. The test then waits on the
 * main looper until that screen's rows have loaded. It also covers the range checks on Apply,
 * search and header sorting.
 */
package com.taltator.flitrack.vts.masterreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.masterreport.temprature.MasterTemperatureDetailActivity;
import com.taltator.flitrack.vts.masterreport.temprature.MasterTemperatureDetailSummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * The temperature summary for a range, the days of one object's port and one day's readings,
 * against the stand-in's temperature readings.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterTemperatureSummaryTest extends ReportScreens {

    @Before
    public void openTheReport() {
        // This screen opens by its menu title, not by a fragment tag.
        open(() -> AppConstants.temperatureReportTitle);
    }

    private void showTheLastThreeDays() {
        // The range runs from midnight three days ago to 23:59 yesterday.
        pick(main, R.id.btnFromDate, daysAgo(3, 0, 0));
        pick(main, R.id.btnToDate, daysAgo(1, 23, 59));
        click(main, R.id.btnApply);
        idleUntil(() -> rows(main).size() == 3);
    }

    @Test
    public void aRangeShowsEachPortAndARowLeadsToItsDaysAndTheirReadings() {
        showTheLastThreeDays();

        // Each port reads as the vehicle number with the port name in parentheses.
        assertEquals(Arrays.asList("KA05MN4321 (Cargo)", "KA51GH3456 (Cabin)", "KA51GH3456 (Cool box)"), column(main, 0));
        // Cells 1 to 3 of each row show one decimal and "°C"; readings below zero keep their sign,
        // as in -0.2°C.
        assertEquals(Arrays.asList("5.5\u00b0C", "3.5\u00b0C", "7.5\u00b0C"), rows(main).get(0).subList(1, 4));
        assertEquals(Arrays.asList("25.0\u00b0C", "24.0\u00b0C", "26.0\u00b0C"), rows(main).get(1).subList(1, 4));
        assertEquals(Arrays.asList("-0.2\u00b0C", "-2.0\u00b0C", "1.0\u00b0C"), rows(main).get(2).subList(1, 4));

        tapRow(main, 0);
        Intent days = nextActivity(main);
        assertEquals(MasterTemperatureDetailActivity.class.getName(), days.getComponent().getClassName());
        MasterTemperatureDetailActivity detail = Robolectric.buildActivity(MasterTemperatureDetailActivity.class, days)
                .setup().get();
        // This port has readings on two days of the range.
        idleUntil(() -> rows(detail).size() == 2);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String yesterday = format.format(daysAgo(1, 0, 0).getTime());

        assertEquals("KA05MN4321 (Cargo)", detail.getSupportActionBar().getTitle());
        // The days are listed oldest first: two days ago, then yesterday.
        assertEquals(Arrays.asList(format.format(daysAgo(2, 0, 0).getTime()), yesterday), column(detail, 0));
        // Yesterday's row carries its three temperature cells in columns 2 to 4, after the day
        // column and column 1.
        assertEquals(Arrays.asList("5.8\u00b0C", "4.0\u00b0C", "7.5\u00b0C"), rows(detail).get(1).subList(2, 5));

        tapRow(detail, 1);
        Intent readings = nextActivity(detail);
        assertEquals(MasterTemperatureDetailSummaryActivity.class.getName(), readings.getComponent().getClassName());
        MasterTemperatureDetailSummaryActivity day = Robolectric.buildActivity(
                MasterTemperatureDetailSummaryActivity.class, readings).setup().get();
        idleUntil(() -> rows(day).size() == 4);

        // The readings screen is titled with the day that was tapped.
        assertEquals(yesterday, day.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("06:00:00", "09:00:00", "12:00:00", "15:00:00"), column(day, 0));
        assertEquals(Arrays.asList("4.0\u00b0C", "5.5\u00b0C", "7.5\u00b0C", "6.0\u00b0C"), column(day, 1));
        // getCreatedFromResId tells which drawable resource the icon in column 2 was set from. The
        // reading in row 1 shows the on icon and the one in row 2 shows the off icon.
        assertEquals(R.drawable.ic_ac_on, shadowOf(icon(day, 1, 2).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_ac_off, shadowOf(icon(day, 2, 2).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRangeOverSevenDaysOrEndingBeforeItStartsShowsTheCodesMessage() {
        // From nine days ago to the default end is more than seven days, and the helper then tries
        // yesterday to two days ago, which ends before it starts.
        assertRangeMessages(9);
    }

    @Test
    public void theSearchNarrowsByObjectAndAHeaderTapSorts() {
        showTheLastThreeDays();
        ((EditText) main.findViewById(R.id.edSearch)).setText("Cool");
        idleUntil(() -> rows(main).size() == 1);
        assertEquals(Arrays.asList("KA51GH3456 (Cool box)"), column(main, 0));
        ((EditText) main.findViewById(R.id.edSearch)).setText("");
        idleUntil(() -> rows(main).size() == 3);

        // Column 3 holds the values 7.5, 26.0 and 1.0. One tap sorts them ascending, so the row
        // with 1.0 comes first and the row with 26.0 comes last.
        tapHeader(main, 3);
        assertEquals(Arrays.asList("KA51GH3456 (Cool box)", "KA05MN4321 (Cargo)", "KA51GH3456 (Cabin)"), column(main, 0));
    }
}
