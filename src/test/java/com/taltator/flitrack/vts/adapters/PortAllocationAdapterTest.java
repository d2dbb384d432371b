/*
 * Turns ticked properties and picked ports of the port-allocation list into the port_data JSON and
 * checks the result. setUp hosts the adapter in a RecyclerView inside a bare AppCompatActivity and
 * gives it two DIGITAL properties, each offering the same three ports. pick ticks a row's checkbox
 * and then sets its spinner, and idle lays the list out so the row's callbacks run. Each test then
 * reads getPortDataJson back through org.json, and the refusal test also reads the latest toast
 * through Robolectric.
 */
package com.taltator.flitrack.vts.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;
import com.taltator.flitrack.vts.models.PortAllocationItem;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The port sheet of Add Device: ticking a property and picking a port becomes the port_data JSON
 * that setAddDeviceData sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PortAllocationAdapterTest {

    private PortAllocationAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        adapter = new PortAllocationAdapter(activity, false);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The list is attached as the content view so it belongs to the activity's window. idle()
        // still measures and lays it out by hand to bind rows.
        activity.setContentView(list);

        ArrayList<PortAllocationItem> items = new ArrayList<>();
        items.add(new PortAllocationItem(11, "Ignition", "DIGITAL", ports()));
        items.add(new PortAllocationItem(12, "Door", "DIGITAL", ports()));
        adapter.setItems(items);
        // Rows must be bound before a test runs, or row() finds no holder for a position.
        idle();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Each property gets its own list. Spinner positions match the ids here (position 1 is DIN1
     * with id 1), so pick(0, 1) is expected to yield PORTALLOCATIONID 1. Position 0, "Select", is
     * where a refused pick is expected to return.
     */
    private static ArrayList<AddDeviceSpinnerItem> ports() {
        ArrayList<AddDeviceSpinnerItem> ports = new ArrayList<>();
        ports.add(new AddDeviceSpinnerItem(0, "Select"));
        ports.add(new AddDeviceSpinnerItem(1, "DIN1"));
        ports.add(new AddDeviceSpinnerItem(2, "DIN2"));
        return ports;
    }

    /**
     * Three passes each run the main looper and then lay the list out at a fixed 480x800. Work
     * posted by one pass, such as a spinner's selection callback or a rebind, is run and laid out
     * by the next.
     */
    private void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
    }

    private PortAllocationAdapter.PortHolder row(int position) {
        // RecyclerView answers null for a position that is not laid out, so callers use this only
        // after idle().
        return (PortAllocationAdapter.PortHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void pick(int position, int port) {
        PortAllocationAdapter.PortHolder holder = row(position);
        // The property is ticked before the port is chosen, the order a user follows.
        holder.chProperty.performClick();
        holder.spPort.setSelection(port);
        idle();
    }

    @Test
    public void tickedPropertyWithPortBecomesANewAllocation() throws Exception {
        // With nothing ticked, the JSON still holds the key with an empty array.
        assertEquals("{\"port_data\":[]}", adapter.getPortDataJson());

        pick(0, 1);

        JSONArray data = new JSONObject(adapter.getPortDataJson()).getJSONArray("port_data");
        assertEquals(1, data.length());
        JSONObject port = data.getJSONObject(0);
        assertEquals(11, port.getInt("MODELPORTSPECIFICATIONID"));
        assertEquals("Ignition", port.getString("PROPERTYNAME"));
        assertEquals("DIGITAL", port.getString("PROPERTYCATEGORY"));
        assertEquals("I", port.getString("MODE"));
        assertEquals(1, port.getInt("PORTALLOCATIONID"));
        assertEquals("DIN1", port.getString("PORTNAME"));
        assertEquals(1, adapter.countModifiedPorts());
    }

    @Test
    public void portHeldByAnotherPropertyIsRefused() throws Exception {
        pick(0, 1);
        // Row 1 asks for DIN1, which row 0 already holds. The refusal is expected to toast, put
        // row 1 back at "Select", and leave only Ignition in the JSON.
        pick(1, 1);

        assertEquals("This port already selected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, row(1).spPort.getSelectedItemPosition());
        JSONArray data = new JSONObject(adapter.getPortDataJson()).getJSONArray("port_data");
        assertEquals(1, data.length());
        assertEquals("Ignition", data.getJSONObject(0).getString("PROPERTYNAME"));
    }

    @Test
    public void aPickedPortSurvivesScrollingItsRowAway() throws Exception {
        ArrayList<PortAllocationItem> items = new ArrayList<>();
        // The 12 rows are meant to be enough that scrolling by 10000 px pushes row 0 out of view.
        // Its holder can then be recycled and rebound.
        for (int i = 1; i <= 12; i++) {
            items.add(new PortAllocationItem(10 + i, "Input " + i, "DIGITAL", ports()));
        }
        adapter.setItems(items);
        idle();
        pick(0, 1);

        list.scrollBy(0, 10000);
        idle();
        list.scrollBy(0, -10000);
        idle();

        // After the rebind, both the checkbox and the spinner must come from the adapter's stored
        // choice, not from the old view.
        assertEquals(1, row(0).spPort.getSelectedItemPosition());
        assertTrue(row(0).chProperty.isChecked());
        JSONArray data = new JSONObject(adapter.getPortDataJson()).getJSONArray("port_data");
        assertEquals(1, data.length());
        assertEquals("Input 1 DIN1", data.getJSONObject(0).getString("PROPERTYNAME") + " " + data.getJSONObject(0).getString("PORTNAME"));
    }
}
