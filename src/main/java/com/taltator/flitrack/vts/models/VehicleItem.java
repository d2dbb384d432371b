package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle of the live map's filter, read from the "VEHICLEID" and "VEHICLENAME" keys (the
 * getter keeps the screen's spelling, getVehicelId).
 */
public class VehicleItem {

    @SerializedName("VEHICLEID")
    private int vehicelId;

    @SerializedName("VEHICLENAME")
    private String vehicleName = "";

    public int getVehicelId() {
        return vehicelId;
    }

    public String getVehicleName() {
        return vehicleName;
    }
}
