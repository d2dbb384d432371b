package com.taltator.flitrack.vts.extra;

import android.content.Context;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * The osmdroid tile sources of the OSM maps. The plain OSM map draws the standard OpenStreetMap
 * tiles; the map with several types (mapId 4) draws the tiles of the type chosen in the session
 * (AppPreferences.getMapType, a type id of that map).
 */
public final class MapProviderFactory {

    /** Type ids of the OSM map with several types. */
    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_TOPOGRAPHIC = 2;
    public static final int TYPE_TRANSPORT = 3;

    private MapProviderFactory() {
    }

    public static ITileSource defaultTileSource() {
        // MAPNIK is osmdroid's standard OpenStreetMap tile source.
        return TileSourceFactory.MAPNIK;
    }

    /** The tile source of the chosen map type; an unknown type gets the standard tiles. */
    public static ITileSource tileSource(Context context) {
        // The number shares its key with the Google map type, so a choice made on one engine is
        // read with the other's meaning. On both, 1 is the plain map.
        switch (AppPreferences.getInstance(context).getMapType()) {
            case TYPE_TOPOGRAPHIC:
                return TileSourceFactory.OpenTopo;
            case TYPE_TRANSPORT:
                return TileSourceFactory.PUBLIC_TRANSPORT;
            default:
                return defaultTileSource();
        }
    }
}
