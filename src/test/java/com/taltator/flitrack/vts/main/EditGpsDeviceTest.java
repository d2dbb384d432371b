package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.GpsDeviceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Edit Device opened from the device list on KA01AB1234 (GT06N, Ignition on DIN1, AC on DIN2,
 * licence until 2026-03-31).
 */
@RunWith(RobolectricTestRunner.class)
public class EditGpsDeviceTest extends GpsDeviceTest {

    /**
     * Screen under test, built anew before each test from the intent the device list started.
     */
    private EditGpsDevice edit;

    @Before
    public void openFromTheList() {
        MainActivity main = showDeviceList();
        ExpandableListView list = list(main);
        // After expanding group 0 and letting frames run, getChildAt counts laid-out row views, so
        // index 1 is the row just below the group header.
        list.expandGroup(0);
        nextFrames();
        list.getChildAt(1).findViewById(R.id.fab_edit).performClick();
        Intent intent = nextActivity(main);
        edit = Robolectric.buildActivity(EditGpsDevice.class, intent).setup().get();
        // Both conditions are needed because the port rows and the time zone entries arrive
        // separately and the tests read both.
        framesUntil(() -> ((RecyclerView) edit.findViewById(R.id.rv_port_allocation)).getChildCount() == 4
                && count(edit, R.id.sp_time_zone) > 0);
    }

    /**
     * getChildAt indexes laid-out child views rather than adapter positions; with all four rows on
     * screen, as setup waits for, the two coincide.
     */
    private ViewGroup portRow(int position) {
        return (ViewGroup) ((RecyclerView) edit.findViewById(R.id.rv_port_allocation)).getChildAt(position);
    }

    @Test
    public void editingChangesTheStoredDevice() throws IOException {
        assertEquals("KA01AB1234", ((TextView) edit.findViewById(R.id.ed_vehicle_number)).getText().toString());
        assertEquals("31-03-2026", ((TextView) edit.findViewById(R.id.ed_expire_date)).getText().toString());
        assertEquals("(GMT+05:30) India Standard Time", ((TextView) ((Spinner) edit.findViewById(R.id.sp_time_zone)).getSelectedView()).getText().toString());
        // the device's ports come ticked on their ports
        assertTrue(((CheckBox) portRow(1).findViewById(R.id.ch_property_name)).isChecked());
        // Position 2 of the row's port spinner is the port the stored device gives that property.
        assertEquals(2, ((Spinner) portRow(1).findViewById(R.id.sp_port)).getSelectedItemPosition());

        type(edit, R.id.ed_vehicle_number, "KA01AB4321");
        type(edit, R.id.ed_sim_number, "9845077777");
        click(edit, R.id.btn_port_allocation);
        // The rows inside the sheet are clicked only once it is fully expanded.
        framesUntil(() -> BottomSheetBehavior.from(edit.findViewById(R.id.view_port_specification)).getState()
                == BottomSheetBehavior.STATE_EXPANDED);
        // AC off, Fuel on AIN1
        portRow(1).findViewById(R.id.ch_property_name).performClick();
        // Row 3 is ticked and then given entry 1 of its port spinner; nextFrames lets the
        // selection take effect before the sheet is confirmed.
        portRow(3).findViewById(R.id.ch_property_name).performClick();
        ((Spinner) portRow(3).findViewById(R.id.sp_port)).setSelection(1);
        nextFrames();
        // Confirming the sheet applies the ticked rows and their ports to the device being edited.
        click(edit, R.id.img_select_port);
        // Toggling the licence box makes the saved device come back without an EXPIREDATE field.
        edit.findViewById(R.id.ch_vehicle_licence).performClick();
        select(edit, R.id.sp_time_zone, "(GMT+04:00) Gulf Standard Time");

        click(edit, R.id.btn_save);
        // Saving goes through the server asynchronously; the screen finishing marks its end.
        idleUntil(edit::isFinishing);

        assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        JsonObject device = deviceOnServer("KA01AB4321");
        // The id is unchanged although the vehicle number changed, so saving updated the device in
        // place rather than adding one.
        assertEquals("5101", device.get("GPSDEVICEID").getAsString());
        assertEquals("9845077777", device.get("SIMNUMBER").getAsString());
        assertEquals("(GMT+04:00) Gulf Standard Time", device.get("TIMEZONE").getAsString());
        assertFalse(device.has("EXPIREDATE"));
        JsonArray ports = device.getAsJsonArray("PORTSPECIFICATION");
        // Of the ticked ports, AC was unticked and Fuel added, leaving Ignition and Fuel in that
        // order.
        assertEquals(2, ports.size());
        assertEquals("Ignition DIN1, Fuel AIN1", ports.get(0).getAsJsonObject().get("PROPERTYNAME").getAsString() + " "
                + ports.get(0).getAsJsonObject().get("PORTNAME").getAsString() + ", "
                + ports.get(1).getAsJsonObject().get("PROPERTYNAME").getAsString() + " "
                + ports.get(1).getAsJsonObject().get("PORTNAME").getAsString());
    }

    @Test
    public void theUntouchedPortSheetChangesNoPort() {
        click(edit, R.id.btn_port_allocation);
        framesUntil(() -> BottomSheetBehavior.from(edit.findViewById(R.id.view_port_specification)).getState()
                == BottomSheetBehavior.STATE_EXPANDED);
        click(edit, R.id.img_select_port);
        // The count in parentheses stays 0 when the sheet is confirmed with nothing touched.
        assertEquals(edit.getString(R.string.port_specification) + "(0)",
                ((TextView) edit.findViewById(R.id.btn_port_allocation)).getText().toString());
    }

    @Test
    public void checksAndServerRefusalKeepTheDevice() throws IOException {
        type(edit, R.id.ed_sim_number, "");
        click(edit, R.id.btn_save);
        // A blank SIM number is caught on the screen itself and reported in a snackbar.
        assertEquals(edit.getString(R.string.enter_valid_sim_number), snackbarText(edit));

        // the number of another of the user's vehicles
        type(edit, R.id.ed_sim_number, "9845012301");
        type(edit, R.id.ed_vehicle_number, "KA05MN4321");
        click(edit, R.id.btn_save);
        // The server's refusal arrives asynchronously as a toast carrying its own message.
        idleUntil(() -> "Vehicle KA05MN4321 exists already".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(edit.isFinishing());
        // The first device on the server still has its old vehicle number, so the refused save
        // stored nothing.
        assertEquals("KA01AB1234", devicesOnServer().get(0).get("VEHICLENUMBER").getAsString());
    }
}
