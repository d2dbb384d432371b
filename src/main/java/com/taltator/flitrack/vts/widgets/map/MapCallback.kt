package com.taltator.flitrack.vts.widgets.map

import com.google.android.gms.maps.model.LatLng

/**
 * What every map screen offers on either map engine: creating the map fragment, moving the
 * camera and drawing lines. AbstractMapWidget (activities) and BaseMapFragment (fragments)
 * implement it.
 */
interface MapCallback {

    /** Puts the map fragment of the chosen provider into the screen's container. */
    fun initMap(markerClickEnabled: Boolean = false)

    /** Moves the camera to the point at the given zoom. */
    fun moveCamera(latLng: LatLng, zoom: Double = DEFAULT_ZOOM)

    /** Draws one straight segment; returns the provider's line object. */
    fun addLine(prevLatLng: LatLng, nextLatLng: LatLng, color: Int, width: Int): Any?

    /** Draws a line through the points; returns the provider's line object. */
    fun addPolyline(color: Int, width: Int, data: ArrayList<LatLng>): Any?

    companion object {
        /** The street-level zoom the screens open at. */
        const val DEFAULT_ZOOM = 15.6
    }
}
