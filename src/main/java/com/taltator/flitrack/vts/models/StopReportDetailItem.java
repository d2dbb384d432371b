package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * One stop of a vehicle in the stoppage detail: its number, arrival and departure ("--" while the
 * vehicle still stands there), how long it lasted, where it was, and its position as text.
 */
public class StopReportDetailItem {

    /**
     * The stop number and all other values stay as the server's text and are never parsed here.
     */
    @SerializedName("STOPNO")
    private String stopNo;

    @SerializedName("ARRIVAL")
    private String arrival;

    @SerializedName("DEPARTURE")
    private String departure;

    @SerializedName("DURATION")
    private String duration;

    @SerializedName("LOCATION")
    private String location;

    /**
     * Latitude and longitude come as text, so they must be turned into numbers before they can be
     * placed on a map.
     */
    @SerializedName("LAT")
    private String lat;

    @SerializedName("LON")
    private String lon;

    public String getStopNo() {
        return stopNo;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public String getDuration() {
        return duration;
    }

    public String getLocation() {
        return location;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
