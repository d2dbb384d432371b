/*
 * Drives the main screen's GPS device list under Robolectric. Each test gets the screen from the
 * inherited showDeviceList helper and acts as a user would: a menu click, text typed into the
 * search field, row and button clicks. It waits with idleUntil until the expandable list's adapter
 * reflects the change. Then it checks the visible rows, the no-match message, the project id kept
 * in AppPreferences, or the intent of the activity started next. Rows are read through
 * shownDevices or list(main), so their order is the adapter's group order.
 */
package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.GpsDeviceTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.AddDeviceActivity;
import com.taltator.flitrack.vts.main.EditGpsDevice;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.models.GpsDeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The GPS device list in the main screen: the devices of the chosen project, the search, and the
 * add and edit buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsDeviceOverviewTest extends GpsDeviceTest {

    @Test
    public void listShowsTheUsersDevicesOfTheChosenProject() {
        MainActivity main = showDeviceList();

        // the session's project, General, first
        assertEquals(List.of("KA01AB1234 - Sales car", "KA05MN4321 - Tipper 1", "KA02EF9012 - Delivery bike",
                "KA51GH3456 - Cab 7"), shownDevices(main));

        // The panel's visibility is checked at once, but its rows are counted only after
        // nextFrames, because a RecyclerView has no child views until a layout pass has run.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        View panel = main.findViewById(R.id.panelProjectFilter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        nextFrames();
        RecyclerView projects = main.findViewById(R.id.rvProjectFilter);
        assertEquals(2, projects.getChildCount());
        TextView staff = projects.getChildAt(1).findViewById(R.id.tv_project_name);
        assertEquals("Staff Transport", staff.getText().toString());
        // Row 1 is the second project. The wait checks for any group at all because the list is
        // refilled for the new project rather than updated in place.
        projects.getChildAt(1).performClick();
        idleUntil(() -> list(main).getExpandableListAdapter().getGroupCount() > 0);

        assertEquals(List.of("KA03CD5678 - Staff bus", "KA04JK7890 - Airport shuttle"), shownDevices(main));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The chosen project is written to the shared preferences too, not only applied to the
        // list. Its id is kept as a string.
        assertEquals("18", AppPreferences.getInstance(main).getProjectId());
    }

    @Test
    public void searchKeepsTheMatchingDevicesAndNamesAMiss() {
        MainActivity main = showDeviceList();
        TextView search = main.findViewById(R.id.edSearch);
        TextView message = main.findViewById(R.id.tvNoDataAvailableDevice);

        // The lower-case query still finds KA05MN4321, so matching ignores case.
        search.setText("ka05");
        idleUntil(() -> list(main).getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(List.of("KA05MN4321 - Tipper 1"), shownDevices(main));
        assertEquals(View.GONE, message.getVisibility());
        // a location matches too
        search.setText("South");
        idleUntil(() -> shownDevices(main).equals(List.of("KA02EF9012 - Delivery bike")));

        // A query that matches nothing hides every row and shows the message instead of the list.
        search.setText("ZZ99");
        idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No match found for ZZ99", message.getText().toString());
        // The message is a Spanned: a single red ForegroundColorSpan covers exactly the query text
        // inside "No match found for ZZ99".
        Spanned text = (Spanned) message.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, span.getForegroundColor());
        assertEquals("ZZ99", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());

        // Clearing the query brings back all four devices of the General project and hides the
        // message again.
        search.setText("");
        idleUntil(() -> list(main).getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(View.GONE, message.getVisibility());
    }

    @Test
    public void uppercaseSearchHighlightsTheMatchInTheVehicleNumber() {
        MainActivity main = showDeviceList();

        ((TextView) main.findViewById(R.id.edSearch)).setText("MN43");
        idleUntil(() -> list(main).getExpandableListAdapter().getGroupCount() == 1);
        // Group views are read with getChildAt, which only returns them once the list has been
        // laid out, hence nextFrames after the wait.
        nextFrames();

        // In "KA05MN4321 - Tipper 1" the span covers characters 4 to 8, the "MN43" the user typed,
        // not the whole row.
        Spanned row = (Spanned) ((TextView) list(main).getChildAt(0).findViewById(R.id.tv_group)).getText();
        ForegroundColorSpan span = row.getSpans(0, row.length(), ForegroundColorSpan.class)[0];
        assertEquals("MN43", row.subSequence(row.getSpanStart(span), row.getSpanEnd(span)).toString());
    }

    @Test
    public void addAndEditButtonsOpenTheirScreens() {
        MainActivity main = showDeviceList();

        main.findViewById(R.id.fab_add_device).performClick();
        assertEquals(AddDeviceActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        // Group 1 is KA05MN4321, the second device in the list order asserted above.
        ExpandableListView list = list(main);
        list.expandGroup(1);
        nextFrames();
        // Once group 1 is expanded and laid out, the visible children are group 0, group 1 and
        // then group 1's detail row, so index 2 is that detail.
        View detail = list.getChildAt(2);
        // Each detail value is shown after a colon and two spaces.
        assertEquals(":  9845012302", ((TextView) detail.findViewById(R.id.tv_sim_number)).getText().toString());
        assertEquals(":  TK103", ((TextView) detail.findViewById(R.id.tv_device_model)).getText().toString());
        assertEquals(":  Bengaluru North", ((TextView) detail.findViewById(R.id.tv_location)).getText().toString());
        assertEquals(":  1", ((TextView) detail.findViewById(R.id.tv_total_port)).getText().toString());
        detail.findViewById(R.id.fab_edit).performClick();

        Intent edit = nextActivity(main);
        assertEquals(EditGpsDevice.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the whole device as a Serializable under the key "GpsDeviceItem".
        // Its port specifications travel as a JSON string, checked here by substring.
        GpsDeviceItem device = (GpsDeviceItem) edit.getSerializableExtra("GpsDeviceItem");
        assertEquals("KA05MN4321", device.getVehicleNo());
        assertEquals("5102", device.getGpsDeviceId());
        assertTrue(device.getPortSpecifications().contains("\"PORTNAME\":\"IN1\""));
    }
}
