/*
 * Exercises the alert report activity, its drawer entry and its behaviour offline. It extends
 * StandInTest directly, not ReportScreens, so it logs the demo user in itself and leaves the
 * default time zone as it is. Row views are inflated through the adapter's getView, so the test
 * reads what a row shows without a laid-out list. Clicking an item is expected to send an intent
 * to AlertMap.
 */
package com.taltator.flitrack.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.adapters.AlertAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.AlertMap;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.models.AlertDetailItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The alert report of the demo user: the 16 alerts of its vehicles in the stand-in's alert window
 * (the count its dashboard shows), newest first; a row opens it on the alert map.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertReportTest extends StandInTest {

    @Before
    public void loginDemo() {
        activateDemo();
        // The saved time format here is the 24-hour "HH:mm:ss".
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser("1001", 3, "demo", "2",
                "1", "demo123", "Asia/Kolkata", "", "HH:mm:ss", "dd-MM-yyyy", "ADMIN", true, false,
                false, "", "", "", "", false);
    }

    @Test
    public void listsTheAlertsNewestFirst() {
        AlertReport report = Robolectric.buildActivity(AlertReport.class).setup().get();
        ListView list = report.findViewById(R.id.lv_alerts);
        // The alerts load asynchronously, so the test waits for any rows before counting them.
        idleUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(16, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("KA51GH3456", text(first, R.id.tv_alert_vehicle));
        assertEquals("Power Cut", text(first, R.id.tv_alert_type));
        assertEquals("Marathahalli", text(first, R.id.tv_alert_location));
        String second = text(list.getAdapter().getView(1, null, list), R.id.tv_alert_time);
        // Newest first is checked by comparing the two time texts as strings. That holds only
        // while the shown format sorts the same way as the times do.
        assertTrue(text(first, R.id.tv_alert_time).compareTo(second) > 0);
        AlertAdapter adapter = (AlertAdapter) list.getAdapter();
        // These fields are not shown on the row view, so they are read from the adapter's item.
        assertEquals("Imran Pasha", adapter.getItem(0).getConnected_entity());
        assertEquals("OFF", adapter.getItem(0).getIgnition_type());
        assertEquals(View.GONE, report.findViewById(R.id.tv_no_alerts).getVisibility());

        list.performItemClick(first, 0, 0);
        Intent map = nextActivity(report);
        assertEquals(AlertMap.class.getName(), map.getComponent().getClassName());
        // The map receives the clicked alert, serialized under "data".
        assertEquals("KA51GH3456", ((AlertDetailItem) map.getSerializableExtra("data")).getVehicle_number());
    }

    @Test
    public void theDrawersAlertEntryOpensIt() {
        // The drawer builds its entries from AppConstants.menuEntries. With the dashboard and
        // alert entries put in, item 1 is expected to start AlertReport.
        AppConstants.menuEntries.put("1258", AppConstants.dashboardTitle);
        AppConstants.menuEntries.put("1212", AppConstants.alertTitle);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onItemClick(1);

        assertEquals(AlertReport.class.getName(), nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkItShowsTheNetworkMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity is built, so its
        // first load already sees no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AlertReport report = Robolectric.buildActivity(AlertReport.class).setup().get();

        assertEquals(report.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        // The list still has an adapter, but the adapter holds no alerts.
        assertEquals(0, ((ListView) report.findViewById(R.id.lv_alerts)).getAdapter().getCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
