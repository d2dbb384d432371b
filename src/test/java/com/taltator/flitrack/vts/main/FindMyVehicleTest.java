package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.models.LiveTrackingVehicleFind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Find my vehicle and the map that follows one vehicle, for demo logged in on this phone, against
 * the stand-in: demo's vehicles 101-105 have a last point. The follow timer runs on a test clock.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMyVehicleTest extends StandInTest {

    /**
     * Virtual clock: work scheduled on it runs only on triggerActions or advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private MainActivity main;

    @Before
    public void logIn() {
        // Installed before any activity is built, so each timer a screen starts on the computation
        // scheduler lands on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1f0a7c93e2b846");
        main = Robolectric.buildActivity(MainActivity.class, logIn("demo", "demo123")).setup().get();
    }

    @After
    public void resetClock() {
        // RxJavaPlugins handlers are global, so they are reset to keep the test clock out of later
        // tests.
        RxJavaPlugins.reset();
    }

    /**
     * Opens the screen from the drawer and selects the vehicle by calling the field's item
     * listener directly, as a dropdown tap would; fails when no entry has that number.
     */
    private FindMyVehicle openAndPick(String vehicleNumber) {
        tapDrawerRow(main, main.getString(R.string.find_my_vehicle));
        FindMyVehicle find = Robolectric.buildActivity(FindMyVehicle.class, nextActivity(main)).setup().get();
        AutoCompleteTextView field = find.findViewById(R.id.tvAutoComplete);
        // Waiting for all five of demo's vehicles avoids searching an adapter that is still
        // filling.
        idleUntil(() -> field.getAdapter() != null && field.getAdapter().getCount() == 5);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (((LiveTrackingVehicleFind) field.getAdapter().getItem(i)).getVehicleNumber().equals(vehicleNumber)) {
                // A new ListView stands in for the dropdown parent; both position and id are the
                // index.
                field.getOnItemClickListener().onItemClick(new ListView(find), field, i, i);
                return find;
            }
        }
        throw new AssertionError("no " + vehicleNumber + " in the list");
    }

    @Test
    public void pickingAVehicleShowsWhereItIsAndOpensItsMap() {
        FindMyVehicle find = openAndPick("KA01AB1234");
        TextView location = find.findViewById(R.id.tvLocation);
        idleUntil(() -> location.getText().length() > 0);

        assertEquals("KA01AB1234", ((TextView) find.findViewById(R.id.tvAutoComplete)).getText().toString());
        // Expects "At <place> at yyyy-MM-dd HH:mm:ss"; the actual text is the failure message.
        assertTrue(location.getText().toString(), location.getText().toString().matches("At .+ at \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(View.VISIBLE, find.findViewById(R.id.ivFindVehicle).getVisibility());
        find.findViewById(R.id.ivFindVehicle).performClick();
        Intent next = nextActivity(find);
        assertEquals(FindMyVehicleDetail.class.getName(), next.getComponent().getClassName());
        // The detail map is told which vehicle to follow by its id, 101 for this number.
        assertEquals("101", next.getStringExtra("VehicleId"));
    }

    @Test
    public void logoutForgetsTheUserAndOpensTheLogin() {
        tapDrawerRow(main, main.getString(R.string.find_my_vehicle));
        FindMyVehicle find = Robolectric.buildActivity(FindMyVehicle.class, nextActivity(main)).setup().get();
        find.findViewById(R.id.ivToolbarRightIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(find::isFinishing);

        assertEquals(LoginActivity.class.getName(), nextActivity(find).getComponent().getClassName());
        assertFalse(AppPreferences.getInstance(find).isLoggedIn());
    }

    @Test
    public void theMapMovesTheMarkerWhenTheVehicleMoves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindMyVehicleDetail.class).putExtra("VehicleId", "101");
        FindMyVehicleDetail detail = Robolectric.buildActivity(FindMyVehicleDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the map's tiles are not fetched from the internet in tests
        detail.osmMap.setUseDataConnection(false);
        // Runs only the work already due at the current virtual time, the first fetch of the
        // vehicle's point.
        clock.triggerActions();
        idleUntil(() -> StoppageMapTest.markers(detail.osmMap).size() == 1);
        assertAt(12.9769, 77.5469, StoppageMapTest.markers(detail.osmMap));

        server().report("358480081234561", 12.9901, 77.5602, 32, 45, true);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        idleUntil(() -> StoppageMapTest.markers(detail.osmMap).get(0).getPosition().getLatitude() == 12.9901);

        assertAt(12.9901, 77.5602, StoppageMapTest.markers(detail.osmMap));
    }

    /**
     * Checks there is exactly one marker and that it lies within 1e-9 degrees of the point.
     */
    private static void assertAt(double lat, double lon, List<Marker> markers) {
        assertEquals(1, markers.size());
        assertEquals(lat, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(lon, markers.get(0).getPosition().getLongitude(), 1e-9);
    }
}
