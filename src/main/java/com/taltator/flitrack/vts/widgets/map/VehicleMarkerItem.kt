package com.taltator.flitrack.vts.widgets.map

import com.google.maps.android.clustering.ClusterItem

/**
 * A vehicle (or a point of interest) drawn as a clustered marker: Google's cluster manager and
 * the OSM clusterer take it.
 */
interface VehicleMarkerItem : ClusterItem {
    /** AppConstants.modeOff for a vehicle, modeOn for a point of interest. */
    val type: Int
    val vehicleNumber: String?
    val vehicleType: String?
    val vehicleStatus: String?
    val vehicleId: Int
    /** The heading in degrees. */
    val angle: Int
}
