/*
 * Checks the Vehicle Status list reached in two ways. One is from the dashboard, with a status
 * filter in the arguments; the other is from the drawer menu, with no filter. The setup logs in as
 * the demo user through LoginActivity. It then builds MainActivity from the intent the login
 * started, so the activity gets whatever extras login passes on. loadedList waits for the
 * fragment's list view and then for its adapter to fill. Rows are read through the adapter, not
 * from the screen.
 */
package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The Vehicle Status list for the demo user, whose six vehicles on the stand-in are: KA01AB1234
 * running, KA05MN4321 idle, KA03CD5678 and KA51GH3456 stopped, KA02EF9012 inactive, KA04JK7890
 * without data.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusListFragmentTest extends StandInTest {

    private MainActivity main;

    @Before
    public void loginDemo() {
        activateDemo();
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsername, "demo");
        type(login, R.id.edPassword, "demo123");
        click(login, R.id.btn_login);
        // The login answer arrives asynchronously, so the test waits until the activity has
        // started its successor.
        idleUntil(() -> nextActivity(login) != null);
        main = Robolectric.buildActivity(MainActivity.class, nextActivity(login)).setup().get();
    }

    @Test
    public void listsTheVehiclesOfTheDashboardStatus() {
        Bundle args = new Bundle();
        args.putString("status", "STOP");
        // Marks the request as coming from the dashboard, alongside the STOP status filter.
        args.putBoolean(AppConstants.openFromDashboard, true);
        main.showFragment(AppConstants.vehicleStatusTitle, args, true);

        ListView list = loadedList();
        // Only the two stopped vehicles of the six pass the STOP filter.
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the check does not depend on
        // which rows are laid out on screen.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("KA03CD5678", text(row, R.id.tv_vehicle_number));
        assertEquals(main.getString(R.string.stop), text(row, R.id.tv_vehicle_status));
        assertEquals("KA51GH3456", text(list.getAdapter().getView(1, null, list), R.id.tv_vehicle_number));
        assertEquals(main.getString(R.string.VEHICLE_STATUS), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void fromTheMenuItListsEveryVehicle() {
        // The drawer position is the key's index in the keySet iteration order of menuEntries, and
        // that index is passed to onItemClick as a row position.
        int position = new ArrayList<>(AppConstants.menuEntries.keySet()).indexOf("1243");
        main.onItemClick(position);

        ListView list = loadedList();
        // With no status argument all six vehicles are listed, and index 5 is the last one.
        assertEquals(6, list.getAdapter().getCount());
        View last = list.getAdapter().getView(5, null, list);
        assertEquals("KA04JK7890", text(last, R.id.tv_vehicle_number));
        assertEquals(main.getString(R.string.no_data), text(last, R.id.tv_vehicle_status));
    }

    private ListView loadedList() {
        // The first wait covers the fragment transaction. The second wait covers the asynchronous
        // data load that fills the adapter.
        idleUntil(() -> main.findViewById(R.id.lv_vehicle_status) != null);
        ListView list = main.findViewById(R.id.lv_vehicle_status);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
