package com.taltator.flitrack.vts.models;

import java.util.List;

/**
 * A geofence of the user: its shape type (1 circle around the first point, 2 four-corner outline,
 * 3 polygon), the circle's radius in kilometres, its name and its points. The maps cache the list
 * as JSON under the same names.
 */
public class GeofenceDataBean {

    /**
     * There are no annotations, so the JSON keys must equal these field names, both in the reply
     * and in the cached JSON.
     */
    private int geotype;
    private double region;
    private String geoname = "";
    /**
     * This has no default, so a reply without a geopoint key leaves it null.
     */
    private List<GeopointEntity> geopoint;

    public int getGeotype() {
        return geotype;
    }

    public double getRegion() {
        return region;
    }

    public String getGeoname() {
        return geoname;
    }

    public List<GeopointEntity> getGeopoint() {
        return geopoint;
    }

    /** One point of a geofence. */
    public static class GeopointEntity {
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
