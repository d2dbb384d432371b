package com.taltator.flitrack.vts.extra;

/**
 * The map engine the map screens draw with: Google Maps or osmdroid (OSM).
 */
public enum MapProvider {
    /**
     * loadMapProvider maps mapId 1 to MAP_PROVIDER_GOOGLE and every other id to MAP_PROVIDER_OSM.
     */
    MAP_PROVIDER_GOOGLE,
    MAP_PROVIDER_OSM
}
