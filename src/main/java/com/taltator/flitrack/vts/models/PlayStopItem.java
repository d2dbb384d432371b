package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * One stop of a playback route (STOPPAGE[] of getPlayBackData): where and when the vehicle
 * stopped, and the trip's totals up to there. STOPNO is "Start", "Continue", "End" or the stop's
 * number. The empty item stands for a marker that carries no stop.
 */
public class PlayStopItem {

    /**
     * In the empty item every field keeps its default: the Strings are null and lat and lon are 0.
     */
    @SerializedName("LOCATION")
    private String location;
    @SerializedName("LAT")
    private double lat;
    @SerializedName("LON")
    private double lon;
    /**
     * This is not always a number, since "Start", "Continue" and "End" also occur. Check before
     * parsing it as an integer.
     */
    @SerializedName("STOPNO")
    private String stopNo;
    @SerializedName("ARRIVAL")
    private String arrival;
    @SerializedName("DEPARTURE")
    private String departure;
    @SerializedName("DURATION")
    private String duration;
    /**
     * The distance, average speed and totals stay text as the server formats them; nothing here
     * adds them up.
     */
    @SerializedName("DISTANCE")
    private String distance;
    @SerializedName("AVGSPEED")
    private String avgSpeed;
    @SerializedName("NOOFALERT")
    private String noOfAlert;
    @SerializedName("PARKING")
    private String parking;
    @SerializedName("TOTALDISTANCE")
    private String totalDistance;
    @SerializedName("TOTALDURATION")
    private String totalDuration;
    /**
     * These two keys are lower-case, unlike the rest, and must stay as written.
     */
    @SerializedName("spdUnit")
    private String spdUnit;
    /**
     * This is text, not a long. Parse it with Long.parseLong before comparing stops by time.
     */
    @SerializedName("millis")
    private String millis;

    public String getLOCATION() {
        return location;
    }

    public double getLAT() {
        return lat;
    }

    public double getLON() {
        return lon;
    }

    public String getSTOPNO() {
        return stopNo;
    }

    public String getARRIVAL() {
        return arrival;
    }

    public String getDEPARTURE() {
        return departure;
    }

    public String getDURATION() {
        return duration;
    }

    public String getDISTANCE() {
        return distance;
    }

    public String getAVGSPEED() {
        return avgSpeed;
    }

    public String getNOOFALERT() {
        return noOfAlert;
    }

    /** The parking time, as text. */
    public String getPARKING() {
        return parking;
    }

    public String getTOTALDISTANCE() {
        return totalDistance;
    }

    public String getTOTALDURATION() {
        return totalDuration;
    }

    /** The speed unit, e.g. "km/h". */
    public String getSpdUnit() {
        return spdUnit;
    }

    /** The stop's time in epoch milliseconds, as text; the stops are keyed by it. */
    public String getMillis() {
        return millis;
    }
}
