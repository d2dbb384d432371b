/*
 * Gson model of one alert row, with each field filled from the JSON key in its @SerializedName and
 * read back through a getter; there are no setters. It is Serializable, so an alert can travel in
 * an Intent or Bundle.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One alert of a vehicle: what happened (connected entity and ignition), where and when.
 */
public class AlertDetailItem implements Serializable {

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("alert_type")
    private String alert_type;

    @SerializedName("location")
    private String location;

    @SerializedName("connected_entity")
    private String connected_entity;

    @SerializedName("ignition_type")
    private String ignition_type;

    @SerializedName("alert_datetime")
    private String alert_datetime;

    /**
     * LAT and LON are primitive doubles, so a reply that omits them leaves 0.0, while an omitted
     * text field stays null.
     */
    @SerializedName("LAT")
    private double LAT;

    @SerializedName("LON")
    private double LON;

    public String getVehicle_number() {
        return vehicle_number;
    }

    public String getAlert_type() {
        return alert_type;
    }

    public String getLocation() {
        return location;
    }

    public String getConnected_entity() {
        return connected_entity;
    }

    public String getIgnition_type() {
        return ignition_type;
    }

    public String getAlert_datetime() {
        return alert_datetime;
    }

    public double getLAT() {
        return LAT;
    }

    public double getLON() {
        return LON;
    }
}
