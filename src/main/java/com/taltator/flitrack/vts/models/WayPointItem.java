package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The route service's answer (Google Directions' JSON): the routes, or the error message when there are none. */
public class WayPointItem {

    /**
     * This is null when the key is missing and may be empty. Check both before reading the first
     * route or leg.
     */
    private List<Route> routes;
    /**
     * Present only in failure replies, otherwise null.
     */
    @SerializedName("error_message")
    private String errorMessage;

    public List<Route> getRoutes() {
        return routes;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static class Route {
        private List<Leg> legs;
        @SerializedName("overview_polyline")
        private Polyline overviewPolyline;

        public List<Leg> getLegs() {
            return legs;
        }

        public Polyline getOverviewPolyline() {
            return overviewPolyline;
        }
    }

    public static class Leg {
        /**
         * Each is null when its key is absent from the leg.
         */
        private Text distance;
        private Text duration;

        public Text getDistance() {
            return distance;
        }

        public Text getDuration() {
            return duration;
        }
    }

    /** A distance or a duration as shown, e.g. "2.4 km", "5 mins". */
    public static class Text {
        private String text;

        public String getText() {
            return text;
        }
    }

    /** The route's line in the encoded polyline format. */
    public static class Polyline {
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
