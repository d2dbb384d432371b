package com.taltator.flitrack.vts.widgets.map.osm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.osmdroid.views.MapView

/**
 * The OSM map of a map screen: an osmdroid MapView, handed to the callback once created and
 * resumed, paused and detached with the fragment. osmdroid's Configuration must be set first.
 */
class BaseOsmFragment : Fragment() {

    private var callback: OsmMapCallback? = null
    private var mapView: MapView? = null

    fun setCallback(callback: OsmMapCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val map = MapView(inflater.context)
        mapView = map
        // Kept so that resume, pause and detach can be passed on to the view.
        return map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback must be set before the view is created, or it is never told.
        callback?.setupOsmMap(view as MapView)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // osmdroid's tear-down of the view; the field is cleared so a later resume or pause skips
        // it.
        mapView?.onDetach()
        mapView = null
        super.onDestroyView()
    }
}
