/*
 * Loads the user's dashboard vehicles once and shares them between a checkable list and the map.
 * The list is filled when the response arrives, and the markers are drawn once both the map
 * callback and the data have come, whichever is last. In setup mode, the checks start from the
 * object ids stored in the session. Save then replaces the whole stored parking set with the
 * ticked vehicles and their present coordinates and closes the screen. With violationObjectId, the
 * list and Save are hidden and only the matching vehicles are kept.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;
import com.taltator.flitrack.vts.roomdatabase.entity.ParkingViolationEntity;
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget;
import com.taltator.flitrack.vts.widgets.map.MapCallback;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The parking watch on the map. Opened from the settings, it shows the user's vehicles where they
 * are now and lets the user tick the ones to watch; Save stores them with their present position
 * as the place they are parked at (the settings screen then starts the watch). Opened from the
 * alarm with "violationObjectId", it shows just those vehicles where they are now.
 */
public class ParkingMapActivity extends AbstractMapWidget {

    /**
     * Null in setup mode; otherwise the vehicle ids to show, which also hide the list and Save.
     */
    private int[] violationObjectIds;
    /**
     * Raw dashboard rows in list order, so list position i is vehicles.get(i) both when restoring
     * checks and in saveWatchedObjects.
     */
    private final ArrayList<JsonObject> vehicles = new ArrayList<>();
    private ListView objectList;
    /**
     * Set by the map callback; together with a non-empty vehicles list it gates showVehicles.
     */
    private boolean mapReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_map);
        setupToolbar();
        enableHomeButton();
        violationObjectIds = getIntent().getIntArrayExtra("violationObjectId");
        setToolbarTitle(getString(violationObjectIds == null ? R.string.PARKING : R.string.parking_violation));
        objectList = findViewById(R.id.lv_parking_objects);
        View save = findViewById(R.id.btn_save_parking);
        if (violationObjectIds != null) {
            objectList.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
        }
        // The listener is attached even in violation mode, where the button is gone and takes no
        // taps.
        save.setOnClickListener(v -> saveWatchedObjects());
        initMap(false);
        loadVehicles();
    }

    @Override
    protected int getLayoutId() {
        return R.id.mapContainer;
    }

    @Override
    public void initMapFragment() {
        mapReady = true;
        showVehicles();
    }

    /** The user's vehicles with their last position; from the alarm only the violating ones. */
    private void loadVehicles() {
        setProgressVisible(true);
        getViewModel().getDashboardData("getDashboardData", getSession().getUserId(), "TOTAL", true,
                "Open", getSession().getProjectId(), "Detail", 0, getSession().getTimeZone())
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        setProgressVisible(false);
                        DashboardResponse body = response.body();
                        // A missing body, as Retrofit gives for an HTTP error status, or a failure
                        // flag shows the error and leaves the list and the map empty.
                        if (body == null || !body.isSuccess()) {
                            showServerError();
                            return;
                        }
                        // The stored ids are strings, so each VEHICLE_ID is compared as text
                        // below: vehicle 12 is ticked only if "12" is in the list.
                        List<String> watched = getSession().getParkingObjectIds();
                        ArrayList<String> numbers = new ArrayList<>();
                        for (JsonObject vehicle : body.data) {
                            // Filtering happens before adding, so numbers and vehicles stay
                            // index-aligned.
                            if (violationObjectIds == null || contains(violationObjectIds, vehicle.get("VEHICLE_ID").getAsInt())) {
                                vehicles.add(vehicle);
                                numbers.add(vehicle.get("VEHICLE_NUMBER").getAsString());
                            }
                        }
                        objectList.setAdapter(new ArrayAdapter<>(ParkingMapActivity.this,
                                android.R.layout.simple_list_item_multiple_choice, numbers));
                        for (int i = 0; i < vehicles.size(); i++) {
                            objectList.setItemChecked(i, watched.contains(vehicles.get(i).get("VEHICLE_ID").getAsString()));
                        }
                        // Covers the case where the map was ready first; otherwise initMapFragment
                        // calls showVehicles later.
                        showVehicles();
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        setProgressVisible(false);
                        showServerError();
                    }
                });
    }

    /**
     * Linear search over the intent ids; an empty array matches nothing, so no vehicle is kept.
     */
    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }

    /**
     * A marker per vehicle with a position (the server sends 0, 0 for none) once both the map and
     * the vehicles are there; the camera goes to the first one.
     */
    private void showVehicles() {
        if (!mapReady || vehicles.isEmpty()) return;
        LatLng first = null;
        for (JsonObject vehicle : vehicles) {
            LatLng position = new LatLng(vehicle.get("LAT").getAsDouble(), vehicle.get("LON").getAsDouble());
            // Only exactly 0, 0 is skipped; a vehicle at 0, 5 is still drawn.
            if (position.latitude == 0 && position.longitude == 0) continue;
            addMarker(vehicle.get("VEHICLE_NUMBER").getAsString(), position,
                    statusIcon(vehicle.get("VEHICLESTATUS").getAsString()), 0.5f, 0.5f, 0f);
            // The camera targets the first vehicle actually drawn, which is not the first row if
            // that row had no position.
            if (first == null) first = position;
        }
        if (first != null) moveCamera(first, MapCallback.DEFAULT_ZOOM);
    }

    /**
     * The match is case-sensitive: "running" in lower case, or any other unlisted text, gets the
     * inactive icon.
     */
    private static int statusIcon(String status) {
        switch (status) {
            case "RUNNING":
                return R.drawable.vehicle_running;
            case "IDLE":
                return R.drawable.vehicle_idle;
            case "STOP":
                return R.drawable.vehicle_stop;
            default:
                return R.drawable.vehicle_inactive;
        }
    }

    /** Watches the ticked vehicles from where they are now; the others are no longer watched. */
    private void saveWatchedObjects() {
        ArrayList<ParkingViolationEntity> objects = new ArrayList<>();
        for (int i = 0; i < vehicles.size(); i++) {
            // Unticked rows are left out and, with deleteAll below, lose any stored watch.
            if (!objectList.isItemChecked(i)) continue;
            JsonObject vehicle = vehicles.get(i);
            ParkingViolationEntity object = new ParkingViolationEntity();
            object.setObjectId(vehicle.get("VEHICLE_ID").getAsInt());
            object.setObjectNumber(vehicle.get("VEHICLE_NUMBER").getAsString());
            object.setImeiNo(vehicle.get("IMEI").getAsString());
            // The present coordinates become the parking reference; a vehicle at 0, 0 is stored as
            // 0, 0.
            object.setLat(vehicle.get("LAT").getAsDouble());
            object.setLon(vehicle.get("LON").getAsDouble());
            objects.add(object);
        }
        AppDatabase database = getDatabase();
        // The delete and the insert run in one transaction on the io scheduler, so the stored set
        // is replaced as a whole. finish below does not wait for the write to end.
        Observable.fromCallable(() -> {
            database.runInTransaction(() -> {
                database.parkingViolationDao().deleteAll();
                database.parkingViolationDao().insert(objects);
            });
            // The count is only the Observable's emitted item; nothing reads it.
            return objects.size();
        }).subscribeOn(Schedulers.io()).subscribe();
        finish();
    }
}
