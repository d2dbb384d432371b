package com.taltator.flitrack.vts.widgets.map

import com.taltator.flitrack.vts.widgets.map.osm.OsmClusterManager
import org.osmdroid.bonuspack.clustering.StaticCluster
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * A tapped OSM cluster fits the camera around its members, with 100 px of padding, as a tapped
 * Google cluster does.
 */
open class OsmClusterClickListener : OsmClusterManager.OnClusterClickListener {
    override fun onClusterClick(marker: Marker, mapView: MapView, cluster: StaticCluster) {
        val points = ArrayList<GeoPoint>()
        // Gathers every member's position so the box covers the whole cluster.
        for (i in 0 until cluster.size) {
            points.add(cluster.getItem(i).position)
        }
        // Animated zoom; 100 is the border in pixels kept around the box.
        mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), true, 100)
    }
}
