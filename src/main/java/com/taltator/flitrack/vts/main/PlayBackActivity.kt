package com.taltator.flitrack.vts.main

import com.google.android.gms.maps.model.Marker
import com.google.gson.reflect.TypeToken
import com.taltator.flitrack.vts.extra.MapProvider
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.flitrack.vts.models.GeofenceDataBean
import com.taltator.flitrack.vts.models.PlayPatrolPoiItem
import java.util.ArrayList

class PlayBackActivity  {

    internal object MarkerRemover {

        fun removeMarker(marker: Any, item: PlayPatrolPoiItem) {
            // Only the Google map provider removes the marker; for other providers the call does
            // nothing.
            when (VTSApplication.getInstance ().mapProvider) {
                // The cast fails if marker is not a Google Maps Marker while that provider is
                // active.
                MapProvider.MAP_PROVIDER_GOOGLE -> (marker as Marker).d()
                else      -> {
                }
            }
        }
    }

    /**
     * Orders patrol points by pointNo, ascending.
     */
    class PointNoComparator : Comparator<PlayPatrolPoiItem> {
        override fun compare(o1: PlayPatrolPoiItem, o2: PlayPatrolPoiItem): Int = compareValues(o1.pointNo, o2.pointNo)
    }

    /**
     * Holds the generic list type so Gson can deserialize a JSON array into GeofenceDataBean
     * items.
     */
    class GeofenceListType : TypeToken<ArrayList<GeofenceDataBean>>()
}
