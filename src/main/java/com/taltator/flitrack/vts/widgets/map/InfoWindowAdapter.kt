package com.taltator.flitrack.vts.widgets.map

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Shows the given view as the whole info window of the Google map's markers.
 */
class InfoWindowAdapter(private val view: View) : GoogleMap.InfoWindowAdapter {

    /**
     * Every marker gets this same view, so it shows whatever it holds when the window opens.
     */
    override fun getInfoWindow(marker: Marker): View = view

    override fun getInfoContents(marker: Marker): View? = null
}
