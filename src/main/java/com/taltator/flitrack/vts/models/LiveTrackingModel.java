/*
 * Immutable snapshot of one unit: the id, number, status, type and position are given once to the
 * constructor and read back through getters. There are no setters, so a unit that moves or changes
 * status needs a new instance.
 */
package com.taltator.flitrack.vts.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * One unit on the weapon-tracking map, read from a getLiveTrackingData row; kept as the tag of its
 * marker.
 */
public class LiveTrackingModel {

    private final int vehicleId;
    private final String vehicleNo;
    private final String vehicleStatus;
    private final String vehicleType;
    /**
     * The position is held as a single Google Maps LatLng, which is itself immutable, so the
     * snapshot cannot change after construction.
     */
    private final LatLng position;

    public LiveTrackingModel(int vehicleId, String vehicleNo, String vehicleStatus, String vehicleType,
                             LatLng position) {
        this.vehicleId = vehicleId;
        this.vehicleNo = vehicleNo;
        this.vehicleStatus = vehicleStatus;
        this.vehicleType = vehicleType;
        this.position = position;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public LatLng getPosition() {
        return position;
    }
}
