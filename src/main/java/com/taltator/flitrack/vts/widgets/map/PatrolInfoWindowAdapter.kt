package com.taltator.flitrack.vts.widgets.map

import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.taltator.flitrack.vts.models.PlayPatrolPoiItem

/**
 * The info window of a patrol point on the Google map: the place name and "lat, lng", as on the
 * OSM map; markers without a patrol point get the default window.
 */
class PatrolInfoWindowAdapter(
    private val tvAlertType: TextView,
    private val tvAlertTime: TextView,
    private val tvLocation: TextView,
    private val layout: View
) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        // A marker whose tag is not a patrol point gets null, and Google Maps then draws its
        // default window.
        val item = marker.tag as? PlayPatrolPoiItem ?: return null
        tvAlertType.text = item.placeName
        // A patrol point has no alert time, so that line is hidden.
        tvAlertTime.visibility = View.GONE
        tvLocation.text = "${item.lat}, ${item.lng}"
        return layout
    }

    override fun getInfoContents(marker: Marker): View? = null
}
