/*
 * Opens AlertMap for a single alert and checks what it shows. The alert is built with Gson from
 * JSON and passed in the data extra. The test then checks the title and the single osmdroid marker
 * at the alert's coordinates, read through StoppageMapTest's markers helper. It also checks the
 * info window texts that open with the marker.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.models.AlertDetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The map of one alert, opened from the alert list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertMapTest extends StandInTest {

    @Test
    public void showsTheAlertAtItsPointWithItsText() {
        Context app = RuntimeEnvironment.getApplication();
        // the map's tiles are not fetched from the internet in tests
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // JSON keys must match AlertDetailItem's serialized names, including the upper-case LAT
        // and LON.
        AlertDetailItem alert = new Gson().fromJson("{\"vehicle_number\": \"KA01AB1234\", \"alert_type\": \"Overspeed\","
                + " \"location\": \"MG Road, Bengaluru\", \"connected_entity\": \"Sales car\", \"ignition_type\": \"ON\","
                + " \"alert_datetime\": \"12-12-2026 10:15:00\", \"LAT\": 12.97383, \"LON\": 77.60072}", AlertDetailItem.class);
        // The item goes in as an intent extra, so it must be Parcelable or Serializable for this
        // putExtra overload to compile.
        Intent intent = new Intent(app, AlertMap.class).putExtra("data", alert);
        AlertMap map = Robolectric.buildActivity(AlertMap.class, intent).setup().get();
        // Runs the map work posted during setup, such as placing the marker and opening its
        // window.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("KA01AB1234", map.getSupportActionBar().getTitle().toString());
        List<Marker> markers = StoppageMapTest.markers(map.osmMap);
        assertEquals(1, markers.size());
        // Coordinates are compared as doubles with a tolerance of 1e-9.
        assertEquals(12.97383, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(77.60072, markers.get(0).getPosition().getLongitude(), 1e-9);
        // the marker's window is open on the map
        assertEquals("MG Road, Bengaluru", ((TextView) map.findViewById(R.id.tv_location)).getText().toString());
        // This field joins connected_entity and ignition_type with a tab, a dash and a tab;
        // alert_type does not appear here.
        assertEquals("Sales car\t-\tON", ((TextView) map.findViewById(R.id.tv_alerttype)).getText().toString());
        assertEquals("12-12-2026 10:15:00", ((TextView) map.findViewById(R.id.tv_alertdatetime)).getText().toString());
    }
}
