package com.taltator.flitrack.vts.widgets.map.osm

import org.osmdroid.views.MapView

/**
 * Told by BaseOsmFragment when its osmdroid map view has been created.
 */
interface OsmMapCallback {
    /**
     * Called from onViewCreated, before the fragment resumes the map view.
     */
    fun setupOsmMap(mapView: MapView)
}
