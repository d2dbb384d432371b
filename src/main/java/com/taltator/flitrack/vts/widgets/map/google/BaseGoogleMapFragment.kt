package com.taltator.flitrack.vts.widgets.map.google

import android.os.Bundle
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

/**
 * The Google map of a map screen: asks for its map once created, hands it to the callback and
 * runs the ready action once the map has loaded its first tiles.
 */
class BaseGoogleMapFragment : SupportMapFragment(), OnMapReadyCallback {

    private var callback: GoogleMapCallback? = null
    private var onReady: (() -> Unit)? = null

    fun setCallback(callback: GoogleMapCallback) {
        this.callback = callback
    }

    /** Runs once the map has loaded (GoogleMap.setOnMapLoadedCallback). */
    fun setOnReady(onReady: () -> Unit) {
        this.onReady = onReady
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested once per fragment instance; the map arrives later in onMapReady.
        getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // onReady is read only when the map loads, so it may still be set after the fragment is
        // created.
        googleMap.setOnMapLoadedCallback { onReady?.invoke() }
        // A callback set after this point is never told of the map.
        callback?.setupGoogleMap(googleMap)
    }
}
