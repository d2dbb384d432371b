/*
 * Tests the reports menu's vehicle list, held in RoutInfoReportsActivity and chosen by the
 * "ScreenName" extra. The `@Before` step opens the "vehicleInfo" list and waits for its six rows,
 * and the first two tests read it through `screen` and `list`. Rows are fetched by creating and
 * binding a view holder directly, which reflects the adapter's data at that moment whether or not
 * the row is laid out. The playback test builds a second instance with "playback" and checks that
 * a tap there, not on the info list, starts PlayBackActivity with the vehicle's id and type.
 */
package com.taltator.flitrack.vts.reports;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.masterreport.ReportScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vehicle info list of the reports menu: the demo user's six vehicles with their drivers and
 * devices, narrowed by the search; its playback entry plays back the vehicle tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleServiceInfoTest extends ReportScreens {

    private RoutInfoReportsActivity screen;
    private RecyclerView list;

    @Before
    public void openTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutInfoReportsActivity.class)
                .putExtra("ScreenName", "vehicleInfo");
        screen = Robolectric.buildActivity(RoutInfoReportsActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.rvView);
        // Vehicles load asynchronously; reading rows before all six are bound would find an empty
        // or partial adapter.
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void listsTheVehiclesWithTheirDriverAndDevice() {
        assertEquals(screen.getString(R.string.vehicle_info), screen.getSupportActionBar().getTitle());
        View first = row(0);
        assertEquals("KA01AB1234", text(first, R.id.tv_vehicle_number));
        assertEquals("Sales car (car)", text(first, R.id.tv_vehicle_name));
        assertEquals("Suresh Kumar", text(first, R.id.tv_driver));
        assertEquals("Demo Logistics Pvt Ltd, Bengaluru North", text(first, R.id.tv_company));
        assertEquals("GT06N / 358480081234561", text(first, R.id.tv_device));
        assertEquals("Expiry date: 2026-03-31", text(first, R.id.tv_expiry));
        // A vehicle with no driver shows "--" rather than an empty field.
        assertEquals("--", text(row(3), R.id.tv_driver));
    }

    @Test
    public void theSearchNarrowsByNumberNameOrDriver() {
        // The lower-case "ka0" still narrows to the five upper-case "KA0…" plates, so matching
        // ignores case; each search filters asynchronously, hence a wait after every one.
        search("ka0");
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        search("shuttle");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("KA04JK7890", text(row(0), R.id.tv_vehicle_number));
        search("imran");
        // Waits on the first row's number rather than the count: the "shuttle" result already has
        // one row, so a count check would pass before the "imran" filter ran.
        idleUntil(() -> text(row(0), R.id.tv_vehicle_number).equals("KA51GH3456"));
        assertEquals(1, list.getAdapter().getItemCount());
        // tvNoData is hidden while any row matches and shown at zero rows; clearing the search
        // brings back all six.
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoData).getVisibility());

        search("zz");
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoData).getVisibility());
        search("");
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void thePlaybackEntryPlaysBackTheTappedVehicle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutInfoReportsActivity.class)
                .putExtra("ScreenName", "playback");
        RoutInfoReportsActivity playback = Robolectric.buildActivity(RoutInfoReportsActivity.class, intent).setup().get();
        RecyclerView vehicles = playback.findViewById(R.id.rvView);
        idleUntil(() -> vehicles.getAdapter().getItemCount() == 6);

        // row(0) comes from the info list; its click must start nothing, so the next started
        // activity of `screen` is null.
        row(0).performClick();
        assertEquals(null, nextActivity(screen));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = vehicles.getAdapter();
        // View type 0 is passed directly here, and the holder comes from the playback list's own
        // adapter, so its click is the one that opens PlayBackActivity.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(vehicles, 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();

        Intent play = nextActivity(playback);
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("vehicleId", 0));
        // The type "car" is the one shown in brackets in the first vehicle's name.
        assertEquals("car", play.getStringExtra("vehicletype"));
    }

    /**
     * Setting the text fires the field's text watchers, which start the filtering.
     */
    private void search(String text) {
        ((EditText) screen.findViewById(R.id.edSearch)).setText(text);
    }

    /** A row as the list shows it. */
    @SuppressWarnings("unchecked")
    private View row(int position) {
        // getAdapter returns a wildcard type; the cast to ViewHolder is the unchecked one the
        // annotation silences.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
