/*
 * Opens the geofence trip summary from the drawer of a logged-in MainActivity and checks its table
 * against known tracks. @Before builds MainActivity, taps the drawer row and waits for the table.
 * showThePastRange() then picks from and to dates 2900 and 1445 minutes back, applies them and
 * waits for the six trips. Table reading, date picking, header taps and the range-message check
 * are inherited through ReportScreens, and they work on the main field set here.
 */
package com.taltator.flitrack.vts.masterreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.masterreport.geofencetrip.MasterGeofenceTripSummary;
import com.taltator.flitrack.vts.models.PlayPathItem;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The geofence trip summary of the demo user, opened from the drawer, against the stand-in's
 * tracks and the geofences of demo's companies (Head office, Peenya yard, Airport desk zone).
 * From 2900 to 1445 minutes ago 101, 102 and 103 each leave their geofence and come back once;
 * 105 drives from the Head office to the Airport desk zone and back and there again.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterGeofenceTripSummaryTest extends ReportScreens {

    @Before
    public void openTheReport() {
        // logIn supplies the intent that MainActivity starts from; the result goes into the
        // inherited main field that the helpers read.
        main = Robolectric.buildActivity(MainActivity.class, logIn("demo", "demo123")).setup().get();
        tapDrawerRow(main, main.getString(R.string.GEOFENCE_TRIP_SUMMARY));
        idleUntil(() -> main.findViewById(R.id.fixTableLayout) != null);
    }

    /**
     * Counts back from the current clock, so ranges move with the time the test runs; 1445 minutes
     * is just over one day back.
     */
    private static Calendar minutesAgo(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutes);
        return c;
    }

    private void showThePastRange() {
        pick(main, R.id.btnFromDate, minutesAgo(2900));
        pick(main, R.id.btnToDate, minutesAgo(1445));
        click(main, R.id.btnApply);
        // Waits until all six trips are in the table; fewer rows keep the loop waiting.
        idleUntil(() -> rows(main).size() == 6);
    }

    @Test
    public void aPastRangeListsEachTripAndItsIconPlaysItBack() throws Exception {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MasterGeofenceTripSummary);
        assertEquals(main.getString(R.string.GEOFENCE_TRIP_SUMMARY), main.getSupportActionBar().getTitle());
        showThePastRange();

        // 105's number appears on three rows, one for each trip. Columns 2 and 4 hold the geofence
        // left and the geofence reached, such as Head office to Airport desk zone on row 3.
        assertEquals(Arrays.asList("KA01AB1234", "KA05MN4321", "KA03CD5678", "KA51GH3456", "KA51GH3456", "KA51GH3456"),
                column(main, 0));
        assertEquals(Arrays.asList("Head office", "Peenya yard", "Head office", "Head office", "Airport desk zone",
                "Head office"), column(main, 2));
        assertEquals(Arrays.asList("Head office", "Peenya yard", "Head office", "Airport desk zone", "Head office",
                "Airport desk zone"), column(main, 4));
        // 105's first trip: the 17 points from 2589 to 2459 minutes ago, with the stand at 12.977,77.641
        List<String> trip = rows(main).get(3);
        // Columns 6 to 14 of row 3, starting with the 02:10 duration and 9.8 km and ending with
        // the playback icon cell.
        assertEquals(Arrays.asList("02:10", "9.8 km", "00:26", "00:11", "63.0 km/h", "22.5 km/h", "1", "1", "<icon>"),
                trip.subList(6, 15));
        SimpleDateFormat clock = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        // The times in columns 3 and 5 must be 130 minutes apart, which matches the 02:10
        // duration, and the first must lie within two minutes of 2589 minutes ago.
        long exit = clock.parse(trip.get(3)).getTime();
        assertEquals(130 * 60000L, clock.parse(trip.get(5)).getTime() - exit);
        assertEquals(minutesAgo(2589).getTimeInMillis(), exit, 120000.0);

        // Tapping the icon at row 3, column 14 starts PlayBackActivity for that trip.
        icon(main, 3, 14).performClick();
        Intent playback = nextActivity(main);
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        PlayBackActivity screen = Robolectric.buildActivity(PlayBackActivity.class, playback).setup().get();
        idleUntil(() -> "KA51GH3456".contentEquals(String.valueOf(screen.getSupportActionBar().getSubtitle())));

        // The private path field must hold the trip's 17 points, with the first and last matching
        // the track. The settings card stays invisible, and the date button opens no picker.
        List<PlayPathItem> path = ReflectionHelpers.getField(screen, "path");
        assertEquals(17, path.size());
        assertEquals(12.97411, path.get(0).getLat(), 1e-9);
        assertEquals(77.62791, path.get(0).getLng(), 1e-9);
        assertEquals(77.69527, path.get(16).getLng(), 1e-9);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cdSettings).getVisibility());
        screen.findViewById(R.id.img_from_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(DatePickerDialog2.TAG));
    }

    @Test
    public void theSearchNarrowsByVehicleAndAHeaderTapSorts() {
        // Searching for KA51 leaves 105's three trips, and clearing the box brings back all six.
        showThePastRange();
        type(main, R.id.edSearch, "KA51");
        idleUntil(() -> rows(main).size() == 3);
        type(main, R.id.edSearch, "");
        idleUntil(() -> rows(main).size() == 6);

        // by distance: 9.8, 10.9, 20.8, 22.8, 29.0, 32.5 km
        tapHeader(main, 7);
        assertEquals(Arrays.asList("9.8 km", "10.9 km", "20.8 km", "22.8 km", "29.0 km", "32.5 km"), column(main, 7));
    }

    @Test
    public void aRangeOverSevenDaysOrEndingBeforeItStartsShowsTheCodesMessage() {
        assertRangeMessages(9);
    }
}
