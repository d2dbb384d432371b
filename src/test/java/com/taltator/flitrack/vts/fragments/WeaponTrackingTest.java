/*
 * Checks the weapon tracking map inside MainActivity for the user ravi. Setup logs in and opens
 * the drawer row, then hands the fragment the map from FakeGoogleMap.create() by calling
 * onMapReady directly. A pause and resume then restarts its refresh, and setup waits until the
 * fragment's private markerModels table holds both units. Tests tap markers, check the bottom
 * sheet tooltipWeapon and its fields, and read the intents the soldier and playback buttons start.
 * The controller is kept so that @After can take the activity down after each test.
 */
package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.DriverActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.models.LiveTrackingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Hashtable;
import java.util.Map;

/**
 * The weapon map in the main screen, for ravi (units 101 and 105 have reported; 105's soldier has
 * no mobile number), on a Google map answered in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaponTrackingTest extends StandInTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WeaponTracking weapons;

    @Before
    public void openWeaponMap() {
        // The controller is kept in a field so that setup can pause and resume the activity and
        // @After can destroy it.
        controller = Robolectric.buildActivity(MainActivity.class, logIn("ravi", "ravi@2024")).setup();
        main = controller.get();
        tapDrawerRow(main, main.getString(R.string.WEAPON_TRACKING));
        // Drops anything started while the screen opened, so later nextActivity checks see only
        // what the test's own clicks start.
        shadowOf(main).clearNextStartedActivities();
        // Lets the fragment transaction commit before findFragmentById reads frame_container.
        shadowOf(Looper.getMainLooper()).idle();
        weapons = (WeaponTracking) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        weapons.onMapReady(FakeGoogleMap.create());
        // the refresh timer starts again with the screen, now that the map is there
        controller.pause().resume();
        // Units arrive asynchronously after the restart; two entries mean units 101 and 105 both
        // have markers.
        idleUntil(() -> units().size() == 2);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private Hashtable<Marker, LiveTrackingModel> units() {
        // Reads the fragment's private marker table by reflection; each marker is keyed to the
        // model it was drawn from.
        return ReflectionHelpers.getField(weapons, "markerModels");
    }

    private Marker markerOf(int unitId) {
        for (Map.Entry<Marker, LiveTrackingModel> unit : units().entrySet()) {
            if (unit.getValue().getVehicleId() == unitId) return unit.getKey();
        }
        // Thrown as an AssertionError so a unit without a marker fails the test and names the
        // missing id.
        throw new AssertionError("no marker for " + unitId);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int sheetState() {
        // Reads the state of the BottomSheetBehavior attached to the tooltipWeapon view.
        return BottomSheetBehavior.from(main.findViewById(R.id.tooltipWeapon)).getState();
    }

    @Test
    public void tappingAUnitFillsItsSheetAndListsItsSoldier() {
        assertEquals("KA01AB1234", units().get(markerOf(101)).getVehicleNo());
        assertEquals(new LatLng(12.9769, 77.5469), markerOf(101).getPosition());
        assertEquals(2, AppPreferences.getInstance(main).getTotalVehicles());
        // no unit's sheet has loaded yet, so there is no soldier to list
        click(main, R.id.fabSoldier);
        assertEquals(main.getString(R.string.soldier_mobile_number_is_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(main));

        // The marker tap is called directly on the fragment; expanding the sheet is animated,
        // hence the wait.
        weapons.onMarkerClick(markerOf(101));
        idleUntil(() -> sheetState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("near Majestic", text(R.id.tv_location));
        assertEquals("51km/h", text(R.id.tv_speed));
        // Distance and durations depend on the time the test runs, so only their format is
        // checked: a number with one decimal in km, and hh:mm.
        assertTrue(text(R.id.tv_distance).matches("\\d+\\.\\d km"));
        assertTrue(text(R.id.tv_duration).matches("\\d\\d:\\d\\d"));
        assertTrue(text(R.id.tvStandBy).matches("\\d\\d:\\d\\d"));
        assertEquals("KA01AB1234", main.getSupportActionBar().getTitle().toString());

        click(main, R.id.fabSoldier);
        Intent soldiers = nextActivity(main);
        assertEquals(DriverActivity.class.getName(), soldiers.getComponent().getClassName());
        // The soldier list is compared as a whole JSON string, so key order and spacing must match
        // exactly.
        assertEquals("[{\"VEHICLENO\":\"KA01AB1234\",\"EMPLOYEE\":\"Suresh Kumar\",\"CONTACTNO1\":\"9880011001\","
                + "\"IMAGEOFEMPLOYEE\":\"0\"}]", soldiers.getStringExtra("DRIVER_INFO"));

        click(main, R.id.fabPlayBack);
        Intent playback = nextActivity(main);
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        // getIntExtra's default of 0 makes a missing vehicleId fail the check.
        assertEquals(101, playback.getIntExtra("vehicleId", 0));

        // a tap on the map ends following
        weapons.onMapClick(new LatLng(12.95, 77.6));
        // Runs the posted work that collapses the sheet and resets the title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals(main.getString(R.string.tracking), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aSoldierWithoutANumberIsNotListed() {
        // Unit 105's soldier has no mobile number, so the sheet opens but the soldier button shows
        // a toast and starts nothing.
        weapons.onMarkerClick(markerOf(105));
        idleUntil(() -> sheetState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tooltipWeapon).getVisibility());

        click(main, R.id.fabSoldier);
        assertEquals(main.getString(R.string.soldier_mobile_number_is_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(main));
    }
}
