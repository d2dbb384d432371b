/*
 * Reads the LiveTrackingItem from the intent, shows its vehicle number as the title, starts the
 * map, and requests the vehicle's tooltip from the server. The map callback and the tooltip
 * response may arrive in either order. Whichever comes first, the marker is drawn from the current
 * position, angle and status fields: a tooltip that comes first only updates these fields, and one
 * that comes later also moves the existing marker. The Immobilize button reads the stored tooltip
 * when tapped.
 */
package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.ScreenHelper;
import com.taltator.flitrack.vts.extra.VehicleIconFactory;
import com.taltator.flitrack.vts.models.LiveTrackingItem;
import com.taltator.flitrack.vts.models.TooltipItem;
import com.taltator.flitrack.vts.observer.AppObserver;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.widgets.map.AbstractMapWidget;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One vehicle of the live map (the extra "openTooltipModel", a LiveTrackingItem): its position on
 * the map and its tooltip (location, speed, last report, today's distance, travel and stop time).
 * When its device has an immobilizer or a security relay, Immobilize opens their commands.
 */
public class SingleVehicleActivity extends AbstractMapWidget {

    private LiveTrackingItem vehicle;
    private TooltipItem tooltip;
    private LatLng position;
    private float angle;
    private Object marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_vehicle);
        setupToolbar();
        enableHomeButton();
        // The caller must put this extra; the next line dereferences it straight away.
        vehicle = (LiveTrackingItem) getIntent().getSerializableExtra("openTooltipModel");
        position = vehicle.getPosition();
        // Starting from the live-list values lets the marker be drawn before the tooltip arrives.
        angle = vehicle.angle;
        setToolbarTitle(vehicle.getVehicleNumber());
        findViewById(R.id.btn_immobilize).setOnClickListener(v -> openImmobilize());
        initMap(false);
        loadTooltip();
    }

    @Override
    protected int getLayoutId() {
        return R.id.mapContainer;
    }

    /** The map is ready: the vehicle at its last known position. */
    @Override
    public void initMapFragment() {
        // The marker is kept so that showTooltip updates this same marker instead of adding
        // another.
        marker = addMarker(vehicle.getVehicleNumber(), position, vehicleIcon(), 0.5f, 0.5f, heading());
        zoomToLocation(position);
    }

    private void loadTooltip() {
        // Offline, nothing is requested, so the tooltip stays unset.
        if (!isConnected()) {
            showNoInternetMessage();
            return;
        }
        setProgressVisible(true);
        getViewModel().getTooltipData("getToolTipData", getHelper().getUserId(),
                String.valueOf(vehicle.getVehicleId()), "VTS")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppObserver<ApiResponse<ArrayList<TooltipItem>>>(this) {
                    @Override
                    public void onNext(ApiResponse<ArrayList<TooltipItem>> response) {
                        setProgressVisible(false);
                        // Only the first item is used; a failed, missing or empty list counts as a
                        // server error.
                        if (response.isSuccess() && response.getData() != null && !response.getData().isEmpty()) {
                            showTooltip(response.getData().get(0));
                        } else {
                            notifyServerError();
                        }
                    }
                });
    }

    private void showTooltip(TooltipItem item) {
        tooltip = item;
        ((TextView) findViewById(R.id.tv_location)).setText(item.LOCATION);
        ((TextView) findViewById(R.id.tv_speed)).setText(item.SPEED + " " + item.SPEEDUNIT);
        ((TextView) findViewById(R.id.tv_last_report)).setText(item.DATA_RECEIVED_TIME);
        ((TextView) findViewById(R.id.tv_distance)).setText(item.TRAVELDISTANCE);
        ((TextView) findViewById(R.id.tv_duration)).setText(item.TRAVELDURATION);
        ((TextView) findViewById(R.id.tv_stop_duration)).setText(item.STOPDURATION);
        Button immobilize = findViewById(R.id.btn_immobilize);
        // Both flags are text: the button shows when either one equals TRUE in any letter case,
        // such as "true". Any other value, null included, hides it.
        immobilize.setVisibility("TRUE".equalsIgnoreCase(item.ISIMMOBILIZE) || "TRUE".equalsIgnoreCase(item.ISSECURITY)
                ? View.VISIBLE : View.GONE);

        // Status and angle come from the tooltip so the icon and heading below reflect the newest
        // report.
        vehicle.setVehicleStatus(item.VEHICLESTATUS);
        position = new LatLng(item.LAT, item.LON);
        angle = item.ANGLE;
        // Null until the map is ready; in that case initMapFragment later draws from these updated
        // fields.
        if (marker != null) {
            updateMarkerIcon(marker, position, vehicleIcon(), heading());
            moveToLocation(position);
        }
    }

    private int vehicleIcon() {
        return new VehicleIconFactory(this).getVehicleIcon(vehicle.getVehicleType(), vehicle.getVehicleStatus());
    }

    /** People and weapons stand upright; vehicles turn to their heading. */
    private float heading() {
        // A type for which isPersonOrWeapon is true gets 0 whatever the angle; any other type
        // keeps its angle, for example 90.
        return ScreenHelper.isPersonOrWeapon(vehicle.getVehicleType()) ? 0f : angle;
    }

    /** The immobilizer and security commands of the vehicle (ImmobilizeActivity). */
    private void openImmobilize() {
        // The vehicle id is sent as text and both flags are passed as received; this reads the
        // tooltip loaded by showTooltip.
        startActivity(new Intent(this, ImmobilizeActivity.class)
                .putExtra("imeiNo", tooltip.IMEINO)
                .putExtra("vehicleId", String.valueOf(vehicle.getVehicleId()))
                .putExtra("vehicleNumber", vehicle.getVehicleNumber())
                .putExtra("isImmobilize", tooltip.ISIMMOBILIZE)
                .putExtra("isSecurity", tooltip.ISSECURITY));
    }
}
