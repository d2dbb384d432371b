/*
 * Renders vehicle marker items on a Google map, building each marker's bitmap through ImageHelper.
 * Clustering can be switched off with a single flag, which all three enable methods set.
 */
package com.taltator.flitrack.vts.widgets.map.google

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.taltator.flitrack.vts.extra.AppConstants
import com.taltator.flitrack.vts.extra.ScreenHelper
import com.taltator.flitrack.vts.extra.ImageHelper
import com.taltator.flitrack.vts.widgets.map.VehicleMarkerItem

/**
 * Draws the vehicles of a Google map: each vehicle with its icon turned to its heading (people and
 * weapons upright), each point of interest with its own icon; groups them into clusters while
 * clustering is enabled.
 */
class GoogleClusterManager(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<VehicleMarkerItem>
) : DefaultClusterRenderer<VehicleMarkerItem>(context, map, clusterManager) {

    private var clustering = true

    fun enableClustering(enabled: Boolean) {
        clustering = enabled
    }

    fun setClusteringEnabled(enabled: Boolean) = enableClustering(enabled)

    fun setClusterEnabled(enabled: Boolean) = enableClustering(enabled)

    /**
     * With the flag off, every cluster is drawn as its separate items. With it on, the library's
     * own size rule decides.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<VehicleMarkerItem>): Boolean {
        return clustering && super.shouldRenderAsCluster(cluster)
    }

    override fun onBeforeClusterItemRendered(item: VehicleMarkerItem, markerOptions: MarkerOptions) {
        val helper = ImageHelper(context)
        val icon = if (item.type == AppConstants.TYPE_VEHICLE) {
            // Persons and weapons are drawn at angle 0 so their icons stay upright; every other
            // vehicle is turned by its heading.
            val angle = if (ScreenHelper.isPersonOrWeapon(item.vehicleType)) 0f else item.angle.toFloat()
            helper.getMarkerBitmap(item.vehicleType, item.vehicleStatus, item.vehicleNumber, angle)
        } else {
            // Items that are not vehicles choose their icon by their id, passed as a string.
            helper.getMarker(item.vehicleId.toString())
        }
        // Anchoring at (0.5, 1) puts the bottom centre of the bitmap on the item's position.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 1f)
    }
}
