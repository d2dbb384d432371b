/*
 * Shows the live positions of all units on a Google map, polls for them on a timer while the
 * fragment is resumed, and lets the user follow one unit. Each tick of RefreshTask runs on the UI
 * thread and calls fetchLiveTrackingData, which rebuilds every marker, extends a blue trail for
 * the followed unit and fits or recenters the camera. While a unit is followed, the tick also
 * calls fetchToolTipData, which fills the bottom sheet and action bar. Marker clicks set
 * trackedVehicleId and followingVehicle, and map clicks drop following and erase the trail.
 * onAttach must run before onCreateView uses activity, and onResume starts the timer that onPause
 * stops.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.flitrack.vts.remote.DashboardResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.NetworkUtils;
import com.taltator.flitrack.vts.extra.VehicleIconFactory;
import com.taltator.flitrack.vts.main.DriverActivity;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.models.LiveTrackingModel;
import com.taltator.flitrack.vts.widgets.BaseGoogleMapHostFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WeaponTracking extends BaseGoogleMapHostFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {

    /**
     * Shown as the action bar title while tracking; it is written by marker clicks, tool tip
     * responses and each row of a live refresh.
     */
    private String                vehicleNo              = "";
    private String                vehicleType;
    /**
     * Shown as the action bar subtitle; an empty string makes updateActionBarTitle clear the
     * subtitle instead.
     */
    private String                dataReceivedTime       = "";
    private Timer                 refreshTimer;
    private AppPreferences        preferences;
    private androidx.fragment.app.FragmentActivity  activity;
    /**
     * Id of the followed unit; 0 means none, and RefreshTask skips the tool tip fetch for 0.
     */
    private int                   trackedVehicleId;
    /**
     * Every marker currently on the map, keyed to its model, so clearMarkers can remove them all
     * before the next refresh redraws them.
     */
    private Hashtable<Marker, LiveTrackingModel> markerModels;
    private boolean               followingVehicle;
    /**
     * Start point of the next trail segment; it is null until a marker click or a followed refresh
     * sets it.
     */
    private LatLng                lastPosition;
    /**
     * Trail segments drawn for the followed unit; unlike markers they persist across refreshes
     * until clearRoutes runs.
     */
    private ArrayList<Polyline> routeLines;
    private VehicleIconFactory    iconFactory;
    /**
     * Replaced on every successful refresh, so the camera fits only the latest positions.
     */
    private LatLngBounds.Builder  boundsBuilder;
    /**
     * Stays false until a bounds animation finishes; after that, refreshes recenter on the
     * followed unit instead of fitting all bounds, and a cancelled animation resets it so the next
     * refresh fits bounds again.
     */
    private boolean               cameraMoving;

    private TimerTask             refreshTask;

    ProgressBar                   progressBar;
    TextView                      tvDuration, tvDistance, tvSpeed, tvLocation, tvStandBy;
    private String                travelDuration         = "";
    private String                travelDistance         = "";
    private String                stopDuration           = "";
    private String                location               = "" ;
    private String                speed                  = "";
    ViewGroup viewToolTip;

    FloatingActionButton          fabPlayBack, fabSoldier;
    private BottomSheetBehavior  bottomSheet;
    /**
     * Holds only the latest tool tip subscription; it is disposed in onDestroy.
     */
    private Disposable            disposable;
    /**
     * Null until a tool tip response arrives; onClick uses it to decide whether the soldier screen
     * can open.
     */
    private String                driverInfo;

    /**
     * Removes each segment from the map and then empties the list, so the next followed refresh
     * starts a new trail.
     */
    private void clearRoutes() {
        if (routeLines.size() > 0) {
            for (Polyline line : routeLines) {
                line.remove();
            }
            routeLines.clear();
        }
    }

    // Stops the periodic refresh
    private void stopRefreshing() {
        // The flag is cleared before the cancels, so it still goes false when onDestroy calls this
        // after onPause has already nulled the timer and task; the NullPointerException that
        // follows is caught below.
        try {
            preferences.setRefreshRunning(false);
            refreshTimer.cancel();
            // Drops the cancelled task from the timer queue.
            refreshTimer.purge();
            refreshTask.cancel();
            // Nulling both lets onResume see that no timer is left to cancel.
            refreshTimer = null;
            refreshTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is built by VehicleIconFactory with the unit number as its label and is centered on
     * the position; the model is stored as the tag so onMarkerClick can read it back.
     */
    private Marker createMarker(LiveTrackingModel model) {
        MarkerOptions mo = new MarkerOptions();
        mo.position(model.getPosition());
        mo.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.createMarkerIcon(model.getVehicleType(),
                model.getVehicleStatus(), model.getVehicleNo(), 0)));
        mo.anchor(0.5f, 0.5f);

        Marker marker = map.addMarker(mo);
        marker.setTag(model);
        return marker;
    }

    // Marker for the vehicle that is being followed
    private Marker createTypedMarker(LiveTrackingModel model) {
        MarkerOptions mo = new MarkerOptions();
        mo.position(model.getPosition());
        // The icon comes from the inherited icon helper with no label, and no anchor is set, so
        // this marker uses the map's default anchor rather than the centered one.
        mo.icon(BitmapDescriptorFactory.fromBitmap(
                getIconHelper().getMarkerBitmap(model.getVehicleType(), model.getVehicleStatus(), null, 0)));

        Marker marker = map.addMarker(mo);
        marker.setTag(model);
        return marker;
    }

    // Reloads live positions and, while a vehicle is followed, its tool tip
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Timer runs tasks on its own background thread, while map and view calls must happen
            // on the main thread, so the whole body is posted with runOnUiThread.
            activity.runOnUiThread(() -> {

                Log.e("TIMER", "TIMER");
                // When the inherited canLoadData check fails, this tick fetches nothing.
                if (!canLoadData()) {
                    return;
                }

                fetchLiveTrackingData();
                if (trackedVehicleId != 0 && followingVehicle) {
                    fetchToolTipData(trackedVehicleId + "");
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife has to bind the view fields before BottomSheetBehavior.from can use
        // viewToolTip.
        View fragView = inflater.inflate(R.layout.live_trackinng_weapon, container, false);
        ButterKnife.bind(this, fragView);
        bottomSheet = BottomSheetBehavior.from(viewToolTip);
        // A peek height of 0 keeps the collapsed sheet fully hidden.
        bottomSheet.setPeekHeight(0);
        // activity here is the one stored by onAttach, which runs before onCreateView.
        preferences = new AppPreferences(activity);
        // These are created but never scheduled; onResume cancels the timer and schedules a new
        // pair.
        refreshTimer = new Timer();
        refreshTask = new RefreshTask();
        iconFactory = new VehicleIconFactory(activity);
        markerModels = new Hashtable<>();
        routeLines = new ArrayList<>();
        boundsBuilder = new LatLngBounds.Builder();
        fabPlayBack.setOnClickListener(this);
        fabSoldier.setOnClickListener(this);


        return fragView;
    }

    @Override
    protected void setupMapListeners() {
        // Called through the base class when the map is ready, so both listeners are set only once
        // the map exists.
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);

    }


    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity, and the reference is stored before
        // super.onAttach runs.
        activity = (androidx.fragment.app.FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // Only markers made by createMarker or createTypedMarker carry a model tag; any other
            // marker is ignored.
            if (marker.getTag() != null) {
                followingVehicle = true;
                LiveTrackingModel model = (LiveTrackingModel) marker.getTag();
                // Another vehicle's routes are cleared before its id replaces the followed one.
                if (trackedVehicleId != model.getVehicleId()) {
                    clearRoutes();
                }
                trackedVehicleId = model.getVehicleId();
                lastPosition = model.getPosition();
                vehicleNo = model.getVehicleNo();
                vehicleType = model.getVehicleType();
                updateActionBarTitle(true);
                // The clicked marker is swapped for the typed icon, and the new one goes into
                // markerModels so the next refresh removes it along with the rest.
                marker.remove();
                markerModels.put(createTypedMarker(model), model);

                // The tool tip is requested only when a network is available; the progress bar
                // stays visible until onSuccess or onError hides it.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    progressBar.setVisibility(View.VISIBLE);
                    fetchToolTipData(trackedVehicleId + "");

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the map also run its default marker click behavior.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The trail is erased and following stops, but trackedVehicleId keeps its value.
        clearRoutes();
        followingVehicle = false;
        setBottomSheetState(false);
        updateActionBarTitle(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with the plain tracking title and a hidden sheet until a unit is
        // chosen again.
        updateActionBarTitle(false);
        setBottomSheetState(false);
        preferences.setRefreshRunning(true);
        // A fresh Timer and task are needed on every resume because stopRefreshing cancels them on
        // pause; the unscheduled one from onCreateView is cancelled so its thread ends.
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTask = new RefreshTask();
        // A delay of 0 makes the first refresh run at once, and the interval from preferences is
        // read as milliseconds by Timer.
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, preferences.getRefreshInterval());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the last tool tip subscription stops its callbacks from touching views after
        // the fragment is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
        stopRefreshing();
    }

    /**
     * Requests details for one unit with the user id and the "WEAPON" kind; the call runs on the
     * io scheduler and its result is observed on the main thread.
     */
    private void fetchToolTipData(String vehicleId) {
        try {
            if (canLoadData()) {
               getApiService().getToolTipData("getToolTipData", getSessionHelper().getUserId(), vehicleId, "WEAPON")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<DashboardResponse>() {
                    @Override
                    public void onSuccess(DashboardResponse response) {
                       // The progress bar is hidden for any response, whatever its status.
                       progressBar.setVisibility(View.INVISIBLE);
                        if (response != null) {
                            try {
                                // A status other than SUCCESS leaves the views, title and sheet
                                // unchanged and shows no message.
                                if (response.status.equals("SUCCESS")) {

                                    // Only the first row is read, and with no rows the views are
                                    // filled from the values kept from the previous response.
                                    if (response.data.size() > 0) {
                                        JSONObject jsonObject = new JSONObject(response.data.get(0).toString());
                                        vehicleNo = jsonObject.getString("VEHICLE_NUMBER");
                                        dataReceivedTime = jsonObject.getString("DATA_RECEIVED_TIME");
                                        travelDuration = jsonObject.getString("TRAVELDURATION");
                                        travelDistance = jsonObject.getString("TRAVELDISTANCE");
                                        stopDuration = jsonObject.getString("STOPDURATION");
                                        location = jsonObject.getString("LOCATION");
                                        // The value and unit are joined with no space, so for
                                        // example SPEED 40 and SPEEDUNIT km/h give "40km/h".
                                        speed = jsonObject.getString("SPEED") + jsonObject.getString("SPEEDUNIT");
                                        // getString throws JSONException when a key is missing;
                                        // the catch below shows "error", and fields assigned
                                        // before the throw keep their new values.
                                        driverInfo = jsonObject.getString("DRIVER_INFO");

                                    }
                                    tvLocation.setText(location);
                                    tvDistance.setText(travelDistance);
                                    tvDuration.setText(travelDuration);
                                    tvStandBy.setText(stopDuration);
                                    tvSpeed.setText(speed);
                                    // The title is refreshed after the fields, so it shows the
                                    // unit number and received time from this response.
                                    updateActionBarTitle(true);
                                    setBottomSheetState(true);

                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                showMessage("error");
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each new tool tip request overwrites this, so only the most recent one
                        // can be disposed.
                        disposable = d;
                    }


                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        showMessage(getSafeContext().getString(R.string.oops_something_wrong_server));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the sheet is already in the requested state.
     */
    private void setBottomSheetState(boolean show) {
        if (show) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
                return;
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                return;
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Returns early when the fragment has no activity or the activity has no action bar, and the
     * cast requires an AppCompatActivity host.
     */
    private void updateActionBarTitle(boolean tracking) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (tracking) {
                    // When unit titles are turned off in preferences, tracking leaves the current
                    // title and subtitle as they were.
                    if (!preferences.isVehicleTitleEnabled())
                        return;
                    actionBar.setTitle(vehicleNo);
                    if (!dataReceivedTime.equals("")) {
                        actionBar.setSubtitle(dataReceivedTime);
                    } else {
                        actionBar.setSubtitle(null);
                    }
                } else {
                    actionBar.setTitle(R.string.tracking);
                    actionBar.setSubtitle(null);
                }
            }
        }
    }

    private void fetchLiveTrackingData() {
        try {
            // Every filter argument is null, so the request covers all of the user's units;
            // enqueue runs the call asynchronously and Retrofit delivers the callback on the
            // Android main thread.
            getApiService().getLiveTracking("getLiveTrackingData", getSessionHelper().getUserId(), null, null, null, null, null,
                    null, null, null, null).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        DashboardResponse liveTracking = response.body();
                        if (liveTracking != null) {
                            if (liveTracking.status.equals("SUCCESS")) {
                                // Markers are rebuilt from scratch on every successful response,
                                // while the trail segments are kept.
                                clearMarkers();
                                boundsBuilder = new LatLngBounds.Builder();
                                // With no rows, the markers are cleared, the total count is not
                                // updated and the camera stays where it is.
                                if (liveTracking.data.size() > 0) {
                                    int vehicleCount = liveTracking.data.size();
                                    preferences.setTotalVehicles(vehicleCount);
                                    for (int i = 0; i < vehicleCount; i++) {
                                        JsonObject vehicleJsonObject = liveTracking.data.get(i);
                                        // A missing or null key makes these getters throw; the
                                        // catch below shows "error", and markers added for earlier
                                        // rows stay on the map.
                                        int vehicleID = vehicleJsonObject.get("VEHICLE_ID").getAsInt();
                                        String vehicleStatus = vehicleJsonObject.get("VEHICLESTATUS").getAsString();
                                        String vehicleType = vehicleJsonObject.get("VEHICLETYPE").getAsString();
                                        vehicleNo = vehicleJsonObject.get("VEHICLE_NUMBER").getAsString();

                                        LatLng position = new LatLng(vehicleJsonObject.get("LAT").getAsDouble(),
                                                vehicleJsonObject.get("LON").getAsDouble());
                                        LiveTrackingModel model = new LiveTrackingModel(vehicleID, vehicleNo, vehicleStatus, vehicleType, position);
                                        // The bounds cover this refresh's positions only.
                                        boundsBuilder.include(position);
                                        Marker marker;
                                        // The followed unit gets the typed icon and every other
                                        // unit gets the labelled one.
                                        if (followingVehicle && trackedVehicleId == vehicleID) {
                                            marker = createTypedMarker(model);
                                            markerModels.put(marker, model);
                                        } else {
                                            marker = createMarker(model);
                                            markerModels.put(marker, model);
                                        }

                                        // A response with exactly one row follows that unit
                                        // automatically; because this runs after the marker was
                                        // made, the typed icon appears only from the next refresh.
                                        if (vehicleCount == 1) {
                                            trackedVehicleId = vehicleID;
                                            followingVehicle = true;
                                        }

                                        // Each refresh adds one segment from the previous
                                        // position; for example, a click at A followed by
                                        // refreshes at B and C draws A to B, then B to C.
                                        if (followingVehicle && trackedVehicleId != 0 && trackedVehicleId == vehicleID) {
                                            // When a lone unit is auto-followed, lastPosition is
                                            // still null on the first pass, so only the position
                                            // is recorded and no segment is drawn.
                                            if (lastPosition != null) {
                                                updateActionBarTitle(true);
                                                PolylineOptions polylineOptions = new PolylineOptions();
                                                polylineOptions.add(lastPosition, position);
                                                polylineOptions.width(5f);
                                                polylineOptions.color(Color.BLUE);
                                                routeLines.add(map.addPolyline(polylineOptions));
                                            }
                                            lastPosition = position;
                                        }
                                    }

                                    // build needs at least one point, which the non-empty data
                                    // check guarantees.
                                    LatLngBounds bounds = boundsBuilder.build();
                                    if (!cameraMoving) {
                                        // The 50 is padding in pixels around the fitted bounds.
                                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), new GoogleMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                cameraMoving = true;
                                            }

                                            @Override
                                            public void onCancel() {
                                                cameraMoving = false;
                                            }
                                        });
                                    } else {
                                        if (followingVehicle) {
                                            // Recenters on the followed unit and keeps the user's
                                            // current zoom level.
                                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, map.getCameraPosition().zoom));
                                        }
                                    }
                                }

                            } else {
                                // The body arrived but its status was not SUCCESS.
                                showMessage(getSafeContext().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            // No body was parsed, for example for a non-2xx response.
                            showMessage(getSafeContext().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showMessage("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Network or conversion failure before any response was read.
                    showMessage(getSafeContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the keys into a list before removing each marker from the map, then empties both the
     * list and the table.
     */
    private void clearMarkers() {
        if (markerModels.size() > 0) {
            ArrayList<Marker> markers = new ArrayList<>(markerModels.keySet());
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }
            markers.clear();
            markerModels.clear();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.fabPlayBack:
                // Opens playback for the followed unit; with none chosen, the extras are a null
                // type and id 0.
                intent = new Intent(activity, PlayBackActivity.class);
                intent.putExtra("vehicletype", vehicleType);
                intent.putExtra("vehicleId", trackedVehicleId);

                break;

            case R.id.fabSoldier:
                // Opens the soldier screen only after a tool tip has supplied driver info that
                // does not contain "NONUMBER".
                if (driverInfo == null || driverInfo.contains("NONUMBER")) {
                    showMessage(getSafeContext().getString(R.string.soldier_mobile_number_is_not_available));
                    return;
                }
                intent = new Intent(activity, DriverActivity.class);
                intent.putExtra("DRIVER_INFO", driverInfo);
                break;

            default:
                return;
        }
        // Reached only from the two cases that assign intent, because the default case returns.
        startActivity(intent);
    }

}
