package com.taltator.flitrack.vts.models;

/**
 * One point of a playback route (PATH[] of getPlayBackData): where the vehicle was, its speed and
 * heading there, the time as the user reads it, the distance driven since the range began, the
 * speed unit (e.g. "km/h") and the vehicle's status (RUNNING, IDLE, STOP).
 */
public class PlayPathItem {

    /**
     * There are no annotations, so the JSON keys must equal the field names. spd, agl, km and tm
     * stay text; parse them before arithmetic, e.g. Integer.parseInt(spd).
     */
    private double lat;
    private double lng;
    private String spd;
    private String agl;
    private String tm;
    private String km;
    private String spdUnit;
    private String sts;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** The speed, a whole number as text. */
    public String getSpd() {
        return spd;
    }

    /** The heading in degrees from north, as text. */
    public String getAgl() {
        return agl;
    }

    public String getTm() {
        return tm;
    }

    public String getKm() {
        return km;
    }

    public String getSpdUnit() {
        return spdUnit;
    }

    public String getSts() {
        return sts;
    }
}
