/*
 * Checks the live-tracking map from login to marker taps. Setup routes RxJava's computation
 * scheduler to a TestScheduler, so the poll timer fires only when a test moves that clock. It logs
 * in through the real login screen, opens the fragment from the drawer and waits for the first
 * poll's markers. Tests then read the markers from the fragment's clusterer, keyed by title, and
 * drive the filter panel, the cluster sheet and the settings dialog. Every test must end in close,
 * which tears the activity down and restores RxJava's default scheduler handlers for the next
 * test.
 */
package com.taltator.flitrack.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.SingleVehicleActivity;
import com.taltator.flitrack.vts.models.LiveTrackingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PolyOverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The live map after login, against the stand-in: ravi sees vehicles 101 (company 1), 105 and 106
 * (company 2; 106 never sent a point). The poll timer runs on a test clock. The screen is the
 * phone of robolectric.properties, wide enough for the padding the map fits its vehicles with.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingFragmentTest extends StandInTest {

    /** The last points of ravi's vehicles in data.json. */
    private static final double[] LAST_101 = {12.9769, 77.5469};
    private static final double[] LAST_105 = {12.9554, 77.70089};

    /**
     * A TestScheduler's time moves only through advanceTimeBy. triggerActions runs only the tasks
     * already due at its current time.
     */
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private LiveTrackingFragment map;

    @Before
    public void openLiveTracking() {
        // The handler is installed before login and before the activity starts, since a timer
        // requested earlier would run on the real computation scheduler and poll on wall-clock
        // time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        activateDemo();
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsername, "ravi");
        type(login, R.id.edPassword, "ravi@2024");
        click(login, R.id.btn_login);
        idleUntil(() -> nextActivity(login) != null);
        // The intent the login screen started is handed to MainActivity, so the main screen opens
        // with what the login passed on.
        controller = Robolectric.buildActivity(MainActivity.class, nextActivity(login)).setup();
        main = controller.get();
        // the map's tiles are not fetched from the internet in tests
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // the drawer's live-tracking entry
        int position = new ArrayList<>(AppConstants.menuEntries.keySet()).indexOf("2032");
        // The drawer's row is taken as the index of key "2032" in the key order of
        // AppConstants.menuEntries.
        main.onItemClick(position);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LiveTrackingFragment);
        map = (LiveTrackingFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Every test starts after the first poll has put markers on the map.
        poll();
    }

    @After
    public void close() {
        // Tearing the activity down ends the fragment's timer before the scheduler handlers are
        // reset.
        controller.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    /** Lets the poll timer tick and waits until the map shows what the poll answered. */
    private void poll() {
        // The clock is advanced by exactly one refresh interval so the poll timer comes due once.
        clock.advanceTimeBy(AppPreferences.getInstance(main).getRefreshInterval(), TimeUnit.MILLISECONDS);
        idleUntil(() -> {
            // triggerActions is repeated inside the wait, because tasks scheduled while the main
            // looper runs can fall due at the already-reached time, and advanceTimeBy alone does
            // not run them.
            clock.triggerActions();
            return !markers().isEmpty();
        });
    }

    /** The vehicle markers on the map, by vehicle id. */
    private TreeMap<String, Marker> markers() {
        TreeMap<String, Marker> markers = new TreeMap<>();
        // The clusterer exists only after the fragment has handled a poll, so an empty map means
        // nothing has been shown yet.
        if (map.getOsmClusterer() == null) return markers;
        // Titles are the vehicle ids as strings, so the TreeMap orders "101" before "105". A
        // repeated title would keep only the last marker.
        for (Marker marker : map.getOsmClusterer().getItems()) markers.put(marker.getTitle(), marker);
        return markers;
    }

    private static void assertAt(double[] latLon, Marker marker) {
        // The tolerance of 1e-9 means the marker must sit on the reported point itself, with no
        // rounding or smoothing.
        assertEquals(latLon[0], marker.getPosition().getLatitude(), 1e-9);
        assertEquals(latLon[1], marker.getPosition().getLongitude(), 1e-9);
    }

    private static void tap(Marker marker, MapView mapView) {
        // The test reads the marker's private click listener by reflection and calls it directly,
        // so no touch event or hit test on the map is involved.
        Marker.OnMarkerClickListener listener = ReflectionHelpers.getField(marker, "mOnMarkerClickListener");
        listener.onMarkerClick(marker, mapView);
    }

    private ListView list(int id) {
        return main.findViewById(id);
    }

    /** Opens the filter panel and ticks a company, then opens its vehicle list. */
    private void filterCompany(int row) {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // The wait for three company rows makes sure the filter data has loaded before any button
        // is pressed.
        idleUntil(() -> list(R.id.lvCompany).getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.filterPanel).getVisibility());
        click(main, R.id.btnCompany);
        // A null view is passed and the row index doubles as the item id. Only the list's
        // item-click handling is exercised.
        list(R.id.lvCompany).performItemClick(null, row, row);
        click(main, R.id.btnVehicle);
        // The vehicle list is ready once its adapter is set and the list is visible; both are
        // awaited because the adapter is filled asynchronously.
        idleUntil(() -> list(R.id.lvVehicle).getAdapter() != null && list(R.id.lvVehicle).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsEachVehicleOfTheUserAtItsLastPosition() {
        assertEquals(main.getString(R.string.LIVE_TRACKING), main.getSupportActionBar().getTitle().toString());
        TreeMap<String, Marker> markers = markers();
        assertEquals(List.of("101", "105"), new ArrayList<>(markers.keySet()));
        assertAt(LAST_101, markers.get("101"));
        assertAt(LAST_105, markers.get("105"));
        assertTrue(map.getMapView().getOverlays().contains(map.getOsmClusterer()));
    }

    @Test
    public void aSecondPollMovesTheVehicleWhosePointChanged() {
        // A new point for 101's device is recorded on the server, but the map must not show it
        // before the next poll.
        server().report("358480081234561", 12.9756, 77.6066, 32, 90, true);
        // One millisecond short of the interval the timer is not due. With an interval of N ms,
        // the clock stands at N−1 after the first poll's N, so 101 must still be at its old point.
        clock.advanceTimeBy(AppPreferences.getInstance(main).getRefreshInterval() - 1, TimeUnit.MILLISECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertAt(LAST_101, markers().get("101"));

        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        // The longitude test tells the old point (77.5469) from the new one (77.6066), so the wait
        // ends only when the second poll has moved 101.
        idleUntil(() -> markers().size() == 2 && markers().get("101").getPosition().getLongitude() > 77.6);
        assertAt(new double[]{12.9756, 77.6066}, markers().get("101"));
        assertAt(LAST_105, markers().get("105"));
    }

    @Test
    public void filteringToOneVehicleShowsJustIt() {
        filterCompany(2);
        ListView vehicles = list(R.id.lvVehicle);
        // The vehicle list starts with "All" and then lists company 2's vehicles in the server's
        // order.
        assertEquals(List.of("All", "KA51GH3456", "KA04JK7890"), List.of(vehicles.getAdapter().getItem(0),
                vehicles.getAdapter().getItem(1), vehicles.getAdapter().getItem(2)));
        // Row 1 is KA51GH3456, vehicle 105.
        vehicles.performItemClick(null, 1, 1);
        click(main, R.id.btnDone);
        idleUntil(() -> main.findViewById(R.id.filterPanel).getVisibility() == View.GONE);

        // Actions already due run once before the wait, and again on each pass of it, until only
        // 105 is left.
        clock.triggerActions();
        idleUntil(() -> {
            clock.triggerActions();
            return markers().keySet().equals(java.util.Set.of("105"));
        });
        assertAt(LAST_105, markers().get("105"));
    }

    @Test
    public void anotherCompanyAfterOneVehicleFiltersByTheCompany() {
        filterCompany(2);
        list(R.id.lvVehicle).performItemClick(null, 1, 1);
        click(main, R.id.btnDone);
        idleUntil(() -> main.findViewById(R.id.filterPanel).getVisibility() == View.GONE);

        // company 1 instead of 2, and Done without opening the vehicle list
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        click(main, R.id.btnCompany);
        list(R.id.lvCompany).performItemClick(null, 2, 2);
        list(R.id.lvCompany).performItemClick(null, 1, 1);
        click(main, R.id.btnDone);
        // the company filter closes the panel at once (one vehicle's is checked with the server first)
        assertEquals(View.GONE, main.findViewById(R.id.filterPanel).getVisibility());
        idleUntil(() -> {
            clock.triggerActions();
            // Filtering by company 1 leaves only 101, the user's one vehicle in that company.
            return markers().keySet().equals(java.util.Set.of("101"));
        });
    }

    @Test
    public void aVehicleThatNeverReportedKeepsTheFilterOpen() {
        filterCompany(2);
        // Row 2 is KA04JK7890, the vehicle that has no last point.
        list(R.id.lvVehicle).performItemClick(null, 2, 2);
        click(main, R.id.btnDone);
        idleUntil(() -> main.getString(R.string.nodata_available).equals(ShadowToast.getTextOfLatestToast()));
        // Since the server had no data for the vehicle, the panel stays open so the user can pick
        // again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.filterPanel).getVisibility());
    }

    @Test
    public void closingTheFilterByTheOverlayResumesPolling() {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        idleUntil(() -> list(R.id.lvCompany).getAdapter().getCount() == 3);
        // The point is reported while the panel is open; a full interval passes and the looper
        // idles, yet 101 stays put, so polling is held while filtering.
        server().report("358480081234561", 12.9756, 77.6066, 32, 90, true);
        clock.advanceTimeBy(AppPreferences.getInstance(main).getRefreshInterval(), TimeUnit.MILLISECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertAt(LAST_101, markers().get("101"));

        // Closing by the overlay, not Done, must still restart the polling; the wait ends once 101
        // has moved to the new point.
        click(main, R.id.ivOverlay);
        assertEquals(View.GONE, main.findViewById(R.id.filterPanel).getVisibility());
        idleUntil(() -> {
            clock.triggerActions();
            return markers().size() == 2 && markers().get("101").getPosition().getLongitude() > 77.6;
        });
    }

    @Test
    public void branchesNeedACompany() {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        idleUntil(() -> list(R.id.lvCompany).getAdapter().getCount() == 3);
        // With no company chosen, the branch button only shows a toast and opens no list.
        click(main, R.id.btnBranch);
        assertEquals(main.getString(R.string.please_select_company), ShadowToast.getTextOfLatestToast());

        list(R.id.lvCompany).performItemClick(null, 1, 1);
        click(main, R.id.btnBranch);
        idleUntil(() -> list(R.id.lvBranch).getVisibility() == View.VISIBLE);
        // The branch list for company 1 starts with "All", followed by its two branches.
        assertEquals(List.of("All", "Bengaluru North", "Bengaluru South"), List.of(list(R.id.lvBranch).getAdapter().getItem(0),
                list(R.id.lvBranch).getAdapter().getItem(1), list(R.id.lvBranch).getAdapter().getItem(2)));
    }

    @Test
    public void tappingAVehicleOpensItsScreen() {
        tap(markers().get("105"), map.getMapView());

        Intent opened = nextActivity(main);
        assertEquals(SingleVehicleActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped vehicle travels as a Serializable LiveTrackingItem under the key
        // "openTooltipModel".
        LiveTrackingItem vehicle = (LiveTrackingItem) opened.getSerializableExtra("openTooltipModel");
        assertEquals(105, vehicle.getVehicleId());
        assertEquals("KA51GH3456", vehicle.getVehicleNumber());
    }

    /** Taps a cluster of vehicles 101 and 105 and returns the rows of the sheet it opens. */
    private RecyclerView openTheClusterSheet() {
        MapView mapView = map.getMapView();
        // The cluster is built by hand at 101's position from both markers, so the test does not
        // depend on the clusterer grouping them at the current zoom. The marker buildClusterMarker
        // returns carries the clusterer's own click behaviour.
        StaticCluster cluster = new StaticCluster(markers().get("101").getPosition());
        cluster.add(markers().get("101"));
        cluster.add(markers().get("105"));
        tap(map.getOsmClusterer().buildClusterMarker(cluster, mapView), mapView);
        // The sheet is a dialog, so its list is found through the latest dialog, not the activity.
        return ShadowDialog.getLatestDialog().findViewById(R.id.rv_vehicle_list);
    }

    @Test
    public void tappingAClusterListsItsVehicles() {
        RecyclerView rows = openTheClusterSheet();
        assertEquals("Total - 2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_vehicle_list_title)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
        // The looper must idle so the RecyclerView lays out its rows;
        // findViewHolderForAdapterPosition returns null before that.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("KA51GH3456", ((TextView) second.findViewById(R.id.tv_vehicle_number)).getText().toString());
        second.performClick();
        LiveTrackingItem vehicle = (LiveTrackingItem) nextActivity(main).getSerializableExtra("openTooltipModel");
        assertEquals(105, vehicle.getVehicleId());
    }

    @Test
    public void aTapOnTheVehicleSheetWhileAPollRefreshesItIsIgnored() {
        RecyclerView rows = openTheClusterSheet();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View second = rows.findViewHolderForAdapterPosition(1).itemView;

        // the next poll refreshes the open sheet; the tap comes in the next frame, before the
        // frame lays the sheet out
        Intent started = nextActivity(main);
        // A one-element array lets the observer's anonymous class count changes, since a local int
        // it captures cannot be reassigned.
        int[] changes = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
                // The click is posted as a frame callback, so it runs on the next frame after the
                // refresh has been signalled but before that frame lays the refreshed rows out.
                android.view.Choreographer.getInstance().postFrameCallback(time -> second.performClick());
            }
        });
        clock.advanceTimeBy(AppPreferences.getInstance(main).getRefreshInterval(), TimeUnit.MILLISECONDS);
        idleUntil(() -> {
            clock.triggerActions();
            return changes[0] > 0;
        });
        // The started intent is still the same object as before the poll, so the stale tap started
        // no activity.
        org.junit.Assert.assertSame(started, nextActivity(main));
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void theSettingsShowTheGeofences() {
        AppPreferences session = AppPreferences.getInstance(main);
        // The geofences arrive asynchronously; the test expects three shapes, all hidden while the
        // setting is off.
        idleUntil(() -> geofences().size() == 3);
        for (PolyOverlayWithIW geofence : geofences()) assertTrue(!geofence.isVisible());

        click(main, R.id.img_setting);
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) settings.findViewById(R.id.ch_geofence)).setChecked(true);
        settings.findViewById(R.id.btn_positive).performClick();

        // The wait checks the stored setting, which the positive button writes, before it checks
        // whether the shapes are visible.
        idleUntil(session::isGeofenceEnabled);
        for (PolyOverlayWithIW geofence : geofences()) assertTrue(geofence.isVisible());
    }

    /** The geofences on the map: circles and polygons, and outlines. */
    private List<PolyOverlayWithIW> geofences() {
        List<PolyOverlayWithIW> shapes = new ArrayList<>();
        for (Overlay overlay : map.getMapView().getOverlays()) {
            // Both Polygon and Polyline extend osmdroid's PolyOverlayWithIW, so filled shapes and
            // outlines fit in one list and share isVisible.
            if (overlay instanceof Polygon || overlay instanceof Polyline) shapes.add((PolyOverlayWithIW) overlay);
        }
        return shapes;
    }
}
