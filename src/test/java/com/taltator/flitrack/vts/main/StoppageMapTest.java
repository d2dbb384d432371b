/*
 * Opens the stop map activity with a position and a vehicle number in its intent, then checks the
 * OSM marker, the action-bar title, the map-type spinner and, under the Google provider, the
 * fragment in the map container. Each test goes through open(), which builds the activity and
 * drains the main looper so that posted work has run before anything is asserted. markers() and
 * tileSource() read the osmdroid overlays. The @Before step fetches the session after switching
 * the network off, and the picker tests store OSM_MAPS and a type id in the session before
 * opening, so the screen starts with them.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.MapProvider;
import com.taltator.flitrack.vts.extra.VTSApplication;
import com.taltator.flitrack.vts.widgets.map.google.BaseGoogleMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop map that the stoppage report opens: one stop on the map, and the map-type picker.
 */
@RunWith(RobolectricTestRunner.class)
public class StoppageMapTest extends StandInTest {

    /** The OSM map with several types that the stand-in offers (data.json). */
    static final String OSM_MAPS = "{\"mapId\": 4, \"mapName\": \"OpenStreetMap\", \"defaultMap\": false, \"types\": ["
            + "{\"typeId\": 1, \"typeName\": \"Standard\"}, {\"typeId\": 2, \"typeName\": \"Topographic\"},"
            + " {\"typeId\": 3, \"typeName\": \"Transport\"}]}";

    /**
     * Preferences singleton of the application; what a test writes here before open() decides
     * which map and type the screen starts with.
     */
    private AppPreferences session;

    @Before
    public void offline() {
        // the map's tiles are not fetched from the internet in tests
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the shadow ConnectivityManager reports the device as
        // offline; this has to happen before any map is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        session = AppPreferences.getInstance(app);
    }

    /**
     * The coordinates go in as double extras and the number as a string, under the keys latitude,
     * longitude and vehicleNo. setup() takes the activity through create, start and resume, and
     * idling the main looper then runs whatever it posted, so callers can assert straight away.
     */
    private StoppageMap open(double latitude, double longitude, String vehicleNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoppageMap.class)
                .putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("vehicleNo", vehicleNo);
        StoppageMap map = Robolectric.buildActivity(StoppageMap.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Keeps only the Marker overlays, in overlay order, and skips tile and event overlays; an
     * empty list means no marker was added.
     */
    static List<Marker> markers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        }
        return markers;
    }

    /**
     * Expects the tile overlay first in the overlay list and fails the test otherwise. It reads
     * the private mTileProvider field by reflection to get the tile source in use, which callers
     * compare by identity with TileSourceFactory constants.
     */
    static Object tileSource(MapView map) {
        Overlay first = map.getOverlays().get(0);
        assertTrue(first instanceof TilesOverlay);
        MapTileProviderBase provider = ReflectionHelpers.getField(first, "mTileProvider");
        return provider.getTileSource();
    }

    @Test
    public void showsTheStopWithTheVehicleNumber() {
        // Exactly one marker must carry these coordinates (within 1e-9) with the vehicle number as
        // its title, and the same number must be the action-bar title.
        StoppageMap map = open(12.97383, 77.60072, "KA01AB1234");

        List<Marker> markers = markers(map.osmMap);
        assertEquals(1, markers.size());
        assertEquals(12.97383, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(77.60072, markers.get(0).getPosition().getLongitude(), 1e-9);
        assertEquals("KA01AB1234", markers.get(0).getTitle());
        assertEquals("KA01AB1234", map.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void switchingTheMapTypeChangesTheTileSource() {
        // Stored type 2 is the second entry, Topographic, so the picker should start there with
        // the OpenTopo tiles.
        session.setSelectedMapType(OSM_MAPS);
        session.setMapType(2);
        StoppageMap map = open(12.97383, 77.60072, "KA01AB1234");

        Spinner types = map.findViewById(R.id.spinnerMapType);
        assertEquals(View.VISIBLE, types.getVisibility());
        assertEquals(3, types.getCount());
        assertEquals("Topographic", types.getSelectedItem());
        assertSame(TileSourceFactory.OpenTopo, tileSource(map.osmMap));

        // Position 2 is the third entry, Transport (typeId 3). Once the selection callback has run
        // on the looper, the session holds 3 and the tiles have switched to PUBLIC_TRANSPORT.
        types.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, session.getMapType());
        assertSame(TileSourceFactory.PUBLIC_TRANSPORT, tileSource(map.osmMap));
        // the stop and the map's tap handling stay on the map
        assertEquals(1, markers(map.osmMap).size());
        // Any MapEventsOverlay still in the list counts; swapping the tile source must not drop
        // it.
        boolean tapsHandled = false;
        for (Overlay overlay : map.osmMap.getOverlays()) tapsHandled |= overlay instanceof MapEventsOverlay;
        assertTrue(tapsHandled);
    }

    @Test
    public void aStoredTypeTheMapLacksSelectsTheFirstType() {
        // Type 9 is not among the ids 1 to 3 of OSM_MAPS, so the screen falls back to the first
        // type, Standard. It writes 1 back to the session and uses MAPNIK.
        session.setSelectedMapType(OSM_MAPS);
        session.setMapType(9);
        StoppageMap map = open(12.97383, 77.60072, "KA01AB1234");

        Spinner types = map.findViewById(R.id.spinnerMapType);
        assertEquals("Standard", types.getSelectedItem());
        assertEquals(1, session.getMapType());
        assertSame(TileSourceFactory.MAPNIK, tileSource(map.osmMap));
    }

    @Test
    public void withoutAChosenMapThereIsNoTypePicker() {
        // This test stores no selected map before opening, so the spinner must be hidden.
        StoppageMap map = open(12.97383, 77.60072, "KA01AB1234");

        assertEquals(View.GONE, map.findViewById(R.id.spinnerMapType).getVisibility());
    }

    @Test
    public void onGoogleMapsTheScreenHoldsTheGoogleMap() {
        // The provider is set on the application object before the activity is built, so the
        // Google fragment rather than the OSM view should end up in mapContainer.
        VTSApplication.getInstance().setMapProvider(MapProvider.MAP_PROVIDER_GOOGLE);
        StoppageMap map = open(12.97383, 77.60072, "KA01AB1234");

        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.mapContainer) instanceof BaseGoogleMapFragment);
        assertEquals("KA01AB1234", map.getSupportActionBar().getTitle().toString());
    }
}
