package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.models.FindNearbyVehicleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TreeSet;

/**
 * The nearby map, opened from the drawer, against the stand-in: demo's vehicles 101-106 (106 never
 * sent a point). From 101's last point, 102 and 103 lie 5.9 km away and 104 6.4 km; the POIs of
 * demo's companies: Majestic Fuel Station 2.6 km, Central Depot 5.2 km, Whitefield Warehouse 22 km.
 */
@RunWith(RobolectricTestRunner.class)
public class FindNearbyFragmentTest extends StandInTest {

    private MainActivity main;
    private FindNearbyFragment nearby;

    @Before
    public void openNearbyMap() {
        // Logs in as demo, the user who owns vehicles 101-106.
        Intent opened = logIn("demo", "demo123");
        main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();

        // the drawer's last row
        RecyclerView menu = main.findViewById(R.id.rv_drawer);
        // This relies on the nearby map being the drawer's last row.
        main.onItemClick(menu.getAdapter().getItemCount() - 1);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FindNearbyFragment);
        nearby = (FindNearbyFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // the map's tiles are not fetched from the internet in tests
        idleUntil(() -> {
            try {
                // The getter throws until the map view exists, which counts as not ready yet.
                return nearby.getOsmMapView() != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        nearby.getOsmMapView().setUseDataConnection(false);
        // Waits until all six vehicles, 101-106, are in the search list.
        idleUntil(() -> searchField().getAdapter() != null && searchField().getAdapter().getCount() == 6);
        // The nearby map hides the main toolbar.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
    }

    private SearchView.SearchAutoComplete searchField() {
        return nearby.requireView().findViewById(R.id.search_src_text);
    }

    /** Sets the radius (km) as the user drags the bar, then picks the vehicle in the search box. */
    private void search(int radiusKm, String vehicleNumber) {
        SeekBar bar = nearby.requireView().findViewById(R.id.sbRadius);
        // Progress is in km and the label is in metres: 6 becomes "6000 m".
        bar.setProgress(radiusKm);
        assertEquals(radiusKm * 1000 + " m", ((TextView) nearby.requireView().findViewById(R.id.tvRadius)).getText().toString());
        SearchView.SearchAutoComplete field = searchField();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (((FindNearbyVehicleModel) field.getAdapter().getItem(i)).getVehicleNumber().equals(vehicleNumber)) {
                // Calls the listener directly, as a pick in the dropdown would. It gets a
                // throwaway parent view and uses the position as the id.
                field.getOnItemClickListener().onItemClick(new ListView(main), field, i, i);
                return;
            }
        }
        throw new AssertionError("no " + vehicleNumber + " in the search list");
    }

    /** The result markers, by latitude/longitude. */
    private TreeSet<String> shown() {
        TreeSet<String> points = new TreeSet<>();
        // No clusterer exists before the first search, which gives an empty set.
        if (nearby.getOsmClusterer() == null) return points;
        for (Marker m : nearby.getOsmClusterer().getItems()) {
            // The TreeSet sorts and drops duplicates, so the comparisons ignore marker order.
            points.add(m.getPosition().getLatitude() + "," + m.getPosition().getLongitude());
        }
        return points;
    }

    @Test
    public void vehiclesWithinTheRadiusOfThePickedVehicleAreShown() {
        search(6, "KA01AB1234");
        idleUntil(() -> shown().size() == 3);

        // 101 itself, 102 and 103; 104 (6.4 km) is just outside
        assertEquals(new TreeSet<>(List.of("12.9769,77.5469", "13.0296,77.54066", "12.92393,77.54665")), shown());
        // the red 6 km circle around 101, over the tile layer
        List<Overlay> overlays = nearby.getOsmMapView().getOverlays();
        // The tile layer stays the bottom overlay.
        assertTrue(overlays.get(0) instanceof TilesOverlay);
        Polygon circle = (Polygon) overlays.stream().filter(o -> o instanceof Polygon).findFirst().get();
        assertEquals(Color.RED, circle.getOutlinePaint().getColor());
        // The circle's first point is 6000 m from 101, within 10 m.
        assertEquals(6000, new GeoPoint(12.9769, 77.5469).distanceToAsDouble(circle.getActualPoints().get(0)), 10);
    }

    @Test
    public void tappingAResultDrawsTheRouteToIt() {
        search(6, "KA01AB1234");
        idleUntil(() -> shown().size() == 3);
        Marker target = null;
        for (Marker m : nearby.getOsmClusterer().getItems()) {
            // Picks 102's marker by its latitude.
            if (m.getPosition().getLatitude() == 13.0296) target = m;
        }
        // The click listener is held privately, so it is read by reflection and called as a tap
        // would.
        Marker.OnMarkerClickListener listener = ReflectionHelpers.getField(target, "mOnMarkerClickListener");
        listener.onMarkerClick(target, nearby.getOsmMapView());
        idleUntil(() -> route() != null);

        // from the picked vehicle straight to the tapped one (the stand-in's route)
        List<GeoPoint> points = route().getActualPoints();
        assertEquals(12.9769, points.get(0).getLatitude(), 1e-5);
        assertEquals(77.5469, points.get(0).getLongitude(), 1e-5);
        assertEquals(13.0296, points.get(points.size() - 1).getLatitude(), 1e-5);
        assertEquals(77.54066, points.get(points.size() - 1).getLongitude(), 1e-5);

        // a new search (the bar let go again) drops the route and shows the tapped vehicle again
        nearby.onStopTrackingTouch(nearby.requireView().findViewById(R.id.sbRadius));
        idleUntil(() -> route() == null && shown().size() == 3);
        assertTrue(shown().contains("13.0296,77.54066"));
    }

    /** The route line (the blue one of width 10), or null. */
    private Polyline route() {
        for (Overlay overlay : nearby.getOsmMapView().getOverlays()) {
            // The route is the polyline with a stroke width of 10.
            if (overlay instanceof Polyline && ((Polyline) overlay).getOutlinePaint().getStrokeWidth() == 10f) {
                return (Polyline) overlay;
            }
        }
        return null;
    }

    @Test
    public void poiModeShowsThePointsOfInterestWithinTheRadius() {
        search(6, "KA01AB1234");
        idleUntil(() -> shown().size() == 3);
        ((RadioButton) nearby.requireView().findViewById(R.id.rb_poi)).setChecked(true);
        idleUntil(() -> shown().contains("12.9767,77.5713"));

        // the fuel station and the depot, and the picked vehicle as the centre
        assertEquals(new TreeSet<>(List.of("12.9767,77.5713", "12.9716,77.5946", "12.9769,77.5469")), shown());
    }

    @Test
    public void aVehicleWithoutAPositionShowsItsMessage() {
        search(6, "KA04JK7890");
        // One pass of the looper is enough for the dialog to show.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No data available KA04JK7890",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The search box is cleared after the message.
        assertEquals("", nearby.requireView().<SearchView>findViewById(R.id.searchViewToolbar).getQuery().toString());
    }
}
