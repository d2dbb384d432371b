package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/** A vehicle as the find-my-vehicle search lists it (getLiveTrackingData): its id, number and last report time. */
public class LiveTrackingVehicleFind {

    /**
     * This is text here, unlike the int of LiveTrackingItem. Gson reads a JSON number into a
     * String field.
     */
    @SerializedName("VEHICLE_ID")
    private String vehicleId;
    @SerializedName("VEHICLE_NUMBER")
    private String vehicleNumber;
    @SerializedName("DATA_RECEIVED_TIME")
    private String insertedTime;

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getInsertedTime() {
        return insertedTime;
    }
}
