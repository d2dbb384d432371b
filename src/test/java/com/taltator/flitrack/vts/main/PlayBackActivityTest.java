package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.masterreport.ReportScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Route playback on the OSM map against the stand-in's tracks: the demo user's vehicle 101
 * (KA01AB1234) over the four hours that begin 72 hours ago, where it stands, drives off (once at
 * 75 km/h, above the 70 km/h limit), stops 77 minutes near MG Road and drives on. The phone is a
 * common one: the route is fitted into the map with 150 px around it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest extends ReportScreens {

    /** The 19 points of the range, oldest first (data.json, tracks of 101, 4316 to 4092 minutes ago). */
    private static final double[][] ROUTE = {
            {12.976, 77.5699}, {12.976, 77.5699}, {12.976, 77.5699}, {12.976, 77.5699}, {12.976, 77.5699},
            {12.976, 77.5699}, {12.97383, 77.5699}, {12.97383, 77.57761}, {12.97383, 77.60072},
            {12.97383, 77.60663}, {12.97383, 77.60663}, {12.97383, 77.60663}, {12.97383, 77.60663},
            {12.97383, 77.60663}, {12.97383, 77.60663}, {12.97383, 77.62478}, {12.96212, 77.62478},
            {12.94921, 77.62478}, {12.93536, 77.62478}};

    private PlayBackActivity screen;

    /** Opens the playback as the weapon map does, and waits for the first answer (today so far). */
    private void open(int vehicleId) {
        open(new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
                .putExtra("vehicletype", "car").putExtra("vehicleId", vehicleId));
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
        // The subtitle switches from the playback title to the vehicle number once the first
        // answer is in.
        idleUntil(() -> screen.getSupportActionBar().getSubtitle() != null
                && !screen.getString(R.string.playback).contentEquals(screen.getSupportActionBar().getSubtitle()));
    }

    /** Now less the minutes. */
    private static Calendar minutesAgo(int minutes) {
        Calendar c = Calendar.getInstance();
        // Relative to the moment of the call, so two calls a moment apart give slightly different
        // bases.
        c.add(Calendar.MINUTE, -minutes);
        return c;
    }

    private void pickRange(int fromMinutesAgo, int toMinutesAgo) {
        pick(screen, R.id.img_from_date, minutesAgo(fromMinutesAgo));
        pick(screen, R.id.img_to_date, minutesAgo(toMinutesAgo));
    }

    /** Picks the four hours of the class comment and shows their route. */
    private void showTheRoute() {
        open(101);
        // 4320 to 4080 minutes ago is 72 to 68 hours ago. The route's points lie between 4316 and
        // 4092 minutes ago.
        pickRange(4320, 4080);
        click(screen, R.id.img_route);
        // Three stop markers mean the route has been drawn.
        idleUntil(() -> stopMarkers().size() == 3);
    }

    private <T extends Overlay> List<T> overlays(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : screen.osmMap.getOverlays()) {
            if (type.isInstance(overlay)) found.add(type.cast(overlay));
        }
        return found;
    }

    /** The marker that moves along the route while playing (null when there is none on the map). */
    private Marker vehicle() {
        Marker marker = ReflectionHelpers.getField(screen, "currentMarker");
        // currentMarker stays set after the marker leaves the map, so it counts only while it is
        // still an overlay.
        return marker != null && screen.osmMap.getOverlays().contains(marker) ? marker : null;
    }

    /** The stop markers, in the route's order: the markers without a window, but the vehicle. */
    private List<Marker> stopMarkers() {
        List<Marker> stops = new ArrayList<>();
        for (Marker marker : overlays(Marker.class)) {
            // Stop markers have no info window. The vehicle is left out explicitly.
            if (marker.getInfoWindow() == null && marker != vehicle()) stops.add(marker);
        }
        return stops;
    }

    /** The lines of the colour with at least two points, each as its points. */
    private Set<List<GeoPoint>> lines(int color) {
        Set<List<GeoPoint>> lines = new HashSet<>();
        for (Polyline line : overlays(Polyline.class)) {
            // Lines of one point are ignored. A set ignores line order but keeps point order
            // within each line.
            if (line.getColor() == color && line.getActualPoints().size() > 1) lines.add(line.getActualPoints());
        }
        return lines;
    }

    /** The route's points from one index to another, both included. */
    private static List<GeoPoint> route(int from, int to) {
        List<GeoPoint> points = new ArrayList<>();
        for (int i = from; i <= to; i++) points.add(new GeoPoint(ROUTE[i][0], ROUTE[i][1]));
        return points;
    }

    @SafeVarargs
    private static Set<List<GeoPoint>> setOf(List<GeoPoint>... lines) {
        return new HashSet<>(Arrays.asList(lines));
    }

    private static void assertAt(double[] expected, GeoPoint actual) {
        assertEquals(expected[0], actual.getLatitude(), 1e-9);
        assertEquals(expected[1], actual.getLongitude(), 1e-9);
    }

    private static void tap(Marker marker) {
        // osmdroid keeps the marker's click listener in a private field. It is called here with a
        // null map view.
        Marker.OnMarkerClickListener listener = ReflectionHelpers.getField(marker, "mOnMarkerClickListener");
        listener.onMarkerClick(marker, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the play button (a check box: a click toggles it). */
    private void play() {
        // Idles first so the click acts on the screen after its earlier posted work.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tg_play).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aRangeWithPointsDrawsTheRouteRedAboveTheLimitAndOneMarkerPerStop() {
        showTheRoute();

        assertEquals("KA01AB1234", screen.getSupportActionBar().getSubtitle().toString());
        // the one point above 70 km/h: the leg that ends there is red, the rest blue
        assertEquals(setOf(route(7, 8)), lines(Color.RED));
        assertEquals(setOf(route(0, 7), route(8, 18)), lines(Color.BLUE));
        // Start where it stood, the stop near MG Road, End where the range ends
        List<Marker> stops = stopMarkers();
        assertEquals(3, stops.size());
        assertAt(ROUTE[0], stops.get(0).getPosition());
        // ROUTE[9] is the first of the six identical points 9 to 14, the 77 minute stop.
        assertAt(ROUTE[9], stops.get(1).getPosition());
        assertAt(ROUTE[18], stops.get(2).getPosition());
    }

    @Test
    public void tappingAStopShowsItInTheSheet() {
        showTheRoute();

        tap(stopMarkers().get(1));
        // One second lets the sheet finish expanding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(screen.findViewById(R.id.bottomsheet_playback));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("MG Road", text(R.id.tv_location));
        // 77 minutes shows as 01:17.
        assertEquals("01:17", text(R.id.tv_parking));
        assertTrue(text(R.id.tv_distance).endsWith(" km"));
        assertTrue(text(R.id.tv_avg_speed).endsWith(" km/h"));
        assertTrue(text(R.id.tv_arr_time).endsWith("M"));
    }

    @Test
    public void playingMovesTheMarkerAlongThePointsAndStopsAtTheEnd() {
        showTheRoute();

        play();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < ROUTE.length; i++) {
            // The marker advances one point per second, starting on point 0 at once.
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertAt(ROUTE[i], vehicle().getPosition());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_top_tool_tip).getVisibility());
        // 55 km/h is the speed at the last point.
        assertEquals("55km/h", text(R.id.tv_speed));

        // One second past the last point, the marker is removed and play is unchecked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(vehicle());
        assertFalse(((CheckBox) screen.findViewById(R.id.tg_play)).isChecked());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.panel_top_tool_tip).getVisibility());
    }

    @Test
    public void afterADateChangePlayLoadsTheNewRangeAndPlaysIt() {
        open(101);
        pickRange(4320, 4080);

        play();
        // Pressing play after a date change fetches the range before the marker appears.
        idleUntil(() -> vehicle() != null);

        assertEquals(3, stopMarkers().size());
        assertAt(ROUTE[0], vehicle().getPosition());
        assertTrue(((CheckBox) screen.findViewById(R.id.tg_play)).isChecked());
    }

    @Test
    public void aRangeWithNoPointsShowsItsMessage() {
        open(101);
        // From 7 days ago to 6 days ago, a span where 101 has no tracks.
        pickRange(7 * 24 * 60, 6 * 24 * 60);

        // Reset so an earlier toast cannot pass as this one.
        ShadowToast.reset();
        click(screen, R.id.img_route);
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(screen.getString(R.string.playback_data_is_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(overlays(Polyline.class).isEmpty());
        assertTrue(stopMarkers().isEmpty());
    }

    @Test
    public void aToDateBeforeTheFromDateOrARangeOverSevenDaysIsRefused() {
        open(101);

        // From 60 minutes ago to 120 minutes ago: the to date lies before the from date.
        pickRange(60, 120);
        ShadowToast.reset();
        click(screen, R.id.img_route);
        assertEquals(screen.getString(R.string.to_date_must_be_grater_then_from_date), ShadowToast.getTextOfLatestToast());

        // 8 days and 1 hour up to now is longer than seven days.
        pickRange(8 * 24 * 60 + 60, 0);
        ShadowToast.reset();
        click(screen, R.id.img_route);
        assertEquals(screen.getString(R.string.date_difference_not_allow_more_then_seven_day),
                ShadowToast.getTextOfLatestToast());
    }

    /** Opens the settings, types the values and presses OK. */
    private void settings(String stoppage, String overSpeed) {
        click(screen, R.id.img_setting);
        // The settings dialog is only reachable through its private field.
        Dialog dialog = ReflectionHelpers.getField(screen, "settingDialog");
        ((EditText) dialog.findViewById(R.id.et_stoppage)).setText(stoppage);
        ((EditText) dialog.findViewById(R.id.et_over_speed)).setText(overSpeed);
        // performClick returns true only if a click listener ran.
        assertTrue(dialog.findViewById(R.id.btn_positive).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsRedrawTheRouteWithTheNewLimits() {
        showTheRoute();
        AppPreferences session = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(70, session.getOverSpeed());

        // 50 km/h: the legs into the points at 56 and 55 km/h turn red too; an 80 minute stop is
        // longer than the one near MG Road
        settings("80", "50");

        assertEquals(50, session.getOverSpeed());
        assertEquals(80, session.getStoppagePointDuration());
        // Adjacent red legs join into one line, e.g. the legs into 8 and into 9 give route(7, 9).
        assertEquals(setOf(route(7, 9), route(14, 15), route(17, 18)), lines(Color.RED));
        assertEquals(setOf(route(0, 7), route(9, 14), route(15, 17)), lines(Color.BLUE));
        List<Marker> stops = stopMarkers();
        // The 77 minute stop is under 80, so only Start and End remain.
        assertEquals(2, stops.size());
        assertAt(ROUTE[0], stops.get(0).getPosition());
        assertAt(ROUTE[18], stops.get(1).getPosition());
    }

    @Test
    public void theSettingsRefuseStoppageAndSpeedOutOfRange() {
        showTheRoute();

        // Each refusal keeps the dialog's values unsaved; 301 exceeds the stoppage limit, 200 the
        // speed limit.
        settings("", "50");
        assertEquals(screen.getString(R.string.please_enter_valid_stoppage), ShadowToast.getTextOfLatestToast());
        settings("301", "50");
        assertEquals(screen.getString(R.string.stoppage_time_toast), ShadowToast.getTextOfLatestToast());
        settings("10", "");
        assertEquals(screen.getString(R.string.please_enter_valid_speed), ShadowToast.getTextOfLatestToast());
        settings("10", "200");
        assertEquals(screen.getString(R.string.over_speed_time_toast), ShadowToast.getTextOfLatestToast());

        // Refused values leave both the saved limit and the drawn route unchanged.
        assertEquals(70, AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getOverSpeed());
        assertEquals(1, lines(Color.RED).size());
    }

    @Test
    public void theGeofenceSettingIsSavedWhenTheServerTakesIt() {
        AppPreferences session = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Two stored geofences, drawn as polygons in stored order before any route is loaded.
        session.setGeofenceData("[{\"geotype\": 1, \"region\": 0.5, \"geoname\": \"Depot\","
                + " \"geopoint\": [{\"lat\": 12.976, \"lon\": 77.5699}]},"
                + " {\"geotype\": 3, \"region\": 0, \"geoname\": \"Market\", \"geopoint\": [{\"lat\": 12.97, \"lon\": 77.60},"
                + " {\"lat\": 12.98, \"lon\": 77.60}, {\"lat\": 12.98, \"lon\": 77.61}]}]");
        open(101);

        // the stored geofences are on the map, shown as the login's setting says
        List<Polygon> shapes = overlays(Polygon.class);
        assertEquals(2, shapes.size());
        assertEquals("Depot", shapes.get(0).getTitle());
        assertEquals("Market", shapes.get(1).getTitle());
        assertTrue(shapes.get(0).isVisible());
        assertTrue(shapes.get(1).isVisible());

        click(screen, R.id.img_setting);
        Dialog dialog = ReflectionHelpers.getField(screen, "settingDialog");
        CheckBox geofences = dialog.findViewById(R.id.ch_geofence);
        assertTrue(geofences.isChecked());
        geofences.setChecked(false);
        assertTrue(dialog.findViewById(R.id.btn_positive).performClick());
        // The setting is stored only after the server accepts it, hence the wait.
        idleUntil(() -> !session.isGeofenceEnabled());

        assertFalse(shapes.get(0).isVisible());
        assertFalse(shapes.get(1).isVisible());
    }

    @Test
    public void aPatrolmansPlaybackShowsTheWalkAndTheBeatsPoints() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 6);
        day.set(Calendar.MINUTE, 0);
        // Seconds are zeroed once, so both times share them. Milliseconds are kept.
        day.set(Calendar.SECOND, 0);
        long from = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 30);
        open(new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
                .putExtra("isFromPatrolMan", true).putExtra("vehicleId", 901)
                .putExtra(AppConstants.fromDateKey, from).putExtra(AppConstants.toDateKey, day.getTimeInMillis()));
        // Four polygons, one circle per beat point, mean the patrol data is drawn.
        idleUntil(() -> overlays(Polygon.class).size() == 4);

        assertEquals("PTL-01", screen.getSupportActionBar().getSubtitle().toString());
        // the first round of the MG Road beat: Start at MG Road Metro, the 15 minutes at Brigade Road
        // (the shorter visits stay under the 5 minute stoppage), End at Cubbon Park Gate
        List<Marker> stops = stopMarkers();
        assertEquals(3, stops.size());
        // Exact GeoPoint equality: the points pass through unchanged.
        assertEquals(new GeoPoint(12.9755, 77.6069), stops.get(0).getPosition());
        assertEquals(new GeoPoint(12.9719, 77.6076), stops.get(1).getPosition());
        assertEquals(new GeoPoint(12.978, 77.599), stops.get(2).getPosition());
        // the beat's four points, each with its circle, joined in the beat's order by a grey line
        List<GeoPoint> beat = Arrays.asList(new GeoPoint(12.9755, 77.6069), new GeoPoint(12.9719, 77.6076),
                new GeoPoint(12.973, 77.617), new GeoPoint(12.978, 77.599));
        assertEquals(Collections.singleton(beat), lines(Color.GRAY));
        int pointMarkers = 0;
        for (Marker marker : overlays(Marker.class)) {
            // Beat point markers are told apart by a rotation of 360 and an info window.
            if (marker.getRotation() == 360f && marker.getInfoWindow() != null) pointMarkers++;
        }
        assertEquals(4, pointMarkers);
    }
}
