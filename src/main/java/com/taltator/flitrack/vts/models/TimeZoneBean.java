package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

/**
 * A time zone a device can be set to: its offset from UTC in minutes (the id the server takes)
 * and its name.
 */
public class TimeZoneBean {

    /**
     * Minutes from UTC, e.g. 330 is UTC+05:30 and -300 is UTC-05:00. A missing key reads as 0.
     */
    @SerializedName("TIMEZONEVALUE")
    private int timezoneValue;

    @SerializedName("TIMEZONENAME")
    private String timezoneName;

    public int getTimezoneValue() {
        return timezoneValue;
    }

    public String getTimezoneName() {
        return timezoneName;
    }
}
