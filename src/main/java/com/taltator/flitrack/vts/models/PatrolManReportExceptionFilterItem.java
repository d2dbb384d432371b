package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The exception filters of the patrolman report: the speed, trip and km choices, each a shown
 * name and the value sent back with the report request.
 */
public final class PatrolManReportExceptionFilterItem {

    /**
     * The lists start empty, so a missing key gives an empty list. A key sent as JSON null still
     * replaces the list with null.
     */
    @Expose
    @SerializedName("speed")
    private ArrayList<Speed> speed = new ArrayList<>();

    @Expose
    @SerializedName("no_of_trips")
    private ArrayList<NoOfTrips> noOfTrips = new ArrayList<>();

    @Expose
    @SerializedName("actual_km")
    private ArrayList<ActualKm> actualKm = new ArrayList<>();

    public ArrayList<Speed> getSpeed() {
        return speed;
    }

    public ArrayList<NoOfTrips> getNoOfTrips() {
        return noOfTrips;
    }

    public ArrayList<ActualKm> getActualKm() {
        return actualKm;
    }

    /** One choice of a filter list. */
    public static class Choice {

        @Expose
        @SerializedName("name")
        private String name = "";

        @Expose
        @SerializedName("value")
        private String value = "";

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The empty subclasses only give each list its own element type; all three read name and value
     * alike.
     */
    public static final class Speed extends Choice {
    }

    public static final class NoOfTrips extends Choice {
    }

    public static final class ActualKm extends Choice {
    }
}
