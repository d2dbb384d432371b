/*
 * Opens the single-vehicle screen with a LiveTrackingItem extra, as the live map hands a vehicle
 * over, after saving a user straight into AppPreferences instead of logging in. Each test waits
 * until the location text is filled, then checks the title, the tooltip fields, the map marker and
 * the relay-command button. open must run in every test, because close destroys the controller it
 * sets.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.models.LiveTrackingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The screen of one vehicle of the live map, for the user demo: vehicle 101 (immobilizer and
 * security relay) and 104 (no relays, last report two days ago).
 */
@RunWith(RobolectricTestRunner.class)
public class SingleVehicleActivityTest extends StandInTest {

    /**
     * Set by open and destroyed after each test, so each test builds its own screen.
     */
    private ActivityController<SingleVehicleActivity> controller;

    @Before
    public void logIn() {
        activateDemo();
        // Stores the user directly, so the screen opens as for a logged-in user without going
        // through the login screen.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser("1001", 3, "demo", "2", "1",
                "demo123", "Asia/Kolkata", "", "HH:mm:ss", "dd-MM-yyyy", "ADMIN", true, false, false,
                "", "", "", "", false);
    }

    @After
    public void close() {
        controller.destroy();
    }

    /** Opens the screen for a vehicle as the live map hands it over (its last poll). */
    private SingleVehicleActivity open(int vehicleId, String number, String type, double lat, double lon) {
        LiveTrackingItem vehicle = new LiveTrackingItem();
        vehicle.setVehicleId(vehicleId);
        vehicle.setVehicleNumber(number);
        vehicle.setVehicleType(type);
        // Status and angle are fixed for every vehicle; only id, number, type and position vary
        // between tests.
        vehicle.setVehicleStatus("RUNNING");
        vehicle.setLat(lat);
        vehicle.setLon(lon);
        vehicle.setAngle(270);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleVehicleActivity.class)
                .putExtra("openTooltipModel", vehicle);
        // setup takes the activity through create, start and resume, so the screen is fully shown
        // before the wait.
        controller = Robolectric.buildActivity(SingleVehicleActivity.class, intent).setup();
        SingleVehicleActivity screen = controller.get();
        // The location text is filled after the screen loads its data, so the checks wait until it
        // has text.
        idleUntil(() -> text(screen, R.id.tv_location).length() > 0);
        return screen;
    }

    private static String text(SingleVehicleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVehiclesTooltipAndOpensItsRelayCommands() {
        SingleVehicleActivity screen = open(101, "KA01AB1234", "car", 12.97, 77.55);

        assertEquals("KA01AB1234", screen.getSupportActionBar().getTitle().toString());
        assertEquals("near Majestic", text(screen, R.id.tv_location));
        assertEquals("51 km/h", text(screen, R.id.tv_speed));
        // The last report time must match a four-digit-year date and a seconds-precision time.
        assertTrue(text(screen, R.id.tv_last_report).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The distance is shown with one decimal and a km unit.
        assertTrue(text(screen, R.id.tv_distance).matches("\\d+\\.\\d km"));
        // Takes the first Marker overlay on the map; get throws if the map has no marker.
        Marker marker = (Marker) screen.osmMap.getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get();
        assertEquals("KA01AB1234", marker.getTitle());
        // The marker sits at 12.9769, 77.5469 rather than the 12.97, 77.55 handed in, so it
        // follows the data the screen loads, not the extra.
        assertEquals(12.9769, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(77.5469, marker.getPosition().getLongitude(), 1e-9);

        click(screen, R.id.btn_immobilize);
        Intent commands = nextActivity(screen);
        assertEquals(ImmobilizeActivity.class.getName(), commands.getComponent().getClassName());
        // ImmobilizeActivity gets every value as a string extra, including both relay flags as
        // "TRUE".
        assertEquals(List.of("358480081234561", "101", "KA01AB1234", "TRUE", "TRUE"),
                List.of(commands.getStringExtra("imeiNo"), commands.getStringExtra("vehicleId"),
                        commands.getStringExtra("vehicleNumber"), commands.getStringExtra("isImmobilize"),
                        commands.getStringExtra("isSecurity")));
    }

    @Test
    public void aVehicleWithoutRelaysHasNoCommands() {
        SingleVehicleActivity screen = open(104, "KA02EF9012", "bike", 12.97404, 77.60581);

        assertEquals("MG Road", text(screen, R.id.tv_location));
        // Without relays the command button is removed from the layout, not just disabled.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_immobilize).getVisibility());
    }
}
