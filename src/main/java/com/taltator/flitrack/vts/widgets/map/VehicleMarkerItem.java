package com.taltator.flitrack.vts.widgets.map;

import com.google.maps.android.clustering.ClusterItem;

/**
 * A vehicle (or a point of interest) drawn as a clustered marker: Google's cluster manager and
 * the OSM clusterer take it. A Java interface, so that the Kotlin screens may call its getters by
 * name (getVehicleId()) as well as read them as properties.
 */
public interface VehicleMarkerItem extends ClusterItem {

    /** AppConstants.TYPE_VEHICLE for a vehicle, TYPE_POI for a point of interest. */
    int getType();

    /**
     * With the type and status, passed to ImageHelper.getMarkerBitmap to draw a vehicle's icon.
     */
    String getVehicleNumber();

    String getVehicleType();

    String getVehicleStatus();

    /**
     * For a point of interest, its string form chooses the icon in GoogleClusterManager.
     */
    int getVehicleId();

    /** The heading in degrees. */
    int getAngle();
}
