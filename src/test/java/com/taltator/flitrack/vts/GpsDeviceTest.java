package com.taltator.flitrack.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import common.base.app.core.network.ApiClient;
import common.base.app.core.network.ApiService;

/**
 * Base of the GPS device screen tests: the DEMO user logged in (user 1001 of reseller 1, with
 * the projects General (16) and Staff Transport (18)), and what the tests do with the screens.
 */
@Config(qualifiers = "w480dp-h1600dp")
public abstract class GpsDeviceTest extends StandInTest {

    @Before
    public void logInDemo() {
        activateDemo();
        // This runs before each test, so every screen opens already logged in as user 1001.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser("1001", 3, "demo", "2",
                "1", "demo123", "Asia/Kolkata", "", "HH:mm:ss", "dd-MM-yyyy", "ADMIN", true, false,
                false, "", "", "", "", false);
    }

    /**
     * Runs the main looper two frames on, so the window is laid out: lists fill, spinners report
     * their selection and sheets settle.
     */
    public static void nextFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // This is a second, separate step, so work posted during the first frame also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Like idleUntil, running frames between the checks. */
    public static void framesUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            // A frame runs before every check, including the first one.
            nextFrames();
            return condition.getAsBoolean();
        });
    }

    /**
     * The text of the snackbar this screen shows, once it is shown: Material's shared
     * SnackbarManager shows it only after an earlier test's snackbar has gone.
     */
    public static String snackbarText(Activity activity) {
        framesUntil(() -> {
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && text.isShown();
        });
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Picks the spinner entry with this name, as the user would. */
    public static void select(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item must be an AddDeviceSpinnerItem or the cast throws. Names must match
            // exactly.
            if (((AddDeviceSpinnerItem) adapter.getItem(i)).getName().equals(name)) {
                spinner.setSelection(i);
                // The spinner reports the new selection only once frames have run.
                nextFrames();
                return;
            }
        }
        // An unknown name fails the test instead of leaving the old selection in place.
        throw new AssertionError(name + " is not offered");
    }

    public static int count(Activity activity, int spinnerId) {
        return ((Spinner) activity.findViewById(spinnerId)).getAdapter().getCount();
    }

    /** MainActivity showing the GPS device list (its menu entry), once the devices have loaded. */
    public static MainActivity showDeviceList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(AppConstants.gpsDeviceTitle, null, false);
        // The wait ends only once the fragment has a view, pb_report is hidden and at least one
        // group exists. An empty device list never satisfies this.
        idleUntil(() -> deviceList(main) != null && deviceList(main).getView() != null
                && deviceList(main).getView().findViewById(R.id.pb_report).getVisibility() != View.VISIBLE
                && list(main).getExpandableListAdapter().getGroupCount() > 0);
        // This lets the list lay out its rows before the test reads them.
        nextFrames();
        return main;
    }

    public static Fragment deviceList(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static ExpandableListView list(MainActivity main) {
        return main.findViewById(R.id.expandable_list_view);
    }

    /** The device rows the list shows ("vehicle number - vehicle name"), top down. */
    public static List<String> shownDevices(MainActivity main) {
        nextFrames();
        ExpandableListView list = list(main);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only rows laid out in the window. The tall 1600dp window keeps
        // every group on screen, and the assertion below fails once the list outgrows it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView group = list.getChildAt(i).findViewById(R.id.tv_group);
            if (group != null) rows.add(group.getText().toString());
        }
        assertEquals(list.getExpandableListAdapter().getGroupCount(), rows.size());
        return rows;
    }

    /** The DEMO user's devices as the server now answers them, any project. */
    public static List<JsonObject> devicesOnServer() throws IOException {
        DashboardResponse response = ApiClient.getInstance(RuntimeEnvironment.getApplication()).create(ApiService.class)
                .getGpsDeviceData("getGpsDeviceData", "1001", null, null, null, 0, null).execute().body();
        // A failed answer fails the test here. A missing body throws NullPointerException first.
        assertTrue(response.isSuccess());
        return response.data;
    }

    /** The DEMO user's device on the vehicle with this number, or null. */
    public static JsonObject deviceOnServer(String vehicleNumber) throws IOException {
        for (JsonObject device : devicesOnServer()) {
            // Every device must carry VEHICLENUMBER, or this throws NullPointerException. The
            // first match wins.
            if (device.get("VEHICLENUMBER").getAsString().equals(vehicleNumber)) return device;
        }
        return null;
    }
}
