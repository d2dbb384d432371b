package com.taltator.flitrack.vts.widgets.map.osm

import android.content.Context
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.bonuspack.clustering.StaticCluster
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * The vehicle clusterer of an OSM map: radius clustering whose cluster markers report a tap to
 * the cluster click callback.
 */
class OsmClusterManager(context: Context) : RadiusMarkerClusterer(context) {

    /** Told when a cluster marker is tapped. */
    interface OnClusterClickListener {
        fun onClusterClick(marker: Marker, mapView: MapView, cluster: StaticCluster)
    }

    private var clusterClickCallback: OnClusterClickListener? = null

    /**
     * Null stops the reports, but taps on cluster markers are still consumed.
     */
    fun setClusterClickCallback(listener: OnClusterClickListener?) {
        clusterClickCallback = listener
    }

    override fun buildClusterMarker(cluster: StaticCluster, mapView: MapView): Marker {
        val marker = super.buildClusterMarker(cluster, mapView)
        // Each cluster marker's listener holds its own cluster.
        marker.setOnMarkerClickListener { clusterMarker, map ->
            clusterClickCallback?.onClusterClick(clusterMarker, map, cluster)
            // True marks the tap as handled, so the marker's default tap handling does not run.
            true
        }
        return marker
    }
}
