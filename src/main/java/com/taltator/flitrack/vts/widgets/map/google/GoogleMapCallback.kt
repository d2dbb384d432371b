package com.taltator.flitrack.vts.widgets.map.google

import com.google.android.gms.maps.GoogleMap

/**
 * Told by BaseGoogleMapFragment when its Google map is ready to draw on.
 */
interface GoogleMapCallback {
    /**
     * Called from onMapReady, before the map has loaded its tiles.
     */
    fun setupGoogleMap(googleMap: GoogleMap)
}
