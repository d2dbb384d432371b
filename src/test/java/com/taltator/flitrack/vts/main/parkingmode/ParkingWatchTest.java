/*
 * Tests the parking watch from end to end: choosing vehicles on the parking map, the
 * ParkingService poll that finds moved vehicles, and the alarm screen that lists, sounds and maps
 * violations. @Before logs the demo user into the session and routes RxJava's computation
 * scheduler to a TestScheduler, so the 30 s poll only ticks when a test triggers it. It also
 * registers the default alarm tone with ShadowMediaPlayer so the tone can play. watch() seeds the
 * state the settings flow would leave, startService() creates the service and violated() reads
 * back the rows flagged violated. @After destroys the service and resets the RxJava hooks and the
 * static parkingWatchStarted flag, because these statics would otherwise carry into the next test.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.SettingActivity;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;
import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * The parking watch of the demo user on the stand-in: KA01AB1234 (101) has driven about 2.5 km
 * since the start of its track, KA03CD5678 (103) stands where its last point is.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingWatchTest extends StandInTest {

    /**
     * Parked places handed to watch(): 101 at the start of its track, which it has since left, and
     * 103 at its last reported point, so only 101 counts as moved.
     */
    private static final double[] START_OF_101 = {12.976, 77.5699};
    private static final double[] LAST_OF_103 = {12.92393, 77.54665};
    /**
     * Vehicle numbers that watch() puts on its rows; an id missing from this map gets a null
     * number.
     */
    private static final Map<Integer, String> NUMBERS = Map.of(101, "KA01AB1234", 103, "KA03CD5678", 107, "KA09LM2468");

    private Application app;
    private AppPreferences session;
    private final TestScheduler ticks = new TestScheduler();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ServiceController<ParkingService> service;

    @Before
    public void logIn() {
        activateDemo();
        app = RuntimeEnvironment.getApplication();
        session = AppPreferences.getInstance(app);
        // Writes the logged-in user straight into the session instead of going through the login
        // screen.
        session.saveUser("1001", 3, "demo", "2", "1", "demo123", "Asia/Kolkata", "", "HH:mm:ss",
                "dd-MM-yyyy", "ADMIN", true, false, false, "", "", "", "", false);
        // the 30 s poll ticks when the test says
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ticks);
        // the phone's alarm sound, which the alarm screen plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void stop() {
        // Pending main-thread work runs first, while the service still exists.
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null) service.destroy();
        RxJavaPlugins.reset();
        AppConstants.parkingWatchStarted = false;
        worker.shutdown();
    }

    @Test
    public void chosenVehiclesAreWatchedFromWhereTheyStand() {
        // Tapping the parking panel sets the static parkingWatchStarted flag and starts the
        // parking map.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.panel_parking);
        assertTrue(AppConstants.parkingWatchStarted);
        Intent open = nextActivity(settings);
        assertEquals(ParkingMapActivity.class.getName(), open.getComponent().getClassName());
        // no map tiles from the internet in tests
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ParkingMapActivity map = Robolectric.buildActivity(ParkingMapActivity.class, open).setup().get();
        ListView vehicles = map.findViewById(R.id.lv_parking_objects);
        // The vehicle list fills asynchronously, so the test waits until an adapter is set.
        idleUntil(() -> vehicles.getAdapter() != null);
        assertEquals(6, vehicles.getAdapter().getCount());
        assertEquals("KA01AB1234", vehicles.getAdapter().getItem(0));
        // KA04JK7890 never sent a position: listed, not on the map
        assertEquals(5, markers(map.osmMap).size());

        // Checking rows 0 and 2 and saving yields ids 101 and 103. The save closes the screen at
        // once, while the ids reach the session later, so the test waits for two ids.
        vehicles.setItemChecked(0, true);
        vehicles.setItemChecked(2, true);
        click(map, R.id.btn_save_parking);
        assertTrue(map.isFinishing());
        idleUntil(() -> session.getParkingObjectIds().size() == 2);
        assertTrue(session.isParkingEnabled());

        assertEquals(List.of("101", "103"), session.getParkingObjectIds());
        // Saving starts ParkingService. Each stored JSON entry carries object_id, imei_no and the
        // lat/lon the map had for that vehicle, for example 12.9769 and 77.5469 for 101.
        assertEquals(ParkingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JSONArray watched = json(session.getParkingObjectData());
        assertEquals(2, watched.length());
        JSONObject first = watched.optJSONObject(0);
        assertEquals("101", first.optString("object_id"));
        assertEquals("358480081234561", first.optString("imei_no"));
        assertEquals(12.9769, first.optDouble("lat"), 1e-9);
        assertEquals(77.5469, first.optDouble("lon"), 1e-9);
    }

    @Test
    public void vehicleThatMovedIsStoredAndOpensTheAlarm() {
        // 101 is watched from its track start, which it has left; 103 is watched from where it
        // last reported.
        watch(101, START_OF_101, 103, LAST_OF_103);
        ParkingService running = startService();
        // Creating the service puts it in the foreground, with the notification_message text in
        // its notification.
        assertEquals(running.getString(R.string.notification_message), shadowOf(running)
                .getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        // pollUntil keeps firing the pending poll until some activity start has been queued.
        pollUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        // In the foreground, the poll opens ParkingViolationActivity and flags only 101 as
        // violated.
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(ParkingViolationActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(List.of(101), violated());
    }

    @Test
    public void inTheBackgroundEachMovedVehicleIsNotified() {
        // Set by hand, the way the settings panel would set it.
        AppConstants.parkingWatchStarted = true;
        // A single process entry for this pid with IMPORTANCE_CACHED makes ActivityManager report
        // the app as in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        watch(101, START_OF_101, 103, LAST_OF_103);
        startService();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends on either outcome, so a wrongly started activity fails the assertions
        // below instead of leaving the test waiting.
        pollUntil(() -> shadowOf(notifications).getNotification(101) != null || shadowOf(app).peekNextStartedActivity() != null);

        // The notification id is the vehicle id: 101 gets a notification with its number in the
        // text, 103, which did not move, gets none, and no alarm screen starts.
        assertEquals("KA01AB1234 has moved from where it was parked",
                shadowOf(notifications).getNotification(101).extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(notifications).getNotification(103));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(List.of(101), violated());
    }

    @Test
    public void pollWithoutMovementOrWithAnotherUsersVehicleStoresNothing() {
        // the poll answers on the main thread, so it is over once the looper is idle
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // At first only 103, which has not moved, is watched.
        watch(103, LAST_OF_103);
        startService();

        // triggerActions runs only what is due at the scheduler's current time, which here is the
        // first poll; the next poll needs the clock to move 30 s.
        ticks.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(Collections.emptyList(), violated());

        // KA09LM2468 (107) belongs to another company: the server refuses the whole list
        watch(103, LAST_OF_103, 107, START_OF_101);
        // Moving the clock 30 s fires the next poll, after the watch list has been rewritten to
        // include 107.
        ticks.advanceTimeBy(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The refused list leaves every row unflagged and starts no alarm.
        assertEquals(Collections.emptyList(), violated());
    }

    @Test
    public void alarmListsTheViolationSoundsUntilMutedAndShowsItOnTheMap() {
        watch(101, START_OF_101, 103, LAST_OF_103);
        // Flags 101 as violated directly, as a poll would have.
        database(db -> db.parkingViolationDao().setViolated(List.of(101), true));

        ParkingViolationActivity alarm = Robolectric.buildActivity(ParkingViolationActivity.class).setup().get();
        RecyclerView list = alarm.findViewById(R.id.rv_violation_object);
        // The adapter fills asynchronously. Once it has rows, measure and layout give the
        // RecyclerView a size, so that a view holder exists for position 0.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("KA01AB1234", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_object_number)).getText().toString());
        // The siren is read by reflection from the activity's parkingHelper; it is already playing
        // once the screen is open.
        MediaPlayer siren = siren(alarm);
        assertTrue(siren.isPlaying());

        // Ticking the sound box mutes the alarm: the helper's siren becomes null, and the box
        // stays checked but disabled, so the sound cannot be turned back on.
        alarm.findViewById(R.id.chk_sound).performClick();
        assertNull(siren(alarm));
        assertFalse(alarm.findViewById(R.id.chk_sound).isEnabled());
        assertTrue(((CheckBox) alarm.findViewById(R.id.chk_sound)).isChecked());

        // View on map passes the violated ids as an int array extra and closes the alarm; the
        // violated flag is then cleared in the background.
        click(alarm, R.id.btn_view_on_map);
        Intent open = nextActivity(alarm);
        assertEquals(ParkingMapActivity.class.getName(), open.getComponent().getClassName());
        assertArrayEquals(new int[]{101}, open.getIntArrayExtra("violationObjectId"));
        assertTrue(alarm.isFinishing());
        idleUntil(() -> violated().isEmpty());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Opened with violation ids, the map hides the vehicle list and shows only those vehicles.
        // The marker for 101 sits at its current position 12.9769, not at the parked 12.976, and
        // the title becomes parking_violation.
        ParkingMapActivity map = Robolectric.buildActivity(ParkingMapActivity.class, open).setup().get();
        idleUntil(() -> !markers(map.osmMap).isEmpty());
        assertEquals(View.GONE, map.findViewById(R.id.lv_parking_objects).getVisibility());
        assertEquals(1, markers(map.osmMap).size());
        assertEquals("KA01AB1234", markers(map.osmMap).get(0).getTitle());
        assertEquals(12.9769, markers(map.osmMap).get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(map.getString(R.string.parking_violation), map.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void exitLeavesTheAlarmForTheMainScreen() {
        watch(101, START_OF_101);
        database(db -> db.parkingViolationDao().setViolated(List.of(101), true));
        ParkingViolationActivity alarm = Robolectric.buildActivity(ParkingViolationActivity.class).setup().get();
        RecyclerView list = alarm.findViewById(R.id.rv_violation_object);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);

        // Exit goes to MainActivity, finishes the alarm and also clears the violated flag.
        click(alarm, R.id.btn_exit);
        assertEquals(MainActivity.class.getName(), nextActivity(alarm).getComponent().getClassName());
        assertTrue(alarm.isFinishing());
        idleUntil(() -> violated().isEmpty());
    }

    // ---- helpers ----

    /**
     * Watches the vehicles (id, then where it was parked) as the settings screen would after the
     * parking map saved them: rows in the database, ids and JSON in the session.
     */
    private void watch(Object... idAndPlace) {
        List<ParkingViolationEntity> rows = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        JSONArray json = new JSONArray();
        // Arguments come in pairs, an Integer id followed by a double[] place. An odd count or
        // other types fail on the index or on a cast.
        for (int i = 0; i < idAndPlace.length; i += 2) {
            int id = (Integer) idAndPlace[i];
            double[] place = (double[]) idAndPlace[i + 1];
            ParkingViolationEntity row = new ParkingViolationEntity();
            row.setObjectId(id);
            row.setObjectNumber(NUMBERS.get(id));
            row.setLat(place[0]);
            row.setLon(place[1]);
            rows.add(row);
            ids.add(String.valueOf(id));
            try {
                // lat and lon are stored as strings, and imei_no is left empty.
                json.put(new JSONObject().put("object_id", String.valueOf(id))
                        .put("lat", String.valueOf(place[0])).put("lon", String.valueOf(place[1])).put("imei_no", ""));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
        // Deleting first means each call replaces the whole watch list, which the second watch()
        // in the poll test relies on.
        database(db -> {
            db.parkingViolationDao().deleteAll();
            db.parkingViolationDao().insert(rows);
        });
        session.setParkingObjectIds(ids);
        session.setParkingJson(json.toString());
        session.setParkingEnabled(true);
    }

    private ParkingService startService() {
        // Only onCreate is run; the controller is kept in the field so that @After destroys the
        // service.
        service = Robolectric.buildService(ParkingService.class).create();
        return service.get();
    }

    /**
     * The first poll of the service, once it has set its 30 s timer up (on a background thread),
     * until the outcome shows.
     */
    private void pollUntil(BooleanSupplier outcome) {
        // Each idle round fires due scheduler actions before it tests the outcome. The service
        // sets its timer up on a background thread, so an early trigger may find nothing scheduled
        // yet.
        idleUntil(() -> {
            ticks.triggerActions();
            return outcome.getAsBoolean();
        });
    }

    private interface DatabaseWork {
        void run(AppDatabase db);
    }

    /** Runs database work off the main thread, as Room wants, and waits for it. */
    private void database(DatabaseWork work) {
        try {
            // get() blocks until the work ends; any failure inside arrives wrapped in
            // ExecutionException and is rethrown as an AssertionError.
            worker.submit(() -> work.run(AppDatabase.getInstance(app))).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The ids of the watched vehicles stored as violated (moved and not yet seen). */
    private List<Integer> violated() {
        List<Integer> ids = new ArrayList<>();
        database(db -> {
            // Ordering by objectId lets the result be compared with a list in a fixed order;
            // try-with-resources closes the cursor.
            try (Cursor c = db.query("SELECT objectId FROM parking_violation WHERE violated = 1 ORDER BY objectId", null)) {
                while (c.moveToNext()) ids.add(c.getInt(0));
            }
        });
        return ids;
    }

    private static MediaPlayer siren(ParkingViolationActivity alarm) {
        // Reads two private fields by name, so renaming parkingHelper or siren breaks the alarm
        // test.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(alarm, "parkingHelper"), "siren");
    }

    /**
     * Keeps only the Marker overlays, in overlay order.
     */
    private static List<Marker> markers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        }
        return markers;
    }

    /**
     * Turns malformed JSON into a test failure instead of a checked exception.
     */
    private static JSONArray json(String text) {
        try {
            return new JSONArray(text);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
